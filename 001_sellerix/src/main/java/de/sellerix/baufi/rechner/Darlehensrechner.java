package de.sellerix.baufi.rechner;

import de.sellerix.baufi.model.Darlehen;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Löst die Annuitätenbeziehung rate = betrag · (zins + tilgung) / 100 / Raten pro Jahr nach der
 * gesuchten Größe auf. Alle Ergebnisse haben zwei Nachkommastellen, damit die Neuberechnung im
 * DarlehenModel zum Stehen kommt. Fehlt ein Wert oder ist der Teiler 0, bleibt der bisherige Wert.
 */
public class Darlehensrechner {

    private final Darlehen darlehen;

    private final BigDecimal faktor;

    public Darlehensrechner(Darlehen darlehen) {
        this.darlehen = darlehen;
        this.faktor = BigDecimal.valueOf(100L * darlehen.getVertrag().getZahlweise().getRatenProJahr());
    }

    public BigDecimal calculateBetrag() {
        if (fehlt(darlehen.getRate(), darlehen.getZins(), darlehen.getTilgung())
                || darlehen.getZins().add(darlehen.getTilgung()).signum() == 0) {
            return darlehen.getBetrag();
        }
        return darlehen.getRate().multiply(faktor).divide(darlehen.getZins().add(darlehen.getTilgung()), 2, RoundingMode.HALF_UP);
    }

    public BigDecimal calculateZins() {
        return zinsPlusTilgungMinus(darlehen.getTilgung(), darlehen.getZins());
    }

    public BigDecimal calculateTilgung() {
        return zinsPlusTilgungMinus(darlehen.getZins(), darlehen.getTilgung());
    }

    public BigDecimal calculateRate() {
        if (fehlt(darlehen.getBetrag(), darlehen.getZins(), darlehen.getTilgung())) {
            return darlehen.getRate();
        }
        return darlehen.getBetrag().multiply(darlehen.getZins().add(darlehen.getTilgung())).divide(faktor, 2, RoundingMode.HALF_UP);
    }

    /**
     * rate · 100 · Raten pro Jahr / betrag − satz.
     */
    private BigDecimal zinsPlusTilgungMinus(BigDecimal satz, BigDecimal bisher) {
        if (fehlt(darlehen.getRate(), darlehen.getBetrag(), satz) || darlehen.getBetrag().signum() == 0) {
            return bisher;
        }
        return darlehen.getRate().multiply(faktor).divide(darlehen.getBetrag(), 10, RoundingMode.HALF_UP)
                .subtract(satz).setScale(2, RoundingMode.HALF_UP);
    }

    private static boolean fehlt(BigDecimal... werte) {
        for (BigDecimal wert : werte) {
            if (wert == null) {
                return true;
            }
        }
        return false;
    }
}
