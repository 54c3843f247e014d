/*
 * Checks the HTML table that TilgungsplanReport compiles from the default loan's plan. The table
 * has one heading row, whose headings follow the language string read from the resource bundle. It
 * then has one row per rate, holding due date, rate, interest, repayment, special repayment and
 * remaining debt. These cells are formatted with the date and number formats given to the report,
 * which are the same formats the expected strings are built with.
 */
package de.sellerix.baufi.reporting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.sellerix.baufi.model.DarlehenFactory;
import de.sellerix.baufi.model.Tilgungsplan;
import de.sellerix.baufi.model.Tilgungsrate;
import de.sellerix.baufi.rechner.Tilgungsrechner;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.ResourceBundle;

import org.junit.jupiter.api.Test;

/** The repayment plan as TilgungsplanPane shows it (HTML table, headings after the bundle's language). */
class TilgungsplanReportTest {

    private final Tilgungsplan plan = new Tilgungsrechner(DarlehenFactory.getDefaultDarlehen()).getTilgungsplanBisAblaufZinsbindung();

    private final DateFormat df = new SimpleDateFormat("dd.MM.yyyy");

    /**
     * German grouping and decimal comma, so the expected cells match exactly what the report
     * renders.
     */
    private final NumberFormat nf = NumberFormat.getNumberInstance(Locale.GERMANY);

    @Test
    void planAsHtmlTableWithEveryRate() {
        String lang = ResourceBundle.getBundle("Bundle", Locale.GERMAN).getString("tilgunsplanPane.lang");
        String html = new TilgungsplanReport(plan, df, nf, null, lang).compileReportIntoString();

        // Headings are HTML-escaped, so the umlaut appears as an entity; the whole HTML is the
        // failure message.
        assertTrue(html.contains("<th>F&auml;lligkeit</th>") && html.contains("<th>Restschuld</th>"), html);
        // With limit −1 the split keeps trailing pieces, giving one piece more than there are <tr>
        // tags. The count must be rates plus the heading row.
        assertEquals(plan.getTilgungsraten().size() + 1, html.split("<tr>", -1).length - 1);
        for (Tilgungsrate rate : plan.getTilgungsraten()) {
            // Each rate must appear as one row with the cells in exactly this order and no
            // whitespace between them.
            assertTrue(html.contains("<tr><td>" + df.format(rate.getFaelligkeit()) + "</td><td>" + nf.format(rate.getRate())
                + "</td><td>" + nf.format(rate.getZins()) + "</td><td>" + nf.format(rate.getTilgung()) + "</td><td>"
                + nf.format(rate.getSondertilgung()) + "</td><td>" + nf.format(rate.getRest()) + "</td></tr>"));
        }
    }

    @Test
    void englishHeadingsForEnglishBundle() {
        // The English bundle's language string switches the headings to English.
        String lang = ResourceBundle.getBundle("Bundle", Locale.ENGLISH).getString("tilgunsplanPane.lang");
        String html = new TilgungsplanReport(plan, df, nf, null, lang).compileReportIntoString();

        assertTrue(html.contains("<th>Due date</th>") && html.contains("<th>Remaining debt</th>"), html);
    }
}
