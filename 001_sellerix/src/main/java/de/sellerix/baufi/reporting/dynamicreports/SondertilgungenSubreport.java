/*
 * Builds the subreport that lists a loan's Sondertilgungen. It shows a small section header and a
 * date column and an amount column, with even rows highlighted. The constructor only stores the
 * loan, configuration and shared Templates. create() then assembles a new builder from report()
 * and fills it from createDataSource(), so the instance itself stays unconfigured. Header and
 * column labels come from the configuration's resource bundle.
 */
package de.sellerix.baufi.reporting.dynamicreports;

import static net.sf.dynamicreports.report.builder.DynamicReports.*;

import de.sellerix.baufi.model.Darlehen;
import de.sellerix.baufi.model.Sondertilgung;

import net.sf.dynamicreports.jasper.builder.JasperReportBuilder;
import net.sf.dynamicreports.report.datasource.DRDataSource;
import net.sf.jasperreports.engine.JRDataSource;

class SondertilgungenSubreport extends JasperReportBuilder { 


	private static final long serialVersionUID = 1L;

	/**
	 * These field names bind each column to the matching DRDataSource field, so both places must
	 * use the same constants.
	 */
	public static final String DATUM = "datum";
	
	public static final String BETRAG = "betrag";
	
	private final Templates templates;
	
	private final ReportConfiguration reportConfiguration;
	
	private Darlehen darlehen;
	
	SondertilgungenSubreport(Darlehen darlehen, ReportConfiguration reportConfiguration, Templates templates) {
		this.darlehen = darlehen;
		this.reportConfiguration = reportConfiguration;
		this.templates = templates;
	}

	public JasperReportBuilder create() {
		JasperReportBuilder report = report()
				.setColumnTitleStyle(templates.columnTitleStyle)
				.title(cmp.horizontalList()
						.add(templates.createSmallSectionHeader(reportConfiguration.getResourceBundle().getString("sondertilgungenEditor.title"))).newRow()
						)
						.columns(
								col.column(reportConfiguration.getResourceBundle().getString("sondertilgungenEditor.title.date"), DATUM, type.dateType()).setValueFormatter(templates.getDateValueFormatter()),
								col.column(reportConfiguration.getResourceBundle().getString("sondertilgungenEditor.title.amount"), BETRAG, type.bigDecimalType())
								)
								.highlightDetailEvenRows() 
								.setDataSource(createDataSource());
		return report;
	}
	
	private JRDataSource createDataSource() {
		DRDataSource dataSource = new DRDataSource(DATUM, BETRAG);
		// A null loan or a null or empty list leaves a data source with the two fields and no
		// rows. Otherwise each Sondertilgung becomes one row, in list order.
		if(darlehen != null && darlehen.getSondertilgungen() != null && darlehen.getSondertilgungen().size()>0) {
			for(Sondertilgung sondertilgung : darlehen.getSondertilgungen()) {
				dataSource.add(sondertilgung.getDatum(), sondertilgung.getBetrag());
			}
		}		
		return dataSource;
	}
}
