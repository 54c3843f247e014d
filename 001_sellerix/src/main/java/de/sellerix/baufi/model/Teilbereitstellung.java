/*
 * Plain data holder for one partial payout: date, amount and description. It has no clone, so
 * Darlehen.clone copies only the list and both loans share these objects.
 */
package de.sellerix.baufi.model;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Teilauszahlung eines Darlehens: der Betrag wird am Datum abgerufen.
 */
public class Teilbereitstellung {

    private Date datum;

    private BigDecimal betrag;

    private String beschreibung;

    public Date getDatum() {
        return datum;
    }

    public void setDatum(Date datum) {
        this.datum = datum;
    }

    public BigDecimal getBetrag() {
        return betrag;
    }

    public void setBetrag(BigDecimal betrag) {
        this.betrag = betrag;
    }

    public String getBeschreibung() {
        return beschreibung;
    }

    public void setBeschreibung(String beschreibung) {
        this.beschreibung = beschreibung;
    }
}
