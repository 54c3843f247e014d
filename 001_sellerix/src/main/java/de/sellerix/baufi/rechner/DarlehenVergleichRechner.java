/*
 * Compares a long fixed-rate loan with a short one plus its follow-up loan, all computed in the
 * constructor. The follow-up loan takes the short loan's payment and the remaining term, and a
 * search over interest rates sets its break-even rate. The getters only return these stored
 * results, and the two input loans are kept as given.
 */
package de.sellerix.baufi.rechner;

import de.sellerix.baufi.model.Darlehen;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Vergleicht ein Darlehen mit langer Zinsbindung mit einem kurzen und dessen Anschlussdarlehen:
 * Betrag die Restschuld des kurzen, Zinsbindung die Differenz, gleiche Rate, und als Zins der
 * Break-even-Zins, bei dem am Ende der langen Zinsbindung dieselbe Restschuld bleibt.
 */
public class DarlehenVergleichRechner {

    private static final BigDecimal MAX_ZINS = new BigDecimal("20");

    private static final BigDecimal GENAUIGKEIT = new BigDecimal("0.0001");

    private final Darlehen lang;

    private final Darlehen kurz;

    private final Darlehen anschluss;

    private final BigDecimal restschuldLang;

    private final BigDecimal restschuldAnschluss;

    private final BigDecimal zinsKostenLang;

    private final BigDecimal zinsKostenAnschluss;

    public DarlehenVergleichRechner(Darlehen lang, Darlehen kurz) {
        this.lang = lang;
        this.kurz = kurz;
        Tilgungsrechner rechnerLang = new Tilgungsrechner(lang);
        Tilgungsrechner rechnerKurz = new Tilgungsrechner(kurz);
        restschuldLang = rechnerLang.getRestschuldNachAblaufDerZinsbindung();
        zinsKostenLang = rechnerLang.getZinskostenBisLaufzeitEnde();

        // The follow-up loan starts from the short loan's calculator; its rate and term are then
        // overwritten below.
        anschluss = rechnerKurz.createAnschlussDarlehen();
        anschluss.setRate(kurz.getRate());
        // Both terms must be set; e.g. 180 − 120 leaves 60 months for the follow-up loan.
        anschluss.setLaufzeit(lang.getLaufzeit() - kurz.getLaufzeit());
        // Die Restschuld steigt mit dem Zins; Intervallhalbierung auf vier Nachkommastellen.
        BigDecimal unten = BigDecimal.ZERO;
        BigDecimal oben = MAX_ZINS;
        // Starting from 0 to 20 %, about 18 halvings bring the gap to 0.0001 percentage points.
        while (oben.subtract(unten).compareTo(GENAUIGKEIT) > 0) {
            BigDecimal mitte = unten.add(oben).divide(BigDecimal.valueOf(2), 4, RoundingMode.HALF_UP);
            anschluss.setZins(mitte);
            // Remaining debt below the long loan's means the tested rate may still rise, so the
            // lower end moves up.
            if (new Tilgungsrechner(anschluss).getRestschuldNachAblaufDerZinsbindung().compareTo(restschuldLang) < 0) {
                unten = mitte;
            } else {
                oben = mitte;
            }
        }
        // The lower end is kept: the highest tested rate whose debt stays below the long loan's.
        anschluss.setZins(unten);
        // Tilgung is recomputed from rate, amount and the new rate so the loan's formula values
        // agree again.
        anschluss.setTilgung(new Darlehensrechner(anschluss).calculateTilgung());
        Tilgungsrechner rechnerAnschluss = new Tilgungsrechner(anschluss);
        restschuldAnschluss = rechnerAnschluss.getRestschuldNachAblaufDerZinsbindung();
        // Adds the interest of the short loan and of its follow-up loan to compare with the long
        // loan's.
        zinsKostenAnschluss = rechnerKurz.getZinskostenBisLaufzeitEnde().add(rechnerAnschluss.getZinskostenBisLaufzeitEnde());
    }

    public Darlehen getLang() {
        return lang;
    }

    public Darlehen getKurz() {
        return kurz;
    }

    public Darlehen getAnschluss() {
        return anschluss;
    }

    public BigDecimal getRestschuldLang() {
        return restschuldLang;
    }

    public BigDecimal getRestschuldAnschluss() {
        return restschuldAnschluss;
    }

    public BigDecimal getZinsKostenLang() {
        return zinsKostenLang;
    }

    /**
     * Zinskosten des kurzen Darlehens und seines Anschlussdarlehens.
     */
    public BigDecimal getZinsKostenAnschluss() {
        return zinsKostenAnschluss;
    }
}
