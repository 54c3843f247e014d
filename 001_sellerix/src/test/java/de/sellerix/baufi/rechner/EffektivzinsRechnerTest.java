/*
 * Checks the effective annual rate from EffektivzinsRechner. The reference is the present value of
 * the default loan's cash flows: 120 monthly rates of 416.67 plus the debt left after ten years,
 * each discounted with the exponent k/12. Without a discount the result is the monthly rate
 * compounded over a year. A 98 % payout and 2,000 of credit costs must both raise it, and by the
 * same amount.
 */
package de.sellerix.baufi.rechner;

import static de.sellerix.baufi.rechner.TilgungsrechnerTest.R;
import static de.sellerix.baufi.rechner.TilgungsrechnerTest.darlehen;
import static de.sellerix.baufi.rechner.TilgungsrechnerTest.rest;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.sellerix.baufi.model.Darlehen;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

class EffektivzinsRechnerTest {

    /** Barwert der Raten und der Restschuld nach PAngV (Monat = 1/12 Jahr) beim Jahreszins z. */
    private static double barwert(double z) {
        // The remaining debt falls due with the 120th rate, ten whole years out.
        double summe = rest(100000, 0.0025, R, 120) / Math.pow(1 + z, 10);
        for (int k = 1; k <= 120; k++) {
            summe += R / Math.pow(1 + z, k / 12.0);
        }
        return summe;
    }

    @Test
    void ohneDisagioDerMonatszinsAufsJahr() {
        // (1 + 0,03/12)^12 − 1 = 3,0416 %
        assertEquals(new BigDecimal("3.04"), new EffektivzinsRechner(darlehen()).getEffektivZins());
    }

    @Test
    void disagioUndKreditkostenErhoehenDenEffektivzins() {
        Darlehen d = darlehen();
        d.setAuszahlungsKurs(new BigDecimal("98.00"));
        BigDecimal effektiv = new EffektivzinsRechner(d).getEffektivZins();
        assertTrue(effektiv.compareTo(new BigDecimal("3.04")) > 0);
        // Der Barwert der Zahlungen schneidet die Auszahlung 98.000 zwischen effektiv ± 0,005 %.
        double z = effektiv.doubleValue() / 100;
        // Present value falls as z rises, so lying above the payout at the lower bound and below
        // it at the upper bound brackets the exact rate.
        assertTrue(barwert(z - 0.00005) > 98000 && barwert(z + 0.00005) < 98000);

        Darlehen mitKosten = darlehen();
        mitKosten.setKreditKosten(new BigDecimal("2000.00"));
        // 2,000 of costs on 100,000 lowers the net payout just as the 98 % rate does, so the two
        // results must be equal.
        assertEquals(effektiv, new EffektivzinsRechner(mitKosten).getEffektivZins());
    }
}
