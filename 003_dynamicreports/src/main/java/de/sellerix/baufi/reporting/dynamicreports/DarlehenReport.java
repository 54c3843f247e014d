/*
 * Assembles the report for a single loan: a detail band holding the loan's data, contract changes
 * and special repayments, a spacer, then the loan's repayment plan up to the end of the
 * fixed-interest period. The constructor builds the Templates used for styles, title, footer and
 * margins. build then adapts the header, footer and pagination to the export target.
 */
package de.sellerix.baufi.reporting.dynamicreports;

import static net.sf.dynamicreports.report.builder.DynamicReports.*;

import de.sellerix.baufi.model.Darlehen;
import de.sellerix.baufi.rechner.EffektivzinsRechner;
import de.sellerix.baufi.rechner.Tilgungsrechner;

import net.sf.dynamicreports.jasper.builder.JasperReportBuilder;
import net.sf.dynamicreports.report.builder.component.ComponentBuilder;
import net.sf.dynamicreports.report.constant.PageOrientation;
import net.sf.dynamicreports.report.constant.PageType;
import net.sf.jasperreports.engine.JREmptyDataSource;

public class DarlehenReport {
	private Darlehen darlehen;
	private EffektivzinsRechner effektivzinsRechner;
	private Tilgungsrechner tilgungsrechner;
	private ExportTarget target;
	private ReportConfiguration configuration;
	private Templates templates;

	public DarlehenReport(Darlehen darlehen, ReportConfiguration configuration, ExportTarget target) {
		this.darlehen = darlehen;
		this.target = target;
		this.configuration = configuration;
		this.templates = new Templates(configuration);
	}

	public JasperReportBuilder build() {
		JasperReportBuilder report = null;
		Tilgungsrechner tilgungsrechner = new Tilgungsrechner(darlehen);

		// One empty record from JREmptyDataSource(1) makes the detail band, which carries all the
		// content, render exactly once.
		report = report()
				.setPageFormat(PageType.A4, PageOrientation.PORTRAIT)
				.setColumnTitleStyle(templates.columnTitleStyle)

				.detail(horizontalList().add(subreport(createDarlehenSubreport()))
						.newRow().add(horizontalGap(100))
						.newRow()
						.add(subreport(
								new TilgungsplanSubreport(tilgungsrechner.getTilgungsplanBisAblaufZinsbindung(),
										configuration, templates)
										.title("Tilgungsplan")
										.create()))
				).title(horizontalList().add(getTitleComponent()))

				.setDataSource(new JREmptyDataSource(1));

		switch (target) {
			case PDF:
			case PRINT:
				// The title band appears only on page one, so this header repeats the title from
				// page two onward.
				report.pageHeader(getTitleComponent().setPrintWhenExpression(exp.printNotInFirstPage()));
				if (configuration.isPrintFooter())
					report.pageFooter(templates.createFooterComponent(configuration.getFooterText()));
				else
					report.pageFooter(templates.createFooterComponent(""));
				break;
			case EXCEL:
				// For Excel, turning the footer off also drops pagination, so the output comes out
				// as one continuous page; with a footer, page breaks remain.
				if (configuration.isPrintFooter())
					report.pageFooter(templates.createFooterComponent(configuration.getFooterText()));
				else
					report.ignorePagination();
				break;
		}
		// PRINT has already gone through the PDF branch above and is the only target that also
		// gets the print margin.
		if (ExportTarget.PRINT.equals(target))
			report.setPageMargin(templates.defaultPrintMargin);
		return report;
	}

	private JasperReportBuilder createDarlehenSubreport()
	{
		JasperReportBuilder report = report();

		report.detail()
		;

		// Sections stack in call order: loan details titled by its description, contract changes,
		// a gap, special repayments, another gap; the one-record data source shows them once.
		report.detail().addDetail(cmp.subreport(new DarlehenSubreport(darlehen, configuration, templates)
						.title(darlehen.getDescription())
						.create()));
		report.detail()
				.addDetail(cmp.subreport(new VertragsAenderungenSubreport(darlehen, configuration, templates).create()));
		report.detail().addDetail(cmp.verticalGap(10));
		report.detail().addDetail(cmp.subreport(new SondertilgungenSubreport(darlehen, configuration, templates).create()));
		report.detail().addDetail(cmp.verticalGap(10));
		report.setDataSource(new JREmptyDataSource(1));

		return report;
	}

	private ComponentBuilder<?, ?> getTitleComponent() {

		// With the header off, a title component is still created, only with empty text, so
		// callers always get a component to place.
		if (configuration.isPrintHeader())
			return templates.createTitleComponent(
					(configuration.getResourceBundle()).getString("darlehenReport.title"));
		else
			return templates.createTitleComponent("");
	}


}
