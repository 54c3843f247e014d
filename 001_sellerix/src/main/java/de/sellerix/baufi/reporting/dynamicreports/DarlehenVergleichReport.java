/*
 * Lays out an A4 portrait loan-comparison report with DynamicReports: a title band with the
 * heading and a DarlehenVergleichComponent, then page header, footer and margin chosen by the
 * export target. The constructor stores its arguments, creates Templates from the configuration
 * and runs build(). Each later build() call assembles a fresh builder from the same fields.
 */
package de.sellerix.baufi.reporting.dynamicreports;

import static net.sf.dynamicreports.report.builder.DynamicReports.*;

import de.sellerix.baufi.reporting.model.DarlehenVergleichReportData;

import net.sf.dynamicreports.jasper.builder.JasperReportBuilder;
import net.sf.dynamicreports.report.builder.component.ComponentBuilder;
import net.sf.dynamicreports.report.constant.PageOrientation;
import net.sf.dynamicreports.report.constant.PageType;

public class DarlehenVergleichReport {

	private final DarlehenVergleichReportData data;

	private final Templates templates;
	private ExportTarget target;
	private ReportConfiguration reportConfiguration;

	/**
	 *
	 * @param data Object-Model
	 * @param reportConfiguration Report Configuration
	 * @param target PDF, Excel or PRINT
	 */
	public DarlehenVergleichReport(DarlehenVergleichReportData data,
			ReportConfiguration reportConfiguration, ExportTarget target) {
		this.data = data;
		this.target = target;
		this.reportConfiguration = reportConfiguration;
		templates = new Templates(reportConfiguration);
		build();
	}

	public JasperReportBuilder build() {
		
		JasperReportBuilder report = null;

		report = report().setPageFormat(PageType.A4, PageOrientation.PORTRAIT)
				.setColumnTitleStyle(templates.columnTitleStyle).title(
						cmp.horizontalList().add(getTitleComponent())
								.newRow().newRow() 
								.add(new DarlehenVergleichComponent(data, reportConfiguration, templates)).newRow()); 

		// PDF and PRINT repeat the heading as a page header from page two on, because the title
		// band already shows it on page one. Their footer is always added, with empty text when
		// printFooter is false.
		switch (target) {
		case PDF:
		case PRINT:
			report.pageHeader(getTitleComponent()
					.setPrintWhenExpression(exp.printNotInFirstPage()));

			// footer
			if (reportConfiguration.isPrintFooter()) {
				report.pageFooter(templates.createFooterComponent(reportConfiguration.getFooterText()));
			} else {
				report.pageFooter(templates.createFooterComponent(""));
			}
			break;
		case EXCEL:
			if (reportConfiguration.isPrintFooter()) {
				report.pageFooter(templates.createFooterComponent(reportConfiguration.getFooterText()));
			} else {
				// For EXCEL, turning the footer off also drops pagination, so the output is one
				// continuous page.
				report.ignorePagination();
			}
		}

		// Only PRINT replaces the page margin with templates.defaultPrintMargin.
		if (ExportTarget.PRINT.equals(target)) {
			report.setPageMargin(templates.defaultPrintMargin);
		}

		return report;
	}


	/**
	 * Called once for the title band and once for the page header, so each call gets its own
	 * component from Templates. With printHeader false, the component is still placed with empty
	 * text.
	 */
	private ComponentBuilder<?, ?> getTitleComponent() {
		return reportConfiguration.isPrintHeader() ? templates.createTitleComponent(reportConfiguration.getResourceBundle().getString("darlehenVergleichReport.title")) : templates.createTitleComponent("");
	}

}
