/*
 * Holds contract terms that sit outside the loan's formula values, here only the payment
 * frequency, monthly by default. clone is a plain field copy, which is enough for a single enum
 * field.
 */
package de.sellerix.baufi.model;

/**
 * Vertragsbedingungen eines Darlehens, die nicht in die Annuitätenformel eingehen.
 */
public class Vertrag implements Cloneable {

    private Zahlweise zahlweise = Zahlweise.MONATLICH;

    public Zahlweise getZahlweise() {
        return zahlweise;
    }

    public void setZahlweise(Zahlweise zahlweise) {
        this.zahlweise = zahlweise;
    }

    @Override
    public Vertrag clone() {
        try {
            return (Vertrag) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
