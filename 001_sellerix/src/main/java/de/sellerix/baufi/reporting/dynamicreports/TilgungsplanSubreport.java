/*
 * Builds a DynamicReports subreport for a repayment plan: a section header, six typed columns and
 * one data row per rate. The field name constants link each column to the value at the same
 * position in the data source, so a column, its constant and the add call must change together.
 * Set the title through title() before create(), since create() reads it when building.
 */
package de.sellerix.baufi.reporting.dynamicreports;

import static net.sf.dynamicreports.report.builder.DynamicReports.*;

import de.sellerix.baufi.model.Tilgungsplan;
import de.sellerix.baufi.model.Tilgungsrate;

import net.sf.dynamicreports.jasper.builder.JasperReportBuilder;
import net.sf.dynamicreports.report.datasource.DRDataSource;
import net.sf.jasperreports.engine.JRDataSource;

/**
 * Erzeugt Subreport für einen Tilgungsplan.
 */
class TilgungsplanSubreport extends JasperReportBuilder {

	private static final long serialVersionUID = 1L;

	/**
	 * Each constant is the field key used both in col.column and in the DRDataSource field list.
	 */
	public static final String FAELLIGKEIT = "faelligkeit";

	public static final String BETRAG = "betrag";

	public static final String RATE = "rate";

	public static final String ZINS = "zins";

	public static final String TILGUNG = "tilgung";

	public static final String RESTSCHULD = "restschuld";

	private final Templates templates;

	private final ReportConfiguration reportConfiguration;

	private Tilgungsplan tilgungsplan;

	private String title;

	TilgungsplanSubreport(Tilgungsplan tilgungsplan, ReportConfiguration reportConfiguration, Templates templates) {
		this.tilgungsplan = tilgungsplan;
		this.reportConfiguration = reportConfiguration;
		this.templates = templates;
	}

	/**
	 * Returns this for chaining; a title set after create() does not reach a report that is
	 * already built.
	 */
	public TilgungsplanSubreport title(final String title) {
		this.title = title;
		return this;
	}

	public JasperReportBuilder create() {
		// A fresh builder from report() is configured and returned, and this instance is not
		// configured.
		JasperReportBuilder report = report()
				.setColumnTitleStyle(templates.columnTitleStyle)
				.title(templates.createSectionHeader(title))
						.columns(
								col.column(reportConfiguration.getResourceBundle().getString("base.faelligkeit"), FAELLIGKEIT, type.dateType()).setValueFormatter(templates.getDateValueFormatter()),
								col.column(reportConfiguration.getResourceBundle().getString("base.betrag"), BETRAG, type.bigDecimalType()).setValueFormatter(templates.getBigDecimalValueFormatter()),
								col.column(reportConfiguration.getResourceBundle().getString("base.rate"), RATE, type.bigDecimalType()).setValueFormatter(templates.getBigDecimalValueFormatter()),
								col.column(reportConfiguration.getResourceBundle().getString("base.zins"), ZINS, type.bigDecimalType()).setValueFormatter(templates.getBigDecimalValueFormatter()),
								col.column(reportConfiguration.getResourceBundle().getString("base.tilgung"), TILGUNG, type.bigDecimalType()).setValueFormatter(templates.getBigDecimalValueFormatter()),
								col.column(reportConfiguration.getResourceBundle().getString("base.restschuld"), RESTSCHULD, type.bigDecimalType()).setValueFormatter(templates.getBigDecimalValueFormatter())
								)
								.highlightDetailEvenRows()
								.setDataSource(createDataSource());
		return report;
	}

	private JRDataSource createDataSource() {
		DRDataSource dataSource = new DRDataSource(FAELLIGKEIT, BETRAG, RATE, ZINS, TILGUNG, RESTSCHULD);
		// A null Tilgungsplan (a Finanzierung without Darlehen) yields a data source with no rows.
		if (tilgungsplan != null) {
			for (Tilgungsrate rate : tilgungsplan.getTilgungsraten()) {
				// Values are added in the same order as the field names given to DRDataSource; a
				// different order would put values under the wrong column.
				dataSource.add(rate.getFaelligkeit(), rate.getBetrag(), rate.getRate(), rate.getZins(), rate.getTilgung(), rate.getRest());
			}
		}
		return dataSource;
	}
}
