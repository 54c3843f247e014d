package de.sellerix.baufi;

import de.sellerix.baufi.model.Darlehen;

import java.util.ArrayList;
import java.util.List;

/**
 * Wurzel der Speicherdatei: die Darlehen in Baumreihenfolge, jedes gefolgt von seinen
 * Anschlussdarlehen.
 */
public class Finanzierung {

    private ArrayList<Darlehen> darlehensListe = new ArrayList<>();

    public List<Darlehen> getDarlehensListe() {
        return darlehensListe;
    }
}
