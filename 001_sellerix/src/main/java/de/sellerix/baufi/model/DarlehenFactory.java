package de.sellerix.baufi.model;

import de.sellerix.baufi.rechner.DateUtils;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Erzeugt Darlehen mit Standardwerten.
 */
public class DarlehenFactory {

    /**
     * Bei jedem Aufruf ein neues Darlehen: 100.000,00 EUR zu 3 % Zins und 2 % Tilgung, monatlich,
     * ausgezahlt am nächsten Monatsersten, 10 Jahre Zinsbindung, 30 Jahre bis zur Volltilgung.
     */
    public static Darlehen getDefaultDarlehen() {
        Darlehen darlehen = new Darlehen();
        darlehen.setBetrag(new BigDecimal("100000.00"));
        darlehen.setZins(new BigDecimal("3.00"));
        darlehen.setTilgung(new BigDecimal("2.00"));
        darlehen.setRate(new BigDecimal("416.67"));
        darlehen.setLaufzeit(120);
        darlehen.setDatumAuszahlung(DateUtils.getNextMonatsErster(new Date()));
        darlehen.setAuszahlungsKurs(new BigDecimal("100.00"));
        darlehen.setKreditKosten(new BigDecimal("0.00"));
        darlehen.setLaufzeitBisVolltilgung(360);
        darlehen.setTilgungsfreieJahre(0);
        return darlehen;
    }
}
