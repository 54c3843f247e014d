/*
 * Renders a repayment plan as one HTML string with inline styles: an optional title, a heading
 * row, then one row per rate with its due date and five amounts. Both heading arrays list the
 * columns in the order the cells are written for each row.
 */
package de.sellerix.baufi.reporting;

import de.sellerix.baufi.model.Tilgungsplan;
import de.sellerix.baufi.model.Tilgungsrate;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.NumberFormat;

/**
 * Tilgungsplan als HTML-Tabelle (für eine WebView). Die Überschriften sind deutsch bei lang "de",
 * sonst englisch.
 */
public class TilgungsplanReport {

	private static final String[] HEADINGS_DE = { "F&auml;lligkeit", "Rate", "Zins", "Tilgung", "Sondertilgung", "Restschuld" };

	private static final String[] HEADINGS_EN = { "Due date", "Payment", "Interest", "Repayment", "Special repayment", "Remaining debt" };

	private final Tilgungsplan tilgungsplan;

	private final DateFormat dateFormat;

	private final NumberFormat amountFormat;

	private final String title;

	private final String lang;

	/**
	 * @param title optional heading above the table, none when null
	 */
	public TilgungsplanReport(Tilgungsplan tilgungsplan, DateFormat dateFormat, NumberFormat amountFormat, String title, String lang) {
		this.tilgungsplan = tilgungsplan;
		this.dateFormat = dateFormat;
		this.amountFormat = amountFormat;
		this.title = title;
		this.lang = lang;
	}

	public String compileReportIntoString() {
		StringBuilder html = new StringBuilder("<html><head><style>")
				.append("body{margin:2px}body,table{font-family:sans-serif;font-size:11px}table{border-collapse:collapse}")
				.append("th{background:#d3d3d3;text-align:right;padding:2px}td{text-align:right;padding:2px}")
				.append("tr:nth-child(even) td{background:#f0f0f0}</style></head><body>");
		if (title != null) {
			html.append("<h3>").append(title).append("</h3>");
		}
		html.append("<table><tr>");
		// Any lang other than exactly "de", null included, gives the English headings.
		for (String heading : "de".equals(lang) ? HEADINGS_DE : HEADINGS_EN) {
			html.append("<th>").append(heading).append("</th>");
		}
		html.append("</tr>");
		for (Tilgungsrate rate : tilgungsplan.getTilgungsraten()) {
			// The date and amount formats come from the caller, so locale and pattern are chosen
			// outside this class.
			html.append("<tr><td>").append(dateFormat.format(rate.getFaelligkeit())).append("</td>");
			// The order must match the headings: payment, interest, repayment, special repayment,
			// remaining debt. A null amount leaves its cell empty.
			for (BigDecimal value : new BigDecimal[] { rate.getRate(), rate.getZins(), rate.getTilgung(), rate.getSondertilgung(), rate.getRest() }) {
				html.append("<td>").append(value == null ? "" : amountFormat.format(value)).append("</td>");
			}
			html.append("</tr>");
		}
		// Closing tags are appended once after all rows, so an empty plan still yields a table
		// with only its heading row.
		return html.append("</table></body></html>").toString();
	}
}
