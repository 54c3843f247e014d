package de.sellerix.baufi.rechner;

import de.sellerix.baufi.model.Darlehen;
import de.sellerix.baufi.model.Teilbereitstellung;
import de.sellerix.baufi.model.Tilgungsrate;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Effektiver Jahreszins nach PAngV: der Zins, bei dem der Barwert der Auszahlungen (betrag ·
 * auszahlungsKurs / 100 abzüglich kreditKosten, Teilbereitstellungen zu ihrem Datum) gleich dem
 * Barwert aller Zahlungen der Zinsbindung und der Restschuld an ihrem Ende ist. Zeiten in Jahren
 * ab der Auszahlung, ein Monat ist 1/12 Jahr, übrige Tage zählen 1/365 Jahr.
 */
public class EffektivzinsRechner {

    private final Calendar auszahlung = new GregorianCalendar();

    /**
     * Je Zahlungsstrom {Zeit in Jahren, Betrag}; Auszahlungen positiv, Zahlungen negativ.
     */
    private final List<double[]> zahlungen = new ArrayList<>();

    private final BigDecimal effektivZins;

    public EffektivzinsRechner(Darlehen darlehen) {
        auszahlung.setTime(darlehen.getDatumAuszahlung());
        Tilgungsrechner rechner = new Tilgungsrechner(darlehen);
        BigDecimal kurs = darlehen.getAuszahlungsKurs().movePointLeft(2);
        BigDecimal sofort = darlehen.getBetrag();
        if (darlehen.getTeilbereitstellungen() != null) {
            for (Teilbereitstellung teilbereitstellung : darlehen.getTeilbereitstellungen()) {
                sofort = sofort.subtract(teilbereitstellung.getBetrag());
                add(teilbereitstellung.getDatum(), teilbereitstellung.getBetrag().multiply(kurs));
            }
        }
        add(darlehen.getDatumAuszahlung(), sofort.multiply(kurs).subtract(darlehen.getKreditKosten()));
        for (Tilgungsrate rate : rechner.getTilgungsplanBisAblaufZinsbindung().getTilgungsraten()) {
            add(rate.getFaelligkeit(), rate.getRate().add(rate.getSondertilgung()).negate());
        }
        if (rechner.getDatumLetzteRate() != null) {
            add(rechner.getDatumLetzteRate(), rechner.getRestschuldNachAblaufDerZinsbindung().negate());
        }
        // Der Barwert steigt mit dem Zins; Intervallhalbierung.
        double unten = -0.5;
        double oben = 10;
        for (int i = 0; i < 100; i++) {
            double mitte = (unten + oben) / 2;
            if (barwert(mitte) < 0) {
                unten = mitte;
            } else {
                oben = mitte;
            }
        }
        effektivZins = BigDecimal.valueOf(unten * 100).setScale(2, RoundingMode.HALF_UP);
    }

    private void add(Date datum, BigDecimal betrag) {
        Calendar cal = new GregorianCalendar();
        cal.setTime(datum);
        int monate = (cal.get(Calendar.YEAR) - auszahlung.get(Calendar.YEAR)) * 12 + cal.get(Calendar.MONTH)
                - auszahlung.get(Calendar.MONTH);
        int tage = cal.get(Calendar.DAY_OF_MONTH) - auszahlung.get(Calendar.DAY_OF_MONTH);
        zahlungen.add(new double[] { monate / 12.0 + tage / 365.0, betrag.doubleValue() });
    }

    private double barwert(double zins) {
        double summe = 0;
        for (double[] zahlung : zahlungen) {
            summe += zahlung[1] / Math.pow(1 + zins, zahlung[0]);
        }
        return summe;
    }

    public BigDecimal getEffektivZins() {
        return effektivZins;
    }
}
