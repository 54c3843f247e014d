/*
 * Data for one contract change taking effect on datum. BurndownRechner adds such a change with
 * only datum and rate set, leaving zins and tilgung null. There is no clone, so Darlehen.clone
 * shares these objects between the copies.
 */
package de.sellerix.baufi.model;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Vertragsänderung: ab dem Datum gelten die neue Rate und, falls gesetzt, der neue Zins.
 */
public class VertragsAenderung {

    private Date datum;

    private BigDecimal rate;

    private BigDecimal zins;

    private BigDecimal tilgung;

    public Date getDatum() {
        return datum;
    }

    public void setDatum(Date datum) {
        this.datum = datum;
    }

    public BigDecimal getRate() {
        return rate;
    }

    public void setRate(BigDecimal rate) {
        this.rate = rate;
    }

    public BigDecimal getZins() {
        return zins;
    }

    public void setZins(BigDecimal zins) {
        this.zins = zins;
    }

    public BigDecimal getTilgung() {
        return tilgung;
    }

    public void setTilgung(BigDecimal tilgung) {
        this.tilgung = tilgung;
    }
}
