package de.sellerix.baufi.reporting.dynamicreports;

import static net.sf.dynamicreports.report.builder.DynamicReports.*;

import de.sellerix.baufi.Finanzierung;
import de.sellerix.baufi.model.Darlehen;
import de.sellerix.baufi.model.FinanzierungFactory;
import de.sellerix.baufi.model.Tilgungsplan;
import de.sellerix.baufi.rechner.Tilgungsrechner;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.ResourceBundle;

import net.sf.dynamicreports.jasper.builder.JasperReportBuilder;
import net.sf.dynamicreports.report.builder.component.ComponentBuilder;
import net.sf.dynamicreports.report.constant.PageOrientation;
import net.sf.dynamicreports.report.constant.PageType;
import net.sf.dynamicreports.report.exception.DRException;
import net.sf.jasperreports.engine.JREmptyDataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Main Entrypoint for the Finanzierung Print
 *
 */
public class FinanzierungReport {

	private static Log log = LogFactory.getLog(FinanzierungReport.class);

	private final Templates templates;

	private Finanzierung finanzierung;

	private ExportTarget target;

	private Tilgungsplan consolidatedTilgungsplan;

	private ReportConfiguration reportConfiguration;


	/**
	 *
	 * @param finanzierung Object-Model
	 * @param reportConfiguration Report Configuration
	 * @param target PDF, Excel or PRINT
	 */
	public FinanzierungReport(Finanzierung finanzierung, ReportConfiguration reportConfiguration, ExportTarget target) {
		log.debug("FinanzierungReport constructor");

		this.finanzierung = finanzierung;

		this.target = target;

		this.reportConfiguration = reportConfiguration;
		templates = new Templates(reportConfiguration);

		// reserved. for consolidation of darlehen tilgungsplan
		consolidatedTilgungsplan = null;
	}

	/**
	 * Java evaluates arguments left to right, so createDarlehenListeSubreport() fills
	 * consolidatedTilgungsplan before TilgungsplanSubreport receives it. It starts the plan afresh,
	 * so each call to build() consolidates the loans once.
	 */
	public JasperReportBuilder build() {
		log.debug("in build(): creating report");

		// The single empty record from JREmptyDataSource(1) makes the detail band, holding both
		// subreports, print exactly once.
		JasperReportBuilder report = null;

		// the Darlehen list subreport is created first, it fills consolidatedTilgungsplan
		report =
				report().setPageFormat(PageType.A4, PageOrientation.PORTRAIT)
				.setColumnTitleStyle(templates.columnTitleStyle)
				.detail(
						cmp.horizontalList()
						.add(cmp.subreport(createDarlehenListeSubreport())).newRow()
						.add(cmp.horizontalGap(100)).newRow()
						.add(cmp.subreport(
								new TilgungsplanSubreport(consolidatedTilgungsplan, reportConfiguration, templates)
								.title(reportConfiguration.getResourceBundle().getString("tiltungsplanSubreport.title"))
								.create())))

								.title(
										cmp.horizontalList()
										.add(getTitleComponent())
										)
										.setDataSource( new JREmptyDataSource(1));

		switch (target) {
		case PDF:
		case PRINT:
			log.debug("PDF and PRINT specifics");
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
			log.debug("Excel specifics");
			if (reportConfiguration.isPrintFooter()) {
				report.pageFooter(templates.createFooterComponent(reportConfiguration.getFooterText()));
			} else {
				// For Excel without a footer, the output is one continuous page.
				report.ignorePagination();
			}
			break;
		default:
			break;

		}

		if (ExportTarget.PRINT.equals(target)) {
			report.setPageMargin(templates.defaultPrintMargin);
		}

		return report;
	}


	private ComponentBuilder<?, ?> getTitleComponent() {
		return reportConfiguration.isPrintHeader() ? templates.createTitleComponent(reportConfiguration.getResourceBundle().getString("finanzierungReport.title")) : templates.createTitleComponent("");
	}


	/**
	 * Has a side effect: it folds every Darlehen's Tilgungsplan up to the end of its Zinsbindung
	 * into consolidatedTilgungsplan. With an empty Darlehen list, the plan stays null. Each
	 * Darlehen adds its own subreport, then Vertragsänderungen, Teilbereitstellungen, a gap,
	 * Sondertilgungen and another gap.
	 */
	private JasperReportBuilder createDarlehenListeSubreport() {
		JasperReportBuilder report = report();
		consolidatedTilgungsplan = null;
		for (Darlehen darlehen : finanzierung.getDarlehensListe()) {


			// Consolidate Tilgungsplan
			Tilgungsrechner tilgungsrechner = new Tilgungsrechner(darlehen);
			// The first plan starts the accumulation. Later plans are merged through
			// consolidate(), whose result replaces the field.
			if (consolidatedTilgungsplan == null) {
				consolidatedTilgungsplan = tilgungsrechner.getTilgungsplanBisAblaufZinsbindung();
			} else {
				consolidatedTilgungsplan = consolidatedTilgungsplan
											.consolidate(
													tilgungsrechner.getTilgungsplanBisAblaufZinsbindung());
			}


			report.detail()
			.addDetail(cmp.subreport(new DarlehenSubreport(darlehen, reportConfiguration, templates)
			.title(darlehen.getDescription()).create()));

			report.detail()
			.addDetail(cmp.subreport(new VertragsAenderungenSubreport(darlehen, reportConfiguration, templates)
			.create()));

			report.detail()
			.addDetail(cmp.subreport(new TeilbereitstellungenSubreport(darlehen, reportConfiguration, templates)
			.create()));

			report.detail()
			.addDetail(cmp.verticalGap(10));
			report.detail()
			.addDetail(cmp.subreport(new SondertilgungenSubreport(darlehen, reportConfiguration, templates).create()));

			report.detail()
			.addDetail(cmp.verticalGap(10));



		}
		// One empty record, so the detail components added above print once.
		report.setDataSource(new JREmptyDataSource(1));

		return report;

	}

	/**
	 * main for testing purpose. Shows the report for the default Finanzierung.
	 *
	 * @param args optional "excel" or "print" as export target, PDF otherwise
	 */
	public static void main(String[] args) {
		ExportTarget target = ExportTarget.PDF;

		ReportConfiguration reportConfiguration = new ReportConfiguration();
		reportConfiguration.setPrintHeader(false);
		reportConfiguration.setFooterText("");
		// The reports read the bundle, the formats and the timestamp without null checks.
		reportConfiguration.setResourceBundle(ResourceBundle.getBundle("Bundle"));
		reportConfiguration.setAmountFormat(NumberFormat.getNumberInstance());
		reportConfiguration.setDateFormat(DateFormat.getDateInstance());
		reportConfiguration.setTimestamp(new Date());

		if (args.length > 0) {
			// Only the first argument counts, compared case-insensitively. Any other value keeps
			// PDF.
			if ("excel".equals(args[0].toLowerCase())) {
				target = ExportTarget.EXCEL;
			}
			if ("print".equals(args[0].toLowerCase())) {
				target = ExportTarget.PRINT;
			}
		}

		try {
			Finanzierung finanzierung = FinanzierungFactory.getDefault();


			// show() opens the report in the JasperReports viewer. DRException covers both
			// building and showing.
			new FinanzierungReport(finanzierung, reportConfiguration, target).build().show();
			
			
		} catch (DRException e) {
			e.printStackTrace();
		}

	}

}
