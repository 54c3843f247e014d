/*
 * Builds one report for a whole Finanzierung. An empty data source with a single record prints the
 * detail band once. That band holds a subreport with one DarlehenSubreport per loan, then a gap,
 * then a TilgungsplanSubreport over all loans' plans merged through consolidate. Building the loan
 * list fills the merged plan as a side effect, so that step must run before the schedule subreport
 * reads it. Header, footer and margin handling per ExportTarget follow the same rules as the
 * single-loan report, and main shows a sample Finanzierung in the DynamicReports viewer.
 */
package de.sellerix.baufi.reporting.dynamicreports;

import de.sellerix.baufi.Finanzierung;
import de.sellerix.baufi.model.Darlehen;
import de.sellerix.baufi.model.FinanzierungFactory;
import de.sellerix.baufi.model.Tilgungsplan;
import de.sellerix.baufi.rechner.Tilgungsrechner;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.ResourceBundle;

import net.sf.dynamicreports.jasper.builder.JasperReportBuilder;
import net.sf.dynamicreports.report.builder.DynamicReports;
import net.sf.dynamicreports.report.builder.component.ComponentBuilder;
import net.sf.dynamicreports.report.constant.PageOrientation;
import net.sf.dynamicreports.report.constant.PageType;
import net.sf.dynamicreports.report.exception.DRException;
import net.sf.jasperreports.engine.JREmptyDataSource;

/**
 * Creates a PDF, XLS or printable document representing a {@link Finanzierung}.
 */
public class FinanzierungReport {
    /**
     * Created once in the constructor and shared by the main report and every subreport, so all
     * parts use the same style builders and formats.
     */
    private final Templates templates;
    private Finanzierung finanzierung;
    private ExportTarget target;
    /**
     * Holds null until createDarlehenListeSubreport runs inside build(); it stays null when the
     * loan list is empty.
     */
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
     * The merged plan is started afresh on each call, so every call merges each loan's plan once.
     */
    public JasperReportBuilder build() {
        JasperReportBuilder report = null;

        // Java evaluates the chained add calls left to right, so createDarlehenListeSubreport
        // fills consolidatedTilgungsplan before the TilgungsplanSubreport constructor reads it.
        // Swapping them would pass the previous value, which is null on the first build. One empty
        // record makes the detail band print once.
        report = DynamicReports.report()
                .setPageFormat(PageType.A4,PageOrientation.PORTRAIT)
                .setColumnTitleStyle(templates.columnTitleStyle)
                .detail(
                        DynamicReports.cmp.horizontalList()
                                .add(DynamicReports.cmp.subreport(createDarlehenListeSubreport())).newRow()
                                .add(DynamicReports.cmp.horizontalGap(100)).newRow()
                                .add(DynamicReports.cmp.subreport(new TilgungsplanSubreport(this.consolidatedTilgungsplan, reportConfiguration, templates).title(reportConfiguration.getResourceBundle().getString("tiltungsplanSubreport.title")).create()))
                )
                .title(DynamicReports.cmp.horizontalList().add(getTitleComponent()))
                .setDataSource(new JREmptyDataSource(1));

        // PDF and PRINT repeat the title as a page header after page one and always set a footer,
        // blank when footers are off; EXCEL shows a footer only when enabled and otherwise ignores
        // pagination.
        switch (target) {
            case PDF:
            case PRINT: {
                report.pageHeader(getTitleComponent().setPrintWhenExpression(DynamicReports.exp.printNotInFirstPage()));
                if (reportConfiguration.isPrintFooter()) report.pageFooter(templates.createFooterComponent(reportConfiguration.getFooterText()));
                else report.pageFooter(templates.createFooterComponent(""));
                break;
            }
            case EXCEL: {
                if (reportConfiguration.isPrintFooter()) report.pageFooter(templates.createFooterComponent(reportConfiguration.getFooterText()));
                else report.ignorePagination();
                break;
            }
        }

        if (ExportTarget.PRINT.equals(target)) report.setPageMargin(templates.defaultPrintMargin);

        return report;
    }

    private ComponentBuilder<?, ?> getTitleComponent() {
        if (reportConfiguration.isPrintHeader()) {
            return templates.createTitleComponent(reportConfiguration.getResourceBundle().getString("finanzierungReport.title"));
        } else return templates.createTitleComponent("");
    }

    private JasperReportBuilder createDarlehenListeSubreport() {
        JasperReportBuilder report = DynamicReports.report();
        this.consolidatedTilgungsplan = null;
        for (Darlehen darlehen : finanzierung.getDarlehensListe()) {
            Tilgungsrechner tilgungsrechner = new Tilgungsrechner(darlehen);
            // The first loan's plan is the starting value, and each further plan is merged into
            // the running result; for three loans this gives plan1 consolidated with plan2, and
            // that result consolidated with plan3.
            if (this.consolidatedTilgungsplan == null) this.consolidatedTilgungsplan = tilgungsrechner.getTilgungsplanBisAblaufZinsbindung();
            else this.consolidatedTilgungsplan = this.consolidatedTilgungsplan.consolidate(tilgungsrechner.getTilgungsplanBisAblaufZinsbindung());

            // Each loan adds its own DarlehenSubreport, titled with the loan description, to this
            // subreport's detail band in list order.
            report
                    .detail()
                    .addDetail(DynamicReports.cmp.subreport(new DarlehenSubreport(darlehen, reportConfiguration, templates).title(darlehen.getDescription()).create()));
        }
        // A single empty record is enough to print the detail band, with all the loan subreports,
        // once.
        report.setDataSource(new JREmptyDataSource(1));
        return report;
    }

    /**
     * Runs a demo report for FinanzierungFactory.getDefault(), with the header off, an empty
     * footer and default-locale number and date formats.
     */
    public static void main(String[] args) {
        ExportTarget target = ExportTarget.PDF;
        ReportConfiguration reportConfiguration = new ReportConfiguration();
        reportConfiguration.setPrintHeader(false);
        reportConfiguration.setFooterText("");
        // The reports read the bundle and the formats without null checks.
        reportConfiguration.setResourceBundle(ResourceBundle.getBundle("Bundle"));
        reportConfiguration.setAmountFormat(NumberFormat.getNumberInstance());
        reportConfiguration.setDateFormat(DateFormat.getDateInstance());

        // The first argument is compared in lower case, so "Excel" or "PRINT" also select a
        // target; any other value keeps PDF.
        if (args.length > 0) {
            if ("excel".equals(args[0].toLowerCase())) target = ExportTarget.EXCEL;
            if ("print".equals(args[0].toLowerCase())) target = ExportTarget.PRINT;
        }

        try {
            Finanzierung finanzierung = FinanzierungFactory.getDefault();
            // show() renders the report and opens it in the DynamicReports viewer; a DRException
            // from building or filling is only printed.
            new FinanzierungReport(finanzierung, reportConfiguration, target).build().show();
        } catch (DRException e) {
            e.printStackTrace();
        }
    }

}
