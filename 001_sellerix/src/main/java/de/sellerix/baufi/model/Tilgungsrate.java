/*
 * Immutable value for one payment or an aggregate of payments: all seven fields are final and set
 * only in the constructor, with no null checks. Tilgungsplan builds yearly sums and merged plans
 * from these objects instead of changing existing ones.
 */
package de.sellerix.baufi.model;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Eine Rate des Tilgungsplans oder die Summe eines Jahres. betrag ist die Restschuld vor der
 * Rate, tilgung enthält die Sondertilgung, rest ist die Restschuld danach.
 */
public class Tilgungsrate {

    private final Date faelligkeit;

    /**
     * For a yearly sum Tilgungsplan keeps the first payment's value; in a merged plan it is the
     * combined rest plus tilgung.
     */
    private final BigDecimal betrag;

    private final BigDecimal rate;

    private final BigDecimal zins;

    private final BigDecimal tilgung;

    private final BigDecimal sondertilgung;

    /**
     * For a yearly sum this is the last payment's rest; in a merged plan it is the sum of both
     * plans' debts at that due date.
     */
    private final BigDecimal rest;

    public Tilgungsrate(Date faelligkeit, BigDecimal betrag, BigDecimal rate, BigDecimal zins, BigDecimal tilgung,
            BigDecimal sondertilgung, BigDecimal rest) {
        this.faelligkeit = faelligkeit;
        this.betrag = betrag;
        this.rate = rate;
        this.zins = zins;
        this.tilgung = tilgung;
        this.sondertilgung = sondertilgung;
        this.rest = rest;
    }

    public Date getFaelligkeit() {
        return faelligkeit;
    }

    public BigDecimal getBetrag() {
        return betrag;
    }

    public BigDecimal getRate() {
        return rate;
    }

    public BigDecimal getZins() {
        return zins;
    }

    public BigDecimal getTilgung() {
        return tilgung;
    }

    public BigDecimal getSondertilgung() {
        return sondertilgung;
    }

    public BigDecimal getRest() {
        return rest;
    }
}
