/*
 * Computes, in the constructor only, the cent-exact rate from a change date on that leaves no debt
 * at the end of the fixed-rate term. It checks the date bounds, adds a rate change to a clone of
 * the loan, and halves an interval, running a full Tilgungsrechner on each step.
 */
package de.sellerix.baufi.rechner;

import de.sellerix.baufi.model.Darlehen;
import de.sellerix.baufi.model.VertragsAenderung;
import de.sellerix.baufi.rechner.BurndownRechnerException.Type;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;

/**
 * Die kleinste Rate in Cent, die ab datumAenderungRate das Darlehen bis zum Ende der Zinsbindung
 * vollständig tilgt. Frühere Sondertilgungen und Vertragsänderungen gelten weiter, spätere
 * Vertragsänderungen entfallen.
 */
public class BurndownRechner {

    private static final BigDecimal CENT = new BigDecimal("0.01");

    private final BigDecimal burndownRate;

    public BurndownRechner(Darlehen darlehen, Date datumAenderungRate) throws BurndownRechnerException {
        // Both dates are cut to midnight so different times on the same day compare as equal.
        Date datum = DateUtils.getNormalizedDate(datumAenderungRate);
        // The change date must lie on a later day than the payout.
        if (!datum.after(DateUtils.getNormalizedDate(darlehen.getDatumAuszahlung()))) {
            throw new BurndownRechnerException(Type.DATE_OUT_OF_LOWER_BOUND);
        }
        Date datumLetzteRate = new Tilgungsrechner(darlehen).getDatumLetzteRate();
        // A loan without a last payment date has no fixed-rate period to aim for, so this also
        // counts as the upper bound.
        if (datumLetzteRate == null || datum.after(datumLetzteRate)) {
            throw new BurndownRechnerException(Type.DATE_OUT_OF_UPPER_BOUND);
        }
        Darlehen kopie = darlehen.clone();
        // Changes on or after the date are dropped so they cannot override the tested rate.
        kopie.getVertragsAenderungen().removeIf(a -> !a.getDatum().before(datum));
        VertragsAenderung aenderung = new VertragsAenderung();
        aenderung.setDatum(datum);
        kopie.addVertragsAenderung(aenderung);
        // Intervallhalbierung: unten bleibt Restschuld, oben nicht.
        BigDecimal unten = BigDecimal.ZERO;
        // For 100,000.00 the upper end starts at 200,000.00; about 25 halvings bring the gap down
        // to one cent.
        BigDecimal oben = darlehen.getBetrag().multiply(BigDecimal.valueOf(2));
        while (oben.subtract(unten).compareTo(CENT) > 0) {
            BigDecimal mitte = unten.add(oben).divide(BigDecimal.valueOf(2), 2, RoundingMode.HALF_UP);
            aenderung.setRate(mitte);
            if (new Tilgungsrechner(kopie).getRestschuldNachAblaufDerZinsbindung().signum() > 0) {
                unten = mitte;
            } else {
                oben = mitte;
            }
        }
        // The upper end of the final interval is returned, the lower of the two tested values at
        // which no debt remained.
        burndownRate = oben;
    }

    public BigDecimal getBurndownRate() {
        return burndownRate;
    }
}
