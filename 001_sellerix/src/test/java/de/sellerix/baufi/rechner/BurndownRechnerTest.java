/*
 * Checks the rate that pays a loan off exactly by the end of its fixed-rate period, counted from a
 * given date, and the exceptions for dates outside that period. The loan and the helpers come from
 * TilgungsrechnerTest.
 */
package de.sellerix.baufi.rechner;

import static de.sellerix.baufi.rechner.TilgungsrechnerTest.R;
import static de.sellerix.baufi.rechner.TilgungsrechnerTest.darlehen;
import static de.sellerix.baufi.rechner.TilgungsrechnerTest.datum;
import static de.sellerix.baufi.rechner.TilgungsrechnerTest.rest;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import de.sellerix.baufi.model.Darlehen;
import de.sellerix.baufi.rechner.BurndownRechnerException.Type;

import org.junit.jupiter.api.Test;

class BurndownRechnerTest {

    @Test
    void rateTilgtBisEndeDerZinsbindung() throws BurndownRechnerException {
        Darlehen d = darlehen();
        // ab der 60. Rate (1.1.2029) die Annuität über die restlichen 61 Raten
        double b59 = rest(100000, 0.0025, R, 59);
        // Annuity formula: rate = B · i / (1 − (1 + i)^−n), with i = 0.0025 per month, B the
        // remaining debt after 59 rates and n = 61.
        double erwartet = b59 * 0.0025 / (1 - Math.pow(1.0025, -61));
        // A tolerance of 0.05 allows for cent rounding.
        assertEquals(erwartet, new BurndownRechner(d, datum(2029, 1, 1)).getBurndownRate().doubleValue(), 0.05);
    }

    @Test
    void datumAusserhalbDerZinsbindung() {
        Darlehen d = darlehen();
        // 1.1.2024 lies before the period and 2.1.2034 after it; each must give its own exception
        // type.
        assertEquals(Type.DATE_OUT_OF_LOWER_BOUND,
                assertThrows(BurndownRechnerException.class, () -> new BurndownRechner(d, datum(2024, 1, 1))).getType());
        assertEquals(Type.DATE_OUT_OF_UPPER_BOUND,
                assertThrows(BurndownRechnerException.class, () -> new BurndownRechner(d, datum(2034, 1, 2))).getType());
    }
}
