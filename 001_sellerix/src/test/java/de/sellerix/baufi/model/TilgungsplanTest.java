/*
 * Tests how repayment plans up to the end of the fixed-rate period are merged and summed per year.
 * The helper builds a default loan paid out on the first day of a 2024 month, with its monthly
 * rate set to one 240th of the amount, and lets Tilgungsrechner compute the plan.
 */
package de.sellerix.baufi.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;

import de.sellerix.baufi.rechner.Tilgungsrechner;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class TilgungsplanTest {

    private static Tilgungsplan plan(int monatAuszahlung, String betrag) {
        Darlehen d = DarlehenFactory.getDefaultDarlehen();
        // Calendar months are zero-based: 0 is January, 6 is July.
        d.setDatumAuszahlung(new GregorianCalendar(2024, monatAuszahlung, 1).getTime());
        d.setBetrag(new BigDecimal(betrag));
        // Rate rounded to cents, e.g. 100000.00 / 240 = 416.67.
        d.setRate(new BigDecimal(betrag).divide(new BigDecimal(240), 2, RoundingMode.HALF_UP));
        return new Tilgungsrechner(d).getTilgungsplanBisAblaufZinsbindung();
    }

    private static BigDecimal zinsen(List<Tilgungsrate> raten, int monate) {
        // Sums the interest of the first monate rates.
        BigDecimal summe = BigDecimal.ZERO;
        for (Tilgungsrate t : raten.subList(0, monate)) {
            summe = summe.add(t.getZins());
        }
        return summe;
    }

    @Test
    void consolidateSummiertJeFaelligkeit() {
        Tilgungsplan a = plan(0, "100000.00");     // Raten ab 1.2.2024
        Tilgungsplan b = plan(6, "50000.00");      // Raten ab 1.8.2024
        List<Tilgungsrate> ra = a.getTilgungsraten();
        List<Tilgungsrate> rb = b.getTilgungsraten();
        Tilgungsplan c = a.consolidate(b);
        List<Tilgungsrate> rc = c.getTilgungsraten();

        // The first plan runs February 2024 to January 2034 and the second August 2024 to July
        // 2034, so 120 months plus the 6 months before the second loan starts give 126.
        assertEquals(126, rc.size());
        // vor dem zweiten Darlehen nur das erste
        assertEquals(ra.get(0).getRest(), rc.get(0).getRest());
        // 1.8.2024: beide
        Tilgungsrate beide = rc.get(6);
        assertEquals(rb.get(0).getFaelligkeit(), beide.getFaelligkeit());
        assertEquals(ra.get(6).getRate().add(rb.get(0).getRate()), beide.getRate());
        assertEquals(ra.get(6).getZins().add(rb.get(0).getZins()), beide.getZins());
        assertEquals(ra.get(6).getRest().add(rb.get(0).getRest()), beide.getRest());
        // nach dem Ende des ersten nur noch das zweite
        assertEquals(rb.get(119).getRest(), rc.get(125).getRest());

        // Consolidating with null gives a new plan with the same number of rates.
        assertEquals(ra.size(), a.consolidate(null).getTilgungsraten().size());
        assertNotSame(a, a.consolidate(null));
    }

    @Test
    void jahreswerteAufsteigendMitRestschuldAmJahresende() {
        Tilgungsplan a = plan(0, "100000.00");
        List<Tilgungsrate> ra = a.getTilgungsraten();
        Map<Integer, Tilgungsrate> jahre = a.getTilgungsratenPerYear();
        // Keys in ascending order; 2034 holds only the January rate.
        assertEquals(List.of(2024, 2025, 2026, 2027, 2028, 2029, 2030, 2031, 2032, 2033, 2034), new ArrayList<>(jahre.keySet()));
        Tilgungsrate j2024 = jahre.get(2024);   // Februar bis Dezember: 11 Raten
        assertEquals(zinsen(ra, 11), j2024.getZins());
        assertEquals(ra.get(0).getRate().multiply(new BigDecimal(11)), j2024.getRate());
        // A year's remaining debt is the one after its last rate; for 2024 that is December, index
        // 10.
        assertEquals(ra.get(10).getRest(), j2024.getRest());
        assertEquals(ra.get(119).getRest(), jahre.get(2034).getRest());
    }
}
