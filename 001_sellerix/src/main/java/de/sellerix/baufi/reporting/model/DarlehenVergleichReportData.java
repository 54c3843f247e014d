package de.sellerix.baufi.reporting.model;

import de.sellerix.baufi.model.Darlehen;
import de.sellerix.baufi.rechner.DarlehenVergleichRechner;

/**
 * Daten des Darlehens-Vergleichs für den Report: Langläufer, Kurzläufer und Anschlussdarlehen
 * (Laufzeiten in Monaten) sowie der Rechner mit Restschulden und Zinskosten.
 */
public class DarlehenVergleichReportData {

	private final DarlehenVergleichRechner vergleichRechner;

	public DarlehenVergleichReportData(DarlehenVergleichRechner vergleichRechner) {
		this.vergleichRechner = vergleichRechner;
	}

	public Darlehen getLang() {
		return vergleichRechner.getLang();
	}

	public Darlehen getKurz() {
		return vergleichRechner.getKurz();
	}

	public Darlehen getAnschluss() {
		return vergleichRechner.getAnschluss();
	}

	public DarlehenVergleichRechner getVergleichRechner() {
		return vergleichRechner;
	}
}
