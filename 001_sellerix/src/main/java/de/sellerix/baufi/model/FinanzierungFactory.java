/*
 * Builds a new sample financing with two default loans in list order: the first keeps the
 * defaults, the second uses 50,000.00 and a payment of 208.33, so 50,000 · (3 + 2) / 100 / 12 ≈
 * 208.33 still matches.
 */
package de.sellerix.baufi.model;

import de.sellerix.baufi.Finanzierung;

import java.math.BigDecimal;

/**
 * Erzeugt eine Beispielfinanzierung.
 */
public class FinanzierungFactory {

    public static Finanzierung getDefault() {
        Finanzierung finanzierung = new Finanzierung();
        Darlehen darlehen1 = DarlehenFactory.getDefaultDarlehen();
        darlehen1.setDescription("Darlehen 1");
        Darlehen darlehen2 = DarlehenFactory.getDefaultDarlehen();
        darlehen2.setDescription("Darlehen 2");
        darlehen2.setBetrag(new BigDecimal("50000.00"));
        darlehen2.setRate(new BigDecimal("208.33"));
        finanzierung.getDarlehensListe().add(darlehen1);
        finanzierung.getDarlehensListe().add(darlehen2);
        return finanzierung;
    }
}
