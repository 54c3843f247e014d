package de.sellerix.baufi.model;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Tilgungsplan: die Raten in zeitlicher Reihenfolge. Unveränderlich, da er auf einem Thread
 * berechnet und auf einem anderen gelesen wird.
 */
public class Tilgungsplan {

    private final List<Tilgungsrate> tilgungsraten;

    public Tilgungsplan(List<Tilgungsrate> tilgungsraten) {
        this.tilgungsraten = Collections.unmodifiableList(new ArrayList<>(tilgungsraten));
    }

    public List<Tilgungsrate> getTilgungsraten() {
        return tilgungsraten;
    }

    /**
     * Neuer Plan mit den Raten beider Pläne; Raten mit gleicher Fälligkeit werden summiert. Die
     * Restschuld zu jeder Fälligkeit ist die Summe der Restschulden beider Pläne, soweit diese zu
     * dem Zeitpunkt laufen.
     */
    public Tilgungsplan consolidate(Tilgungsplan other) {
        if (other == null) {
            return new Tilgungsplan(tilgungsraten);
        }
        TreeMap<Date, Tilgungsrate> summen = new TreeMap<>();
        for (List<Tilgungsrate> raten : List.of(tilgungsraten, other.tilgungsraten)) {
            for (Tilgungsrate t : raten) {
                summen.merge(t.getFaelligkeit(), t, Tilgungsplan::summe);
            }
        }
        List<Tilgungsrate> result = new ArrayList<>();
        for (Tilgungsrate t : summen.values()) {
            BigDecimal rest = restAm(t.getFaelligkeit()).add(other.restAm(t.getFaelligkeit()));
            result.add(new Tilgungsrate(t.getFaelligkeit(), rest.add(t.getTilgung()), t.getRate(), t.getZins(),
                    t.getTilgung(), t.getSondertilgung(), rest));
        }
        return new Tilgungsplan(result);
    }

    /**
     * Summen je Kalenderjahr in aufsteigender Reihenfolge; rest ist die Restschuld am Jahresende.
     */
    public Map<Integer, Tilgungsrate> getTilgungsratenPerYear() {
        Map<Integer, Tilgungsrate> result = new TreeMap<>();
        Calendar cal = new GregorianCalendar();
        for (Tilgungsrate t : tilgungsraten) {
            cal.setTime(t.getFaelligkeit());
            result.merge(cal.get(Calendar.YEAR), t, Tilgungsplan::summe);
        }
        return result;
    }

    /**
     * Restschuld nach der letzten Rate bis datum; 0 vor der ersten und nach der letzten Rate.
     */
    private BigDecimal restAm(Date datum) {
        BigDecimal rest = BigDecimal.ZERO;
        for (Tilgungsrate t : tilgungsraten) {
            if (t.getFaelligkeit().after(datum)) {
                return rest;
            }
            rest = t.getRest();
        }
        return tilgungsraten.isEmpty() || tilgungsraten.get(tilgungsraten.size() - 1).getFaelligkeit().before(datum)
                ? BigDecimal.ZERO : rest;
    }

    /**
     * Fasst zwei aufeinanderfolgende Raten zusammen: Fälligkeit und Restschuld der zweiten, betrag
     * der ersten.
     */
    private static Tilgungsrate summe(Tilgungsrate a, Tilgungsrate b) {
        return new Tilgungsrate(b.getFaelligkeit(), a.getBetrag(), a.getRate().add(b.getRate()),
                a.getZins().add(b.getZins()), a.getTilgung().add(b.getTilgung()),
                a.getSondertilgung().add(b.getSondertilgung()), b.getRest());
    }
}
