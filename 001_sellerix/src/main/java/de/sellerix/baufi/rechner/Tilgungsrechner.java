/*
 * Simulates a loan period by period from the first due date, applying staged drawdowns, contract
 * changes and special repayments in date order. Rows up to the end of the fixed-rate period become
 * the plan, interest total and remaining debt. The same loop keeps running past that period, for
 * at most 100 years, only to find the date the loan would be paid off; rows after the fixed period
 * are computed but not kept. The constructor fills every field once and the getters only return
 * them, and createAnschlussDarlehen builds a follow-up loan from the remaining debt and the last
 * kept due date.
 */
package de.sellerix.baufi.rechner;

import de.sellerix.baufi.model.Darlehen;
import de.sellerix.baufi.model.DarlehenFactory;
import de.sellerix.baufi.model.Sondertilgung;
import de.sellerix.baufi.model.Teilbereitstellung;
import de.sellerix.baufi.model.Tilgungsplan;
import de.sellerix.baufi.model.Tilgungsrate;
import de.sellerix.baufi.model.VertragsAenderung;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedList;
import java.util.List;
import java.util.function.Function;

/**
 * Tilgungsplan eines Darlehens bis zum Ende der Zinsbindung. Die erste Rate ist am Monatsersten
 * nach der Auszahlung fällig (bei vierteljährlicher und jährlicher Zahlweise eine Periode nach dem
 * Auszahlungsmonat). Zins je Periode: Restschuld · zins / 100 / Raten pro Jahr, auf Cent gerundet.
 * Alles wird im Konstruktor berechnet; das Darlehen bleibt unverändert.
 */
public class Tilgungsrechner {

    /**
     * Grenze für die Fortschreibung bis zur vollständigen Rückzahlung.
     */
    private static final int MAX_JAHRE = 100;

    private final Darlehen darlehen;

    private final Tilgungsplan tilgungsplan;

    private final BigDecimal restschuld;

    private final BigDecimal zinskosten;

    private final Date datumLetzteRate;

    private final Date datumVollstaendigeRueckzahlung;

    public Tilgungsrechner(Darlehen darlehen) {
        this.darlehen = darlehen;
        int ratenProJahr = darlehen.getVertrag().getZahlweise().getRatenProJahr();
        // Months between due dates: 12 for annual, 3 for quarterly and 1 for monthly payment.
        int monateProRate = 12 / ratenProJahr;
        // Number of rows kept: a fixed period of 120 months paid quarterly gives 120 / 3 = 40
        // rows, and integer division drops a partial last period.
        int ratenZinsbindung = darlehen.getLaufzeit() / monateProRate;
        // Leading periods with no repayment: 2 years at 12 rates a year makes the first 24 rates
        // interest only.
        int tilgungsfreieRaten = darlehen.getTilgungsfreieJahre() * ratenProJahr;
        // Turns the yearly percentage into the per-period share: at 3 % paid monthly, 100000 · 3 /
        // 1200 = 250.00.
        BigDecimal divisor = BigDecimal.valueOf(100L * ratenProJahr);
        // Sorted copies are consumed from the front as their dates fall due, so the loan's own
        // lists are not changed.
        LinkedList<Sondertilgung> sondertilgungen = sortiert(darlehen.getSondertilgungen(), Sondertilgung::getDatum);
        LinkedList<VertragsAenderung> aenderungen = sortiert(darlehen.getVertragsAenderungen(), VertragsAenderung::getDatum);
        LinkedList<Teilbereitstellung> teilbereitstellungen = sortiert(darlehen.getTeilbereitstellungen(), Teilbereitstellung::getDatum);

        // Staged drawdowns are not owed at the start; each is added back in the period whose due
        // date it precedes. An amount of 200000 with one drawdown of 50000 starts at 150000.
        BigDecimal rest = darlehen.getBetrag();
        for (Teilbereitstellung teilbereitstellung : teilbereitstellungen) {
            rest = rest.subtract(teilbereitstellung.getBetrag());
        }
        BigDecimal rate = darlehen.getRate();
        BigDecimal zins = darlehen.getZins();
        Calendar faelligkeit = new GregorianCalendar();
        // Moves to the first of a month; adding monateProRate − 1 leaves a monthly first rate
        // there and puts a quarterly one two months later.
        faelligkeit.setTime(DateUtils.getNextMonatsErster(darlehen.getDatumAuszahlung()));
        faelligkeit.add(Calendar.MONTH, monateProRate - 1);

        List<Tilgungsrate> raten = new ArrayList<>();
        // Stays the full amount if no row falls inside the fixed period.
        BigDecimal restNachZinsbindung = darlehen.getBetrag();
        BigDecimal zinsSumme = BigDecimal.ZERO;
        Date letzteFaelligkeit = null;
        // Runs until the debt is zero and every drawdown has been added, capped at 100 years of
        // rates.
        for (int nr = 1; nr <= MAX_JAHRE * ratenProJahr && (rest.signum() > 0 || !teilbereitstellungen.isEmpty()); nr++) {
            Date datum = faelligkeit.getTime();
            // Abrufe vor der Fälligkeit werden schon in dieser Periode verzinst.
            while (!teilbereitstellungen.isEmpty() && teilbereitstellungen.peek().getDatum().before(datum)) {
                rest = rest.add(teilbereitstellungen.poll().getBetrag());
            }
            // Changes dated on or before the due date apply from this period on; a null rate or
            // interest rate in a change keeps the current value.
            while (!aenderungen.isEmpty() && !aenderungen.peek().getDatum().after(datum)) {
                VertragsAenderung aenderung = aenderungen.poll();
                rate = aenderung.getRate() != null ? aenderung.getRate() : rate;
                zins = aenderung.getZins() != null ? aenderung.getZins() : zins;
            }
            // Interest on the debt after this period's drawdowns, at the rate in force after the
            // changes, rounded half up to cents.
            BigDecimal zinsbetrag = rest.multiply(zins).divide(divisor, 2, RoundingMode.HALF_UP);
            // Repayment is the rate minus interest, capped at the remaining debt so the last rate
            // clears it exactly; it is zero in interest-only periods.
            BigDecimal tilgung = nr <= tilgungsfreieRaten ? BigDecimal.ZERO : rate.subtract(zinsbetrag).min(rest);
            BigDecimal sondertilgung = BigDecimal.ZERO;
            // All special repayments dated up to this due date are summed into this one period.
            while (!sondertilgungen.isEmpty() && !sondertilgungen.peek().getDatum().after(datum)) {
                sondertilgung = sondertilgung.add(sondertilgungen.poll().getBetrag());
            }
            // Capped so that the debt after this period cannot drop below zero.
            sondertilgung = sondertilgung.min(rest.subtract(tilgung));
            // The row's payment counts only interest plus regular repayment, while its repayment
            // column includes the special repayment; the debt before and after the period frame
            // the row.
            Tilgungsrate tilgungsrate = new Tilgungsrate(datum, rest, zinsbetrag.add(tilgung), zinsbetrag,
                    tilgung.add(sondertilgung), sondertilgung, rest.subtract(tilgung).subtract(sondertilgung));
            rest = tilgungsrate.getRest();
            // Only rows inside the fixed period reach the plan, the interest total and the
            // remaining debt; later rows only move rest and letzteFaelligkeit.
            if (nr <= ratenZinsbindung) {
                raten.add(tilgungsrate);
                restNachZinsbindung = rest;
                zinsSumme = zinsSumme.add(zinsbetrag);
            }
            letzteFaelligkeit = datum;
            faelligkeit.add(Calendar.MONTH, monateProRate);
        }
        this.tilgungsplan = new Tilgungsplan(raten);
        this.restschuld = restNachZinsbindung;
        this.zinskosten = zinsSumme;
        this.datumLetzteRate = raten.isEmpty() ? null : raten.get(raten.size() - 1).getFaelligkeit();
        // Null when the loop stopped at the cap with debt still open, or when it never ran.
        this.datumVollstaendigeRueckzahlung = rest.signum() == 0 ? letzteFaelligkeit : null;
    }

