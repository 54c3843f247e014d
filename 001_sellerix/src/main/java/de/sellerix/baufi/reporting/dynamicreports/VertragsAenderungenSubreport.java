/*
 * Builds a DynamicReports subreport of a loan's contract changes: a small section header and
 * columns for date, repayment and rate. There is one row per change, in the list's own order and
 * not sorted. All labels come from the resource bundle of the report configuration.
 */
package de.sellerix.baufi.reporting.dynamicreports;

import static net.sf.dynamicreports.report.builder.DynamicReports.*;

import de.sellerix.baufi.model.Darlehen;
import de.sellerix.baufi.model.VertragsAenderung;

import net.sf.dynamicreports.jasper.builder.JasperReportBuilder;
import net.sf.dynamicreports.report.datasource.DRDataSource;
import net.sf.jasperreports.engine.JRDataSource;

/**
 * Only the builder returned by create() is configured. The subreport instance itself stays empty.
 */
class VertragsAenderungenSubreport extends JasperReportBuilder {

	private static final long serialVersionUID = 1L;

	public static final String DATUM = "datum";

	public static final String TILGUNG = "tilgung";

	public static final String RATE = "rate";

	private final Templates templates;

	private final ReportConfiguration reportConfiguration;

	private Darlehen darlehen;

	VertragsAenderungenSubreport(Darlehen darlehen, ReportConfiguration reportConfiguration, Templates templates) {
		this.darlehen = darlehen;
		this.reportConfiguration = reportConfiguration;
		this.templates = templates;
	}

	public JasperReportBuilder create() {
		// Only the date column gets a value formatter; the repayment and rate columns set none.
		JasperReportBuilder report = report()
				.setColumnTitleStyle(templates.columnTitleStyle)
				.title(cmp.horizontalList()
						.add(templates.createSmallSectionHeader(reportConfiguration.getResourceBundle().getString("base.vertragsAenderungen"))).newRow()
						)
						.columns(
								col.column(reportConfiguration.getResourceBundle().getString("base.datum"), DATUM, type.dateType()).setValueFormatter(templates.getDateValueFormatter()),
								col.column(reportConfiguration.getResourceBundle().getString("base.tilgung"), TILGUNG, type.bigDecimalType()),
								col.column(reportConfiguration.getResourceBundle().getString("base.rate"), RATE, type.bigDecimalType())
								)
								.highlightDetailEvenRows()
								.setDataSource(createDataSource());
		return report;
	}

	private JRDataSource createDataSource() {
		// The field names here must match the column keys in create(), in the order the values are
		// added below.
		DRDataSource dataSource = new DRDataSource(DATUM, TILGUNG, RATE);
		// A null Darlehen, or a null or empty list, yields a data source with no rows.
		if(darlehen != null && darlehen.getVertragsAenderungen() != null) {
			for(VertragsAenderung vertragsAenderung : darlehen.getVertragsAenderungen()) {
				// Values follow the DATUM, TILGUNG, RATE order given to the data source.
				dataSource.add(vertragsAenderung.getDatum(), vertragsAenderung.getTilgung(), vertragsAenderung.getRate());
			}
		}
		return dataSource;
	}
}
