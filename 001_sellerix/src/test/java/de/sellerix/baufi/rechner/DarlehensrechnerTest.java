/*
 * Checks Darlehensrechner, which solves rate = amount · (interest + repayment) / 1200 for
 * whichever value is asked, with a different divisor for other payment intervals. The file also
 * checks that DarlehenModel's chained recalculation stops, and the Volltilgungsrechner annuity
 * over the months left after repayment-free years. Each test starts from the shared default loan
 * or the default model.
 */
package de.sellerix.baufi.rechner;

import static de.sellerix.baufi.rechner.TilgungsrechnerTest.darlehen;
import static org.junit.jupiter.api.Assertions.assertEquals;

import de.sellerix.baufi.client.model.DarlehenModel;
import de.sellerix.baufi.model.Darlehen;
import de.sellerix.baufi.model.Zahlweise;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

class DarlehensrechnerTest {

    @Test
    void jedeUnbekannteAusRateGleichBetragMalZinsPlusTilgungDurch1200() {
        Darlehen d = darlehen();
        // 100,000 · (3 + 2) / 1200 = 416.67.
        assertEquals(new BigDecimal("416.67"), new Darlehensrechner(d).calculateRate());
        d.setRate(new BigDecimal("500.00"));
        // With rate 500: 500 · 1200 / 5 = 120,000; 500 · 1200 / 100,000 = 6, less 2 % repayment
        // gives 4 % interest, less 3 % interest gives 3 % repayment.
        assertEquals(new BigDecimal("120000.00"), new Darlehensrechner(d).calculateBetrag());
        assertEquals(new BigDecimal("4.00"), new Darlehensrechner(d).calculateZins());
        assertEquals(new BigDecimal("3.00"), new Darlehensrechner(d).calculateTilgung());
        // Quarterly means three months per rate: 100,000 · 5 / 400 = 1250.
        d.getVertrag().setZahlweise(Zahlweise.VIERTELJAEHRLICH);
        assertEquals(new BigDecimal("1250.00"), new Darlehensrechner(d).calculateRate());
    }

    @Test
    void fehlenderWertOderTeilerNullLaesstDenBisherigenWert() {
        Darlehen d = darlehen();
        // Without an interest rate the stored rate comes back unchanged.
        d.setZins(null);
        assertEquals(d.getRate(), new Darlehensrechner(d).calculateRate());
        // Interest plus repayment of zero would be the divisor for the amount, so the stored
        // amount is returned instead.
        d.setZins(BigDecimal.ZERO);
        d.setTilgung(BigDecimal.ZERO);
        assertEquals(d.getBetrag(), new Darlehensrechner(d).calculateBetrag());
    }

    @Test
    void neuberechnungImDarlehenModelKommtZumStehen() {
        DarlehenModel model = DarlehenModel.getDefaultModel();
        // Setting the amount recomputes the rate, 200,000 · 5 / 1200 = 833.33; reaching the
        // assertion at all shows the recalculation terminates.
        model.setBetrag(new BigDecimal("200000"));
        assertEquals(new BigDecimal("833.33"), model.getRate());
        // With repayment chosen as the derived value, a rate of 1000 gives 1000 · 1200 / 200,000 −
        // 3 = 3 % repayment.
        model.setTilgungSelected(true);
        model.setRate(new BigDecimal("1000.00"));
        assertEquals(new BigDecimal("3.00"), model.getTilgung());
    }

    @Test
    void volltilgungNachTilgungsfreienJahren() {
        Darlehen d = darlehen();
        // A KfW loan with 24 repayment-free months, after which the annuity must clear the
        // 100,000.
        d.setKfwDarlehen(true);
        d.setTilgungsfreieJahre(2);
        Volltilgungsrechner v = new Volltilgungsrechner(d);
        // Annuität über 360 − 24 = 336 Monate
        double rate = 100000 * 0.0025 / (1 - Math.pow(1.0025, -336));
        assertEquals(rate, v.getRateRounded().doubleValue(), 0.005);
        assertEquals(2, v.getRateRounded().scale());
        // Initial repayment is the rate as a percentage per year of the amount, less the 3 %
        // interest, rounded half-up to cents.
        assertEquals(new BigDecimal(rate * 1200 / 100000 - 3).setScale(2, java.math.RoundingMode.HALF_UP),
                v.getAnfangstilgungRounded());
        // Paying exactly that rate, the debt must be gone 30 years after the payout.
        d.setRate(v.getRateRounded());
        assertEquals(TilgungsrechnerTest.datum(2054, 1, 1), new Tilgungsrechner(d).getDatumDerVollstaendigenRueckzahlung());
    }
}