    /**
     * Returns a sorted mutable copy, and a null list gives an empty one. List.sort is stable, so
     * entries with equal dates keep their input order.
     */
    private static <T> LinkedList<T> sortiert(List<T> liste, Function<T, Date> datum) {
        LinkedList<T> result = liste == null ? new LinkedList<>() : new LinkedList<>(liste);
        result.sort(Comparator.comparing(datum));
        return result;
    }

    public BigDecimal getRestschuldNachAblaufDerZinsbindung() {
        return restschuld;
    }

    public BigDecimal getProzentualeRestschuldNachAblaufDerZinsbindung() {
        // Remaining debt as a percentage of the amount with two decimals: 80000 of 200000 gives
        // 40.00. A zero amount gives zero instead of dividing by zero.
        return darlehen.getBetrag().signum() == 0 ? BigDecimal.ZERO
                : restschuld.multiply(BigDecimal.valueOf(100)).divide(darlehen.getBetrag(), 2, RoundingMode.HALF_UP);
    }

    /**
     * Letzte Rate, wenn die zuletzt geltenden Bedingungen über die Zinsbindung hinaus liefen; null,
     * wenn das Darlehen so nicht innerhalb von 100 Jahren getilgt wird.
     */
    public Date getDatumDerVollstaendigenRueckzahlung() {
        return datumVollstaendigeRueckzahlung;
    }

    public BigDecimal getZinskostenBisLaufzeitEnde() {
        return zinskosten;
    }

    public Date getDatumLetzteRate() {
        return datumLetzteRate;
    }

    public Tilgungsplan getTilgungsplanBisAblaufZinsbindung() {
        return tilgungsplan;
    }

    /**
     * Die Restschuld als neues Darlehen, ausgezahlt am Tag der letzten Rate, mit Zins, Tilgung,
     * Zinsbindung und Zahlweise des Darlehens, ohne Sondertilgungen und Änderungen.
     */
    public Darlehen createAnschlussDarlehen() {
        Darlehen anschluss = DarlehenFactory.getDefaultDarlehen();
        anschluss.setDescription(darlehen.getDescription());
        anschluss.setBetrag(restschuld);
        // Null when the plan has no rows.
        anschluss.setDatumAuszahlung(datumLetzteRate);
        anschluss.setZins(darlehen.getZins());
        anschluss.setTilgung(darlehen.getTilgung());
        anschluss.setLaufzeit(darlehen.getLaufzeit());
        anschluss.getVertrag().setZahlweise(darlehen.getVertrag().getZahlweise());
        // The rate is computed last, from the follow-up loan after all its other fields are set.
        anschluss.setRate(new Darlehensrechner(anschluss).calculateRate());
        return anschluss;
    }
}
