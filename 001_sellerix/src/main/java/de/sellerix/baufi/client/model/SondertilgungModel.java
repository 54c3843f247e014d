/*
 * Wraps a special repayment, an amount on a date, in JavaFX properties for the interface and
 * converts it to and from the Sondertilgung domain object. Instances are ordered by date.
 */
package de.sellerix.baufi.client.model;

import de.sellerix.baufi.model.Sondertilgung;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

public class SondertilgungModel implements Comparable<SondertilgungModel> {

    private ObjectProperty<BigDecimal> betrag = new SimpleObjectProperty<>();

    public BigDecimal getBetrag() {
        return betrag.get();
    }

    public void setBetrag(BigDecimal value) {
        betrag.set(value);
    }

    public ObjectProperty<BigDecimal> betragProperty() {
        return betrag;
    }

    private ObjectProperty<Calendar> datum = new SimpleObjectProperty<>();

    public Calendar getDatum() {
        return datum.get();
    }

    public void setDatum(Calendar value) {
        datum.set(value);
    }

    public ObjectProperty<Calendar> datumProperty() {
        return datum;
    }

    public SondertilgungModel() {
    }

    /**
     * Turns the domain date into a GregorianCalendar in the default time zone and locale through
     * setTime, so that date must be set.
     */
    public SondertilgungModel(Sondertilgung sondertilgung) {
        this();
        setBetrag(sondertilgung.getBetrag());

        final Calendar cal = new GregorianCalendar();
        cal.setTime(sondertilgung.getDatum());
        setDatum(cal);
    }

    /**
     * Builds a new domain object from the current property values; datum must be set, since its
     * Calendar is converted with getTime.
     */
    public Sondertilgung extractSondertilgung() {
        final Sondertilgung sondertilgung = new Sondertilgung();
        sondertilgung.setBetrag(getBetrag());
        sondertilgung.setDatum(getDatum().getTime());
        return sondertilgung;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("[").append(getDatum()).append(", ").append(getBetrag()).append("]");
        return builder.toString();
    }

    /**
     * Orders by date with missing dates first: a model without a date is less than one with a
     * date, two without dates are equal, and any model is greater than null.
     */
    @Override
    public int compareTo(SondertilgungModel other) {
        if (this == other) {
            return 0;
        } else if (other == null) {
            return 1;
        }

        if (getDatum() == null) {
            if (other.getDatum() != null) {
                return -1;
            }

            return 0;
        }

        if (other.getDatum() == null) {
            return 1;
        }

        return getDatum().compareTo(other.getDatum());
    }
}
