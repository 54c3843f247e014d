/*
 * Checks the plan Tilgungsrechner builds up to the end of the fixed period: due dates, interest
 * and repayment per rate, remaining debt, full-repayment date and the follow-up loan. Expected
 * debts come from rest(), the closed annuity formula. For special repayments, contract changes,
 * drawdowns and repayment-free years, the plan is split at the month each takes effect and rest()
 * is chained across the parts. The static helpers darlehen(), datum(), rest() and R are shared
 * with the other calculator tests through static imports.
 */
package de.sellerix.baufi.rechner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.sellerix.baufi.model.Darlehen;
import de.sellerix.baufi.model.DarlehenFactory;
import de.sellerix.baufi.model.Sondertilgung;
import de.sellerix.baufi.model.Teilbereitstellung;
import de.sellerix.baufi.model.Tilgungsrate;
import de.sellerix.baufi.model.VertragsAenderung;
import de.sellerix.baufi.model.Zahlweise;

import java.math.BigDecimal;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Erwartete Werte aus der geschlossenen Annuitätenformel; die Rundung der Zinsen auf Cent je
 * Periode erlaubt etwa einen Euro Abweichung.
 */
class TilgungsrechnerTest {

    /**
     * Monthly rate of the default loan, 100,000 · (3 + 2) / 1200 rounded to cents.
     */
    static final double R = 416.67;

    /**
     * Calendar months count from zero, hence monat − 1; the time is midnight in the default time
     * zone.
     */
    static Date datum(int jahr, int monat, int tag) {
        return new GregorianCalendar(jahr, monat - 1, tag).getTime();
    }

    /** 100.000,00 zu 3 % und 2 % Tilgung, monatlich, ausgezahlt am 1.1.2024, 10 Jahre Zinsbindung. */
    static Darlehen darlehen() {
        // Setting the payout date pins down every expected due date in these tests.
        Darlehen d = DarlehenFactory.getDefaultDarlehen();
        d.setDatumAuszahlung(datum(2024, 1, 1));
        return d;
    }

    /** Restschuld nach k Raten r bei Periodenzins i. */
    static double rest(double betrag, double i, double r, int k) {
        // The debt grows by q = (1 + i)^k while the k rates sum to r · (q − 1) / i. Example:
        // 100,000 at i = 0.0025 with 416.67 over 120 rates leaves about 76,709. i must not be
        // zero.
        double q = Math.pow(1 + i, k);
        return betrag * q - r * (q - 1) / i;
    }

    static double rest(Darlehen d) {
        return new Tilgungsrechner(d).getRestschuldNachAblaufDerZinsbindung().doubleValue();
    }

    private static List<Tilgungsrate> raten(Darlehen d) {
        return new Tilgungsrechner(d).getTilgungsplanBisAblaufZinsbindung().getTilgungsraten();
    }

    @Test
    void beispielDarlehen() {
        Tilgungsrechner t = new Tilgungsrechner(darlehen());
        List<Tilgungsrate> raten = t.getTilgungsplanBisAblaufZinsbindung().getTilgungsraten();
        // Ten years of monthly rates, the first due one month after the payout.
        assertEquals(120, raten.size());
        Tilgungsrate erste = raten.get(0);
        assertEquals(datum(2024, 2, 1), erste.getFaelligkeit());
        assertEquals(new BigDecimal("416.67"), erste.getRate());
        // First interest is 100,000 · 0.03 / 12 = 250, leaving 416.67 − 250 = 166.67 as repayment.
        assertEquals(new BigDecimal("250.00"), erste.getZins());
        assertEquals(new BigDecimal("166.67"), erste.getTilgung());
        assertEquals(datum(2034, 1, 1), t.getDatumLetzteRate());

        double erwartet = rest(100000, 0.0025, R, 120);
        assertEquals(76709, erwartet, 1);
        assertEquals(erwartet, t.getRestschuldNachAblaufDerZinsbindung().doubleValue(), 1);
        // Percentage of the original 100,000, hence dividing by 1000.
        assertEquals(erwartet / 1000, t.getProzentualeRestschuldNachAblaufDerZinsbindung().doubleValue(), 0.01);
        // Zinsen = Summe der Raten − Tilgung
        assertEquals(120 * R - (100000 - erwartet), t.getZinskostenBisLaufzeitEnde().doubleValue(), 1);
        // n = −ln(1 − P·i/R) / ln(1 + i) = 366,98: die 367. Rate, 366 Monate nach der ersten
        int n = (int) Math.ceil(-Math.log(1 - 250 / R) / Math.log(1.0025));
        assertEquals(367, n);
        assertEquals(datum(2054, 8, 1), t.getDatumDerVollstaendigenRueckzahlung());
    }

    @Test
    void vierteljaehrlich() {
        Darlehen d = darlehen();
        // Quarterly with 1250 per rate gives 40 rates at 0.03 / 4 = 0.0075 each, the first due
        // three months after the payout.
        d.getVertrag().setZahlweise(Zahlweise.VIERTELJAEHRLICH);
        d.setRate(new BigDecimal("1250.00"));
        assertEquals(40, raten(d).size());
        assertEquals(datum(2024, 4, 1), raten(d).get(0).getFaelligkeit());
        assertEquals(rest(100000, 0.0075, 1250, 40), rest(d), 1);
    }

