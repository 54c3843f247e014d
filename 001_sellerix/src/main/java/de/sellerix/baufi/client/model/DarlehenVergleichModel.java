/*
 * Pairs a long-term and a short-term loan model and derives a third, follow-up loan model from
 * them. The constructor starts the follow-up model from a clone of the short loan's data and
 * selects the tilgung option on all three models. berechneAnschluss creates a
 * DarlehenVergleichRechner from the long and short loans and reinitialises the follow-up model
 * from its result. getVergleich returns that calculator and is null until berechneAnschluss has
 * run.
 */
package de.sellerix.baufi.client.model;

import de.sellerix.baufi.rechner.DarlehenVergleichRechner;

import java.math.BigDecimal;

public class DarlehenVergleichModel {

    private final DarlehenModel lang;

    private final DarlehenModel kurz;

    private final DarlehenModel anschluss;

    private DarlehenVergleichRechner vergleich;

    public DarlehenVergleichModel(DarlehenModel lang, DarlehenModel kurz) {
        this.lang = lang;
        this.kurz = kurz;
        this.anschluss = new DarlehenModel(kurz.getDarlehen().clone());
        this.lang.setTilgungSelected(true);
        this.kurz.setTilgungSelected(true);
        this.anschluss.setTilgungSelected(true);
    }

    public static DarlehenVergleichModel getDefaultModel() {
        // The short default is a second default model with laufzeit set to 5. The two calls to
        // getDefaultModel are separate.
        return new DarlehenVergleichModel(DarlehenModel.getDefaultModel(), DarlehenModel.getDefaultModel().laufzeit(new BigDecimal(5)));
    }

    public DarlehenModel getKurz() {
        return kurz;
    }

    public DarlehenModel getLang() {
        return lang;
    }

    public DarlehenModel getAnschluss() {
        return anschluss;
    }

    public void berechneAnschluss() {
        vergleich = new DarlehenVergleichRechner(getLang().getDarlehen(), getKurz().getDarlehen());
        anschluss.initFromDarlehen(vergleich.getAnschluss());
    }

    public DarlehenVergleichRechner getVergleich() {
        return vergleich;
    }

    @Override
    public String toString() {
        return "DarlehenVergleichModel{" + "lang=" + lang + ", kurz=" + kurz + ", anschluss=" + anschluss + '}';
    }

}
