/*
 * Computes the rounded annuity that repays the whole amount over the periods after the
 * interest-only years, and the initial yearly repayment percentage that this rounded rate implies;
 * both are fixed in the constructor.
 */
package de.sellerix.baufi.rechner;

import de.sellerix.baufi.model.Darlehen;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;

/**
 * KfW-Darlehen: in den tilgungsfreien Jahren nur Zins, danach die Annuität, die das Darlehen bis
 * zum Ende von laufzeitBisVolltilgung (Monate) vollständig tilgt.
 */
public class Volltilgungsrechner {

    private final BigDecimal rate;

    private final BigDecimal anfangstilgung;

    public Volltilgungsrechner(Darlehen darlehen) {
        int ratenProJahr = darlehen.getVertrag().getZahlweise().getRatenProJahr();
        // Repaying periods: 360 months paid monthly with 2 free years gives 360 − 24 = 336.
        int anzahl = darlehen.getLaufzeitBisVolltilgung() * ratenProJahr / 12 - darlehen.getTilgungsfreieJahre() * ratenProJahr;
        BigDecimal betrag = darlehen.getBetrag();
        BigDecimal i = darlehen.getZins().divide(BigDecimal.valueOf(100L * ratenProJahr), MathContext.DECIMAL64);
        // rate = betrag · i / (1 − (1 + i)^−anzahl), ohne Zins betrag / anzahl
        BigDecimal annuitaet = i.signum() == 0 ? betrag.divide(BigDecimal.valueOf(anzahl), MathContext.DECIMAL64)
                : betrag.multiply(i).divide(BigDecimal.ONE.subtract(BigDecimal.ONE.add(i).pow(-anzahl, MathContext.DECIMAL64)),
                        MathContext.DECIMAL64);
        rate = annuitaet.setScale(2, RoundingMode.HALF_UP);
        // Back-solves the yearly repayment share: a rate of 500 on 100000 paid monthly at 3 %
        // gives 500 · 1200 / 100000 − 3 = 3.00.
        anfangstilgung = rate.multiply(BigDecimal.valueOf(100L * ratenProJahr)).divide(betrag, 10, RoundingMode.HALF_UP)
                .subtract(darlehen.getZins()).setScale(2, RoundingMode.HALF_UP);
    }

    public BigDecimal getRateRounded() {
        return rate;
    }

    public BigDecimal getAnfangstilgungRounded() {
        return anfangstilgung;
    }
}
