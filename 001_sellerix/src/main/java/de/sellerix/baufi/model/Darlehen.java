/*
 * Holds one loan's inputs: amount, payment, fixed-rate term, payout date, rates in percent and
 * costs, plus the contract terms and three lists of dated events (extra repayments, contract
 * changes, partial payouts). The calculators read these values, and BurndownRechner works on a
 * clone so the loan it is given stays unchanged. clone() gives a copy whose payout date and extra
 * repayments can be changed without touching the source. readResolve repairs objects read from
 * older save files so that sondertilgungen and vertrag are set right after loading.
 */
package de.sellerix.baufi.model;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Darlehen. laufzeit (Zinsbindung) und laufzeitBisVolltilgung in Monaten, tilgungsfreieJahre in
 * Jahren, zins, tilgung und auszahlungsKurs in Prozent, rate ist der Betrag einer Rate.
 */
public class Darlehen implements Cloneable {

    private String description;

    private BigDecimal betrag;

    private Integer laufzeit;

    private BigDecimal rate;

    private Date datumAuszahlung;

    private BigDecimal tilgung;

    private BigDecimal zins;

    private BigDecimal auszahlungsKurs;

    private BigDecimal kreditKosten;

    private Integer laufzeitBisVolltilgung;

    private Integer tilgungsfreieJahre;

    /**
     * Starts as a monthly contract; there is no setter, so callers change it through getVertrag().
     */
    private Vertrag vertrag = new Vertrag();

    /**
     * Boxed, so setKfwDarlehen(null) makes isKfwDarlehen() return null.
     */
    private Boolean kfwDarlehen = Boolean.FALSE;

    private Integer level = 0;

    private List<Sondertilgung> sondertilgungen = new ArrayList<>();

    /**
     * Only grows through addVertragsAenderung; unlike the other two lists it has no setter.
     */
    private List<VertragsAenderung> vertragsAenderungen = new ArrayList<>();

    private List<Teilbereitstellung> teilbereitstellungen = new ArrayList<>();

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public BigDecimal getBetrag() {
        return betrag;
    }

    public void setBetrag(BigDecimal betrag) {
        this.betrag = betrag;
    }

    public Integer getLaufzeit() {
        return laufzeit;
    }

    public void setLaufzeit(Integer laufzeit) {
        this.laufzeit = laufzeit;
    }

    public BigDecimal getRate() {
        return rate;
    }

    public void setRate(BigDecimal rate) {
        this.rate = rate;
    }

    public Date getDatumAuszahlung() {
        return datumAuszahlung;
    }

    public void setDatumAuszahlung(Date datumAuszahlung) {
        this.datumAuszahlung = datumAuszahlung;
    }

    public BigDecimal getTilgung() {
        return tilgung;
    }

    public void setTilgung(BigDecimal tilgung) {
        this.tilgung = tilgung;
    }

    public BigDecimal getZins() {
        return zins;
    }

    public void setZins(BigDecimal zins) {
        this.zins = zins;
    }

    public BigDecimal getAuszahlungsKurs() {
        return auszahlungsKurs;
    }

    public void setAuszahlungsKurs(BigDecimal auszahlungsKurs) {
        this.auszahlungsKurs = auszahlungsKurs;
    }

    public BigDecimal getKreditKosten() {
        return kreditKosten;
    }

    public void setKreditKosten(BigDecimal kreditKosten) {
        this.kreditKosten = kreditKosten;
    }

    public Integer getLaufzeitBisVolltilgung() {
        return laufzeitBisVolltilgung;
    }

    public void setLaufzeitBisVolltilgung(Integer laufzeitBisVolltilgung) {
        this.laufzeitBisVolltilgung = laufzeitBisVolltilgung;
    }

    public Integer getTilgungsfreieJahre() {
        return tilgungsfreieJahre;
    }

    public void setTilgungsfreieJahre(Integer tilgungsfreieJahre) {
        this.tilgungsfreieJahre = tilgungsfreieJahre;
    }

    public Vertrag getVertrag() {
        return vertrag;
    }

    public Boolean isKfwDarlehen() {
        return kfwDarlehen;
    }

    public void setKfwDarlehen(Boolean kfwDarlehen) {
        this.kfwDarlehen = kfwDarlehen;
    }

    public Integer getLevel() {
        return level;
    }

    public void setLevel(Integer level) {
        this.level = level;
    }

    public List<Sondertilgung> getSondertilgungen() {
        return sondertilgungen;
    }

    /**
     * Replaces the list reference without copying, so later changes to the caller's list show up
     * here.
     */
    public void setSondertilgungen(List<Sondertilgung> sondertilgungen) {
        this.sondertilgungen = sondertilgungen;
    }

    public List<VertragsAenderung> getVertragsAenderungen() {
        return vertragsAenderungen;
    }

    public void addVertragsAenderung(VertragsAenderung vertragsAenderung) {
        vertragsAenderungen.add(vertragsAenderung);
    }

    public List<Teilbereitstellung> getTeilbereitstellungen() {
        return teilbereitstellungen;
    }

    public void setTeilbereitstellungen(List<Teilbereitstellung> teilbereitstellungen) {
        this.teilbereitstellungen = teilbereitstellungen;
    }

    /**
     * Tiefe Kopie; Vertragsänderungen und Teilbereitstellungen werden nur in neue Listen
     * übernommen, da sie nach dem Anlegen nicht verändert werden.
     */
    @Override
    public Darlehen clone() {
        try {
            Darlehen clone = (Darlehen) super.clone();
            // Date is mutable, so the copy gets its own instance; a null payout date stays null.
            clone.datumAuszahlung = datumAuszahlung == null ? null : (Date) datumAuszahlung.clone();
            // vertrag has no setter and readResolve refills it after loading, so it is set here.
            clone.vertrag = vertrag.clone();
            // Each extra repayment is cloned because Sondertilgung.postpone changes its date in
            // place.
            clone.sondertilgungen = new ArrayList<>();
            for (Sondertilgung sondertilgung : sondertilgungen) {
                clone.sondertilgungen.add(sondertilgung.clone());
            }
            // These two can still be null after loading, since readResolve only restores
            // sondertilgungen and vertrag.
            clone.vertragsAenderungen = vertragsAenderungen == null ? null : new ArrayList<>(vertragsAenderungen);
            clone.teilbereitstellungen = teilbereitstellungen == null ? null : new ArrayList<>(teilbereitstellungen);
            return clone;
        } catch (CloneNotSupportedException e) {
            // Cannot happen in practice, because the class implements Cloneable.
            throw new AssertionError(e);
        }
    }

    /**
     * XStream setzt Felder, die in älteren Dateien fehlen, auf null.
     */
    private Object readResolve() {
        // XStream calls this after reading the object; missing lists and contracts are replaced by
        // defaults, everything else is kept, and the same object is returned.
        if (sondertilgungen == null) {
            sondertilgungen = new ArrayList<>();
        }
        if (vertrag == null) {
            vertrag = new Vertrag();
        }
        return this;
    }

    @Override
    public String toString() {
        // Shows only the main formula values; contract terms and the three event lists are left
        // out.
        return "Darlehen{" + description + ", betrag=" + betrag + ", zins=" + zins + ", tilgung=" + tilgung
                + ", rate=" + rate + ", laufzeit=" + laufzeit + ", datumAuszahlung=" + datumAuszahlung + '}';
    }
}
