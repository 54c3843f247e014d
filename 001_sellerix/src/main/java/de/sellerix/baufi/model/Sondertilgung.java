/*
 * Models an extra repayment on a date that can be cloned, moved by whole years in place, and
 * repeated yearly up to a last payment date.
 */
package de.sellerix.baufi.model;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Sondertilgung: ein Betrag, der am Datum zusätzlich zur Rate getilgt wird.
 */
public class Sondertilgung implements Cloneable {

    private BigDecimal betrag;

    private Date datum;

    public BigDecimal getBetrag() {
        return betrag;
    }

    public void setBetrag(BigDecimal betrag) {
        this.betrag = betrag;
    }

    public Date getDatum() {
        return datum;
    }

    public void setDatum(Date datum) {
        this.datum = datum;
    }

    @Override
    public Sondertilgung clone() {
        try {
            Sondertilgung clone = (Sondertilgung) super.clone();
            // Date is mutable, so the clone gets its own copy and postpone on it leaves this date
            // alone.
            clone.datum = datum == null ? null : (Date) datum.clone();
            return clone;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Verschiebt das Datum um jahre Jahre.
     */
    public Sondertilgung postpone(int jahre) {
        Calendar cal = new GregorianCalendar();
        // datum must be set; Calendar.setTime(null) throws a NullPointerException.
        cal.setTime(datum);
        cal.add(Calendar.YEAR, jahre);
        datum = cal.getTime();
        return this;
    }

    /**
     * Jährliche Kopien nach dieser Sondertilgung bis einschließlich datumLetzteRate, ohne das
     * Original.
     */
    public List<Sondertilgung> cloneBisEndeZinsbindung(Date datumLetzteRate) {
        List<Sondertilgung> result = new ArrayList<>();
        for (int jahre = 1;; jahre++) {
            // Each copy starts from the unchanged original and is moved jahre years, so shifts
            // never add up; with the last payment 3.5 years after datum the copies land at +1, +2
            // and +3 years, and +4 ends the loop.
            Sondertilgung kopie = clone().postpone(jahre);
            // A copy exactly on datumLetzteRate is kept; if even +1 year is later, the result is
            // empty.
            if (kopie.getDatum().after(datumLetzteRate)) {
                return result;
            }
            result.add(kopie);
        }
    }
}
