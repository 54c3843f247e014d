/*
 * Assembles the complete report for one loan and returns the unfilled JasperReportBuilder for the
 * caller to export. The detail band stacks a nested subreport (loan figures, contract changes,
 * partial disbursements, special repayments) above an amortization schedule that runs to the end
 * of the fixed-rate period. The title band always appears, while page header, footer, margin and
 * pagination are chosen per ExportTarget together with the configuration's header and footer
 * flags. Each builder receives a one-record empty data source so its detail band prints exactly
 * once.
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

/**
 * Report über ein Darlehen.
 * Mögliche Ausgabeziele:
 * <ul>
 *  <li>Drucker</li>
 * <li>PDF</li>
 * <li>Excel</li>
 * </ul>
 *
 */
public class DarlehenReport {

    private Darlehen darlehen;

    private EffektivzinsRechner effektivzinsRechner;

    private Tilgungsrechner tilgungsrechner;

    private ExportTarget target;

    private ReportConfiguration configuration;

    private Templates templates;

    public DarlehenReport(final Darlehen darlehen, final ReportConfiguration configuration, final ExportTarget target) {
        this.darlehen = darlehen;
        this.target = target;
        this.configuration = configuration;
        // One Templates instance is created from the configuration and handed to every subreport,
        // so all parts share the same styles.
        this.templates = new Templates(configuration);

    }

    public JasperReportBuilder build() {
        JasperReportBuilder report = null;

        // A fresh calculator is built on each build() call and only feeds the schedule subreport;
        // DarlehenSubreport constructs its own calculators from the same loan.
        final Tilgungsrechner tilgungsrechner = new Tilgungsrechner(darlehen);
        report = report()
            .setPageFormat(PageType.A4, PageOrientation.PORTRAIT)
            .setColumnTitleStyle(templates.columnTitleStyle)
            .detail(
                cmp.horizontalList()
                    .add(cmp.subreport(createDarlehenSubreport()))
                    .newRow()
                    .add(cmp.horizontalGap(100))
                    .newRow()
                    .add(cmp.subreport(new TilgungsplanSubreport(tilgungsrechner.getTilgungsplanBisAblaufZinsbindung(),
                    		configuration, templates).title("Tilgungsplan").create())))
            .title(cmp.horizontalList()
            		.add(getTitleComponent()));

        // One empty record makes the detail band render exactly once; with zero records the detail
        // content would not appear.
        report.setDataSource(new JREmptyDataSource(1));

        // PDF and PRINT always get a footer, with blank text when footers are switched off. EXCEL
        // gets a footer only when enabled and otherwise drops pagination. Any other target keeps
        // neither header nor footer.
        switch (target) {
        case PDF:
        case PRINT:
            // The title band already shows the title on page one, so the repeated page header is
            // suppressed there.
            report.pageHeader(getTitleComponent().setPrintWhenExpression(exp.printNotInFirstPage()));
            if (configuration.isPrintFooter()) {
                report.pageFooter(templates.createFooterComponent(configuration.getFooterText()));
            } else {
                report.pageFooter(templates.createFooterComponent(""));
            }
            break;
        case EXCEL:
            if (configuration.isPrintFooter()) {
                report.pageFooter(templates.createFooterComponent(configuration.getFooterText()));
            } else {
            	report.ignorePagination();
            }
            break;
        default:
            break;
        }

        // Only PRINT uses the template's print margin; PDF keeps the report's default margin.
        if (ExportTarget.PRINT.equals(target)) {
            report.setPageMargin(templates.defaultPrintMargin);
        }

        return report;
    }

    /**
     * Each addDetail appends its own detail band in call order: the loan figures titled with the
     * loan description, contract changes, partial disbursements, a 10-pixel gap, special
     * repayments, and a closing 10-pixel gap.
     */
    private JasperReportBuilder createDarlehenSubreport() {
        final JasperReportBuilder report = report();
        report.detail()
        	.addDetail(
                cmp.subreport(new DarlehenSubreport(darlehen, configuration, templates)
                        .title(darlehen.getDescription()).create()));

        report.detail()
    		.addDetail(
                cmp.subreport(new VertragsAenderungenSubreport(darlehen, configuration, templates).create()));
        report.detail()
        	.addDetail(
        		cmp.subreport(new TeilbereitstellungenSubreport(darlehen, configuration, templates).create()));

        report.detail()
    		.addDetail(cmp.verticalGap(10));

        report.detail()
    		.addDetail(
                cmp.subreport(new SondertilgungenSubreport(darlehen, configuration, templates).create()));
        report.detail()
    		.addDetail(cmp.verticalGap(10));

        report.setDataSource(new JREmptyDataSource(1));

        return report;
    }

    /**
     * When the header is disabled, an empty-text title built from the same template is returned
     * instead of nothing.
     */
    private ComponentBuilder<?, ?> getTitleComponent() {
        if (configuration.isPrintHeader()) {
            return templates.createTitleComponent(configuration.getResourceBundle().getString(
                "darlehenReport.title"));
        } else {
            return templates.createTitleComponent("");
        }
    }

}
