/*
 * Holds a contract change, with rate, tilgung, zins and datum, as JavaFX properties and converts
 * it to and from the VertragsAenderung domain object. An instance can also be started from a loan
 * model, taking the loan's payout date as the change date. Instances are ordered by date in the
 * same way as special repayments.
 */
package de.sellerix.baufi.client.model;

import de.sellerix.baufi.model.VertragsAenderung;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

public class VertragsAenderungModel implements Comparable<VertragsAenderungModel> {

    private ObjectProperty<BigDecimal> rate = new SimpleObjectProperty<>();

    public BigDecimal getRate() {
        return rate.get();
    }

    public ObjectProperty<BigDecimal> rateProperty() {
        return rate;
    }

    public void setRate(BigDecimal rate) {
        this.rate.set(rate);
    }

    private ObjectProperty<BigDecimal> tilgung = new SimpleObjectProperty<>();

    public BigDecimal getTilgung() {
        return tilgung.get();
    }

    public ObjectProperty<BigDecimal> tilgungProperty() {
        return tilgung;
    }

    public void setTilgung(BigDecimal tilgung) {
        this.tilgung.set(tilgung);
    }

    private ObjectProperty<BigDecimal> zins = new SimpleObjectProperty<>();

    public BigDecimal getZins() {
        return zins.get();
    }

    public ObjectProperty<BigDecimal> zinsProperty() {
        return zins;
    }

    public void setZins(BigDecimal zins) {
        this.zins.set(zins);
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

    /**
     * Konstruktor um aus einem Darlehen die Vertragsänderung zu erzeugen.
     *
     * @param darlehenModel
     *            Darlehen.
     */
    public VertragsAenderungModel(DarlehenModel darlehenModel) {
        // Takes the loan's payout date and its current rate, zins and tilgung, so a change built
        // this way carries the loan's terms as of its payout.
        setDatum(darlehenModel.getDatumAuszahlung());
        setRate(darlehenModel.getRate());
        setZins(darlehenModel.getZins());
        setTilgung(darlehenModel.getTilgung());
    }

    /**
     * Konstruktor um aus einem Modell eine Vertragsänderung zu erzeugen.
     *
     * @param vertragsAenderung
     *            Vertragsänderung als Modell.
     */
    public VertragsAenderungModel(VertragsAenderung vertragsAenderung) {

        // Converts the domain date into a GregorianCalendar in the default time zone and locale,
        // so the domain object's date must be set.
        final Calendar cal = new GregorianCalendar();
        cal.setTime(vertragsAenderung.getDatum());
        setDatum(cal);

        setRate(vertragsAenderung.getRate());
        setZins(vertragsAenderung.getZins());
        setTilgung(vertragsAenderung.getTilgung());
    }

    /**
     * Copies all four values into a new domain object; datum must be set because its Calendar is
     * converted with getTime.
     */
    public VertragsAenderung extractVertragsAenderung() {
        final VertragsAenderung vertragsAenderung = new VertragsAenderung();

        vertragsAenderung.setTilgung(getTilgung());
        vertragsAenderung.setRate(getRate());
        vertragsAenderung.setDatum(getDatum().getTime());
        vertragsAenderung.setZins(getZins());

        return vertragsAenderung;
    }

    @Override
    public int compareTo(VertragsAenderungModel other) {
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
