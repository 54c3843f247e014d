/*
 * Tests the plain model classes without the user interface: saving and loading a financing with
 * XStream, the list and contract filled in when the XML lacks them, deep copies of a loan, and
 * moving special repayments by whole years. The loader allows the default XStream types plus the
 * application's own packages and nothing else.
 */
package de.sellerix.baufi.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.thoughtworks.xstream.XStream;

import de.sellerix.baufi.Finanzierung;

import java.math.BigDecimal;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.jupiter.api.Test;

class FinanzierungTest {

    private static Date datum(int jahr, int monat, int tag) {
        // Months are given from 1 and converted to the zero-based Calendar month, so datum(2026,
        // 5, 1) is 1 May 2026.
        return new GregorianCalendar(jahr, monat - 1, tag).getTime();
    }

    /** Laden wie MainGui: nur Standardtypen und de.sellerix.baufi.** */
    private static Object laden(String xml) {
        XStream xstream = new XStream();
        // Default security first, then the wildcard allows every class below de.sellerix.baufi;
        // other types are rejected on load.
        XStream.setupDefaultSecurity(xstream);
        xstream.allowTypesByWildcard(new String[] { "de.sellerix.baufi.**" });
        return xstream.fromXML(xml);
    }

    @Test
    void speichernUndLadenMitXStream() {
        Finanzierung finanzierung = FinanzierungFactory.getDefault();
        Darlehen d = finanzierung.getDarlehensListe().get(0);
        d.getVertrag().setZahlweise(Zahlweise.JAEHRLICH);
        Sondertilgung s = new Sondertilgung();
        s.setBetrag(new BigDecimal("5000.00"));
        s.setDatum(datum(2026, 5, 1));
        d.getSondertilgungen().add(s);
        VertragsAenderung a = new VertragsAenderung();
        a.setDatum(datum(2027, 1, 1));
        a.setRate(new BigDecimal("6000.00"));
        d.addVertragsAenderung(a);
        d.getTeilbereitstellungen().add(new Teilbereitstellung());

        // Speichern wie MainGui; das Geladene ergibt wieder dieselbe Datei.
        String xml = new XStream().toXML(finanzierung);
        Finanzierung geladen = (Finanzierung) laden(xml);
        // Serialising the loaded object again gives the identical string, so nothing was lost or
        // added.
        assertEquals(xml, new XStream().toXML(geladen));
        assertEquals(Zahlweise.JAEHRLICH, geladen.getDarlehensListe().get(0).getVertrag().getZahlweise());
        assertEquals(s.getDatum(), geladen.getDarlehensListe().get(0).getSondertilgungen().get(0).getDatum());
    }

    @Test
    void fehlendeListeUndVertragWerdenBeimLadenErgaenzt() {
        // XML with only an amount, without any lists or contract.
        Darlehen d = (Darlehen) laden("<de.sellerix.baufi.model.Darlehen><betrag>1.00</betrag></de.sellerix.baufi.model.Darlehen>");
        assertTrue(d.getSondertilgungen().isEmpty());
        // A missing contract comes back with monthly payments.
        assertEquals(Zahlweise.MONATLICH, d.getVertrag().getZahlweise());
    }

    @Test
    void kopierenUndVerschieben() {
        Darlehen d = DarlehenFactory.getDefaultDarlehen();
        Sondertilgung s = new Sondertilgung();
        s.setDatum(datum(2024, 3, 15));
        d.getSondertilgungen().add(s);
        // postpone(1) on a copy moves the date by one year, from 15.3.2024 to 15.3.2025.
        assertEquals(datum(2025, 3, 15), s.clone().postpone(1).getDatum());
        // The copy is deep: changes to its special repayment, contract and payout date leave the
        // original untouched, as the three checks below show.
        Darlehen kopie = d.clone();
        kopie.getSondertilgungen().get(0).postpone(1);
        kopie.getVertrag().setZahlweise(Zahlweise.JAEHRLICH);
        kopie.getDatumAuszahlung().setTime(0);
        assertEquals(datum(2024, 3, 15), s.getDatum());
        assertEquals(Zahlweise.MONATLICH, d.getVertrag().getZahlweise());
        assertNotEquals(0, d.getDatumAuszahlung().getTime());

        // jährliche Kopien bis zur letzten Rate, ohne das Original
        List<Sondertilgung> jaehrlich = s.cloneBisEndeZinsbindung(datum(2027, 3, 15));
        // Copies fall on 15.3.2025, 2026 and 2027; the limit date itself is included, giving 3.
        assertEquals(3, jaehrlich.size());
        assertEquals(datum(2027, 3, 15), jaehrlich.get(2).getDatum());
        // A limit one day before the first copy gives no copies.
        assertTrue(s.cloneBisEndeZinsbindung(datum(2025, 3, 14)).isEmpty());
    }
}
