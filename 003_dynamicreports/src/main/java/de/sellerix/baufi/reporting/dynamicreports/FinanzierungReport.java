/*
 * Builds one report for a whole financing. For each loan it lists the details, contract changes
 * and special repayments, and below them it shows a single repayment plan that merges every loan's
 * plan up to the end of its fixed-interest period. createDarlehenListeSubreport fills the loan
 * list and, as a side effect, accumulates consolidatedTilgungsplan, which build then hands to the
 * plan subreport. The header, footer, pagination and margins are chosen by export target, and main
 * previews the default financing.
 */
package de.sellerix.baufi.reporting.dynamicreports;

import static net.sf.dynamicreports.report.builder.DynamicReports.*;

import de.sellerix.baufi.Finanzierung;
import de.sellerix.baufi.model.Darlehen;
import de.sellerix.baufi.model.FinanzierungFactory;
import de.sellerix.baufi.model.Tilgungsplan;
import de.sellerix.baufi.rechner.Tilgungsrechner;

import net.sf.dynamicreports.jasper.builder.JasperReportBuilder;
import net.sf.dynamicreports.report.builder.component.ComponentBuilder;
import net.sf.dynamicreports.report.constant.PageOrientation;
import net.sf.dynamicreports.report.constant.PageType;
import net.sf.dynamicreports.report.exception.DRException;
import net.sf.jasperreports.engine.JREmptyDataSource;

public class FinanzierungReport {

	private final Templates templates;
	private Finanzierung finanzierung;
	private ExportTarget target;

	private Tilgungsplan consolidatedTilgungsplan;
	private ReportConfiguration reportConfiguration;

	public FinanzierungReport(Finanzierung finanzierung, ReportConfiguration reportConfiguration, ExportTarget target) {
		this.finanzierung = finanzierung;
		this.target = target;
		this.reportConfiguration = reportConfiguration;
		this.templates = new Templates(reportConfiguration);
		this.consolidatedTilgungsplan = null;
	}

	/**
	 * Call this only once per instance. consolidatedTilgungsplan is reset only in the constructor,
	 * so a second call would merge every loan's plan into the previous total again.
	 */
	public JasperReportBuilder build() {
		// The plan subreport's title is always looked up in the resource bundle, even when
		// printHeader is false, so a bundle must be set for build to get past this point.
		JasperReportBuilder report = null;

		// Java evaluates the arguments left to right, so the list subreport is created before
		// consolidatedTilgungsplan is read. Moving the plan ahead of it would pass null.
		report = report();
		// the list subreport is built first, it fills consolidatedTilgungsplan for the plan below
		report.setPageFormat(PageType.A4, PageOrientation.PORTRAIT)
				.setColumnTitleStyle(templates.columnTitleStyle)

				.detail(horizontalList().add(subreport(createDarlehenListeSubreport()))
						.newRow().add(horizontalGap(100))
						.newRow().add(subreport(
								new TilgungsplanSubreport(consolidatedTilgungsplan, reportConfiguration, templates)
										.title(reportConfiguration.getResourceBundle().getString(
												"tiltungsplanSubreport.title")).create()))
				).title(horizontalList().add(getTitleComponent()))
				.setDataSource(new JREmptyDataSource(1));
		;

		switch (target) {
		case PDF:
		case PRINT:
			// Repeats the title in the page header from page two on, since the title band covers
			// page one.
			report.pageHeader(getTitleComponent().setPrintWhenExpression(exp.printNotInFirstPage()));
			if (reportConfiguration.isPrintFooter())
				report.pageFooter(templates.createFooterComponent(reportConfiguration.getFooterText()));
			else
				report.pageFooter(templates.createFooterComponent(""));
			break;
		// For Excel without a footer, pagination is dropped and the output becomes one continuous
		// page.
		case EXCEL:
			if (reportConfiguration.isPrintFooter())
				report.pageFooter(templates.createFooterComponent(reportConfiguration.getFooterText()));
			else
				report.ignorePagination();
			break;
		}
		if (ExportTarget.PRINT.equals(target))
			report.setPageMargin(templates.defaultPrintMargin);

		return report;
	}

	private ComponentBuilder<?, ?> getTitleComponent() {
		if (reportConfiguration.isPrintHeader())
			return templates.createTitleComponent(reportConfiguration.getResourceBundle().getString(
					"finanzierungReport.title"));
		else
			return templates.createTitleComponent("");
	}

	/**
	 * The first argument, compared in lower case, selects "excel" or "print"; anything else, or no
	 * argument, keeps PDF. With the header off and an empty footer text, the title and footer show
	 * no text. show() opens the built report in the DynamicReports viewer, and a DRException is
	 * only printed.
	 */
	static public void main(String[] args) {
		FinanzierungReport finanzierungReport;
		ExportTarget target = ExportTarget.PDF;
		ReportConfiguration reportConfiguration;

		reportConfiguration = new ReportConfiguration();
		reportConfiguration.setPrintHeader(false);
		reportConfiguration.setFooterText("");

		if (args.length > 0) {
			if ("excel".equals(args[0].toLowerCase()))
				target = ExportTarget.EXCEL;
			if ("print".equals(args[0].toLowerCase()))
				target = ExportTarget.PRINT;
		}

		try {
			Finanzierung finanzierung = FinanzierungFactory.getDefault();
			finanzierungReport = new FinanzierungReport(finanzierung, reportConfiguration, target);
			finanzierungReport.build().show();
		} catch (DRException e) {
			e.printStackTrace();
		}

	}

	/**
	 * For loans A, B and C, the plan becomes A, then A.consolidate(B), then that
	 * result.consolidate(C); an empty loan list leaves consolidatedTilgungsplan null for the plan
	 * subreport in build. Each loan adds five detail entries: details titled by its description,
	 * contract changes, a gap of 10, special repayments, and another gap.
	 */
	private JasperReportBuilder createDarlehenListeSubreport() {
		JasperReportBuilder report = report();

		for (Darlehen darlehen : finanzierung.getDarlehensListe()) {
			Tilgungsrechner tilgungsrechner = new Tilgungsrechner(darlehen);
			// merge the plans of all loans into one
			if (consolidatedTilgungsplan == null)
				consolidatedTilgungsplan = tilgungsrechner.getTilgungsplanBisAblaufZinsbindung();
			else
				consolidatedTilgungsplan = consolidatedTilgungsplan.consolidate(tilgungsrechner
						.getTilgungsplanBisAblaufZinsbindung());

			report.detail()
					.addDetail(
							cmp.subreport(new DarlehenSubreport(darlehen, this.reportConfiguration, templates)
									.title(darlehen.getDescription()).create()));
			report.detail().addDetail(
					cmp.subreport(new VertragsAenderungenSubreport(darlehen, this.reportConfiguration, templates)
							.create()));
			report.detail().addDetail(cmp.verticalGap(10));
			report.detail().addDetail(
					cmp.subreport(new SondertilgungenSubreport(darlehen, this.reportConfiguration, templates)
							.create()));
			report.detail().addDetail(cmp.verticalGap(10));
		}

		// One empty record makes the stacked detail entries print once.
		report.setDataSource(new JREmptyDataSource(1));
		return report;
	}
}
