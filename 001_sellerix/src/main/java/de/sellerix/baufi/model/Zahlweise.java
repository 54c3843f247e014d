package de.sellerix.baufi.model;

/**
 * Zahlweise eines Darlehens: Anzahl der Raten pro Jahr.
 */
public enum Zahlweise {

    MONATLICH(12), VIERTELJAEHRLICH(4), JAEHRLICH(1);

    private final int ratenProJahr;

    Zahlweise(int ratenProJahr) {
        this.ratenProJahr = ratenProJahr;
    }

    public int getRatenProJahr() {
        return ratenProJahr;
    }
}
