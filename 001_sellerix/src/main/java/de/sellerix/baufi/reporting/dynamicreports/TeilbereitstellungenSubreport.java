/*
 * Builds the subreport that lists a loan's Teilbereitstellungen in three columns: date, amount and
 * note. The note is taken from each entry's description. create() assembles a new builder from
 * report(), styled by the shared Templates, and fills it from createDataSource(). Labels come from
 * the resource bundle; a missing key makes getString throw MissingResourceException.
 */
package de.sellerix.baufi.reporting.dynamicreports;

import static net.sf.dynamicreports.report.builder.DynamicReports.*;

import de.sellerix.baufi.model.Darlehen;
import de.sellerix.baufi.model.Teilbereitstellung;

import net.sf.dynamicreports.jasper.builder.JasperReportBuilder;
import net.sf.dynamicreports.report.datasource.DRDataSource;
import net.sf.jasperreports.engine.JRDataSource;

class TeilbereitstellungenSubreport extends JasperReportBuilder { 


	private static final long serialVersionUID = 1L;

	/**
	 * Each column reads the DRDataSource field of the same name, so these constants tie the two
	 * together.
	 */
	public static final String DATUM = "datum";
	
	public static final String BETRAG = "betrag";
	
	public static final String NOTIZ = "notiz";
	
	private final Templates templates;
	
	private final ReportConfiguration reportConfiguration;
	
	private Darlehen darlehen;
	
	TeilbereitstellungenSubreport(Darlehen darlehen, ReportConfiguration reportConfiguration, Templates templates) {
		this.darlehen = darlehen;
		this.reportConfiguration = reportConfiguration;
		this.templates = templates;
	}

	public JasperReportBuilder create() {
		JasperReportBuilder report = report()
				.setColumnTitleStyle(templates.columnTitleStyle)
				.title(cmp.horizontalList()
						.add(templates.createSmallSectionHeader(reportConfiguration.getResourceBundle().getString("base.teilbereitstellungen"))).newRow()
						)
						.columns(
								col.column(reportConfiguration.getResourceBundle().getString("base.datum"), DATUM, type.dateType()).setValueFormatter(templates.getDateValueFormatter()),
								col.column(reportConfiguration.getResourceBundle().getString("base.betrag"), BETRAG, type.bigDecimalType()),
								col.column(reportConfiguration.getResourceBundle().getString("teilbereitstellungEditor.notizen"), NOTIZ, type.stringType())
							)
								.highlightDetailEvenRows() 
								.setDataSource(createDataSource());
		return report;
	}
	
	private JRDataSource createDataSource() {
		DRDataSource dataSource = new DRDataSource(DATUM, BETRAG, NOTIZ);
		// A null loan or a null or empty list gives a data source with no rows. Otherwise each
		// Teilbereitstellung adds one row of date, amount and description, in that order to match
		// the field names above.
		if(darlehen != null && darlehen.getTeilbereitstellungen() != null && darlehen.getTeilbereitstellungen().size()>0) {
			for(Teilbereitstellung teilbereitstellung : darlehen.getTeilbereitstellungen()) {
				dataSource.add(teilbereitstellung.getDatum(), teilbereitstellung.getBetrag(), teilbereitstellung.getBeschreibung());
			}
		}		
		return dataSource;
	}
}
