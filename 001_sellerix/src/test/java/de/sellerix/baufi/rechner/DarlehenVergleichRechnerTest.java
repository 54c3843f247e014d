/*
 * Checks the break-even interest rate that DarlehenVergleichRechner derives when the shared
 * default loan is compared with a 60-month loan followed by a follow-up loan. Each test builds the
 * long loan from TilgungsrechnerTest.darlehen() and the short one through kurz(). It then reads
 * the follow-up loan, the debts and the interest totals from the calculator and checks them
 * against rest(), the closed annuity formula.
 */
package de.sellerix.baufi.rechner;

import static de.sellerix.baufi.rechner.TilgungsrechnerTest.R;
import static de.sellerix.baufi.rechner.TilgungsrechnerTest.darlehen;
import static de.sellerix.baufi.rechner.TilgungsrechnerTest.rest;
import static org.junit.jupiter.api.Assertions.assertEquals;

import de.sellerix.baufi.model.Darlehen;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

class DarlehenVergleichRechnerTest {

    /**
     * Only the fixed period, interest and repayment are changed, so amount, payout date and rate
     * stay those of darlehen().
     */
    private static Darlehen kurz(String zins, String tilgung) {
        Darlehen kurz = darlehen();
        kurz.setLaufzeit(60);
        kurz.setZins(new BigDecimal(zins));
        kurz.setTilgung(new BigDecimal(tilgung));
        return kurz;
    }

    @Test
    void gleicheBedingungenGebenDenGleichenBreakEvenZins() {
        // With the same 3 % and 2 % on both sides, the follow-up needs the same 3 % to match the
        // long loan; 0.0005 allows for the returned rate's rounding.
        DarlehenVergleichRechner v = new DarlehenVergleichRechner(darlehen(), kurz("3.00", "2.00"));
        assertEquals(3.0, v.getAnschluss().getZins().doubleValue(), 0.0005);
    }

    @Test
    void breakEvenZinsLaesstDieselbeRestschuld() {
        // 2.5 % interest plus 2.5 % repayment gives 100,000 · 5 / 1200 = 416.67, the long loan's
        // rate, so both pay the same each month.
        DarlehenVergleichRechner v = new DarlehenVergleichRechner(darlehen(), kurz("2.50", "2.50"));
        Darlehen anschluss = v.getAnschluss();
        // Debt of the short loan after its 60 rates, which becomes the follow-up loan's amount.
        double restKurz = rest(100000, 0.025 / 12, R, 60);
        assertEquals(restKurz, anschluss.getBetrag().doubleValue(), 1);
        assertEquals(60, anschluss.getLaufzeit().intValue());
        assertEquals(new BigDecimal("416.67"), anschluss.getRate());
        assertEquals(new Darlehensrechner(anschluss).calculateTilgung(), anschluss.getTilgung());

        double restLang = rest(100000, 0.0025, R, 120);
        // Percent per year to a monthly fraction.
        double zins = anschluss.getZins().doubleValue() / 1200;
        // Running the follow-up's 60 rates from restKurz at that rate must end on the long loan's
        // debt after 120 rates.
        assertEquals(restLang, rest(restKurz, zins, R, 60), 2);
        assertEquals(restLang, v.getRestschuldLang().doubleValue(), 1);
        assertEquals(restLang, v.getRestschuldAnschluss().doubleValue(), 2);
        // gleiche Zahlungen und gleiche Restschuld: gleiche Zinskosten
        assertEquals(v.getZinsKostenLang().doubleValue(), v.getZinsKostenAnschluss().doubleValue(), 2);
    }
}