    @Test
    void sondertilgungAmNaechstenFaelligkeitstag() {
        Darlehen d = darlehen();
        Sondertilgung s = new Sondertilgung();
        s.setBetrag(new BigDecimal("10000.00"));
        // Dated mid-month, the special repayment is booked on the next due date, which is the
        // third rate.
        s.setDatum(datum(2024, 3, 15));
        d.getSondertilgungen().add(s);
        Tilgungsrate dritte = raten(d).get(2);
        assertEquals(datum(2024, 4, 1), dritte.getFaelligkeit());
        assertEquals(new BigDecimal("10000.00"), dritte.getSondertilgung());
        assertEquals(dritte.getRate().subtract(dritte.getZins()).add(s.getBetrag()), dritte.getTilgung());
        // The 10,000 taken off after the third rate would have grown by 1.0025^117 over the
        // remaining 117 months, so the final debt is lower by that much.
        assertEquals(rest(100000, 0.0025, R, 120) - 10000 * Math.pow(1.0025, 117), rest(d), 1);
    }

    @Test
    void vertragsAenderungAbIhremDatum() {
        Darlehen d = darlehen();
        VertragsAenderung a = new VertragsAenderung();
        // The change applies from the 60th rate, due five years after the payout.
        a.setDatum(datum(2029, 1, 1));
        a.setRate(new BigDecimal("1000.00"));
        a.setZins(new BigDecimal("4.00"));
        d.addVertragsAenderung(a);
        // 59 Raten zu 3 %, ab der 60. (1.1.2029) 61 Raten von 1.000 zu 4 %
        double b59 = rest(100000, 0.0025, R, 59);
        assertEquals(rest(b59, 0.04 / 12, 1000, 61), rest(d), 1);
    }

    @Test
    void teilbereitstellungErhoehtDenSaldo() {
        Darlehen d = darlehen();
        Teilbereitstellung tb = new Teilbereitstellung();
        // With 40,000 still held back, only 60,000 bears interest at first: 60,000 · 0.0025 = 150.
        tb.setBetrag(new BigDecimal("40000.00"));
        tb.setDatum(datum(2024, 7, 1));
        d.getTeilbereitstellungen().add(tb);
        assertEquals(new BigDecimal("150.00"), raten(d).get(0).getZins());
        // 6 Raten auf 60.000, ab der 7. (1.8.2024) verzinst sich der Abruf mit
        double b6 = rest(60000, 0.0025, R, 6);
        // The drawdown joins the balance after the sixth rate and runs for the remaining 114
        // rates.
        assertEquals(rest(b6 + 40000, 0.0025, R, 114), rest(d), 1);
    }

    @Test
    void tilgungsfreieJahreNurZins() {
        Darlehen d = darlehen();
        // In the 24 repayment-free months the rate is the interest alone. From the 25th rate the
        // normal 166.67 repayment starts on the full balance.
        d.setTilgungsfreieJahre(2);
        assertEquals(new BigDecimal("250.00"), raten(d).get(23).getRate());
        assertEquals(new BigDecimal("166.67"), raten(d).get(24).getTilgung());
        // That is the same as starting the annuity two years late, with 96 rates left.
        assertEquals(rest(100000, 0.0025, R, 96), rest(d), 1);
    }

    @Test
    void planEndetBeiRestschuldNull() {
        Darlehen d = darlehen();
        // A rate of 5000 repays the loan long before the fixed period ends, so the plan stops
        // early.
        d.setRate(new BigDecimal("5000.00"));
        Tilgungsrechner t = new Tilgungsrechner(d);
        // n = −ln(1 − 250/5000) / ln(1,0025) = 20,5: die letzte, 21. Rate ist kleiner
        assertEquals(21, raten(d).size());
        // The 21st rate covers only what remains plus its interest.
        assertTrue(raten(d).get(20).getRate().doubleValue() < 5000);
        // signum is zero only if the debt is exactly zero, whatever its scale.
        assertEquals(0, t.getRestschuldNachAblaufDerZinsbindung().signum());
        assertEquals(datum(2025, 10, 1), t.getDatumLetzteRate());
        assertEquals(t.getDatumLetzteRate(), t.getDatumDerVollstaendigenRueckzahlung());
        // eine Rate, die nur den Zins deckt, tilgt nie
        d.setRate(new BigDecimal("250.00"));
        // 250 equals the monthly interest, so the debt never falls and no repayment date exists.
        assertNull(new Tilgungsrechner(d).getDatumDerVollstaendigenRueckzahlung());
    }

    @Test
    void anschlussDarlehen() {
        Tilgungsrechner t = new Tilgungsrechner(darlehen());
        // The follow-up takes over the debt left at the end of the fixed period, with rate amount
        // · 5 / 1200 and a 120-month fixed period.
        Darlehen anschluss = t.createAnschlussDarlehen();
        assertEquals(t.getRestschuldNachAblaufDerZinsbindung(), anschluss.getBetrag());
        assertEquals(datum(2034, 1, 1), anschluss.getDatumAuszahlung());
        assertEquals(anschluss.getBetrag().doubleValue() * 5 / 1200, anschluss.getRate().doubleValue(), 0.005);
        assertEquals(120, anschluss.getLaufzeit().intValue());
        // Its first rate falls one month after its own payout.
        assertEquals(datum(2034, 2, 1), raten(anschluss).get(0).getFaelligkeit());
    }
}
