/*
 * Builds a JasperReports report through DynamicReports for one Darlehen. The title band stacks the
 * title component, a section header with the loan description, a DarlehenComponent summary and a
 * section header for the schedule. Below it, a six-column table lists each Tilgungsrate of the
 * plan returned by getTilgungsplanBisAblaufZinsbindung. The page header, footer, pagination and
 * margins depend on the ExportTarget and on the ReportConfiguration flags. The constructor runs
 * build() once, and every call to build() creates a fresh Templates, fresh calculators and a new
 * report builder.
 */
package de.sellerix.baufi.reporting.dynamicreports;

import de.sellerix.baufi.model.Darlehen;
import de.sellerix.baufi.model.Tilgungsplan;
import de.sellerix.baufi.model.Tilgungsrate;
import de.sellerix.baufi.rechner.EffektivzinsRechner;
import de.sellerix.baufi.rechner.Tilgungsrechner;

import net.sf.dynamicreports.jasper.builder.JasperReportBuilder;
import net.sf.dynamicreports.report.builder.DynamicReports;
import net.sf.dynamicreports.report.builder.column.ColumnBuilder;
import net.sf.dynamicreports.report.builder.component.ComponentBuilder;
import net.sf.dynamicreports.report.constant.PageOrientation;
import net.sf.dynamicreports.report.constant.PageType;
import net.sf.dynamicreports.report.datasource.DRDataSource;
import net.sf.jasperreports.engine.JRDataSource;

public class DarlehenReport {
    private Darlehen darlehen;
    /**
     * Both calculators are replaced on every build() and handed to DarlehenComponent, so they
     * always belong to the current darlehen.
     */
    private EffektivzinsRechner effektivzinsRechner;
    private Tilgungsrechner tilgungsrechner;
    private ExportTarget target;
    private ReportConfiguration configuration;
    private Templates templates;

    public DarlehenReport(Darlehen darlehen, ReportConfiguration configuration, ExportTarget target) {
        this.darlehen = darlehen;
        this.target = target;
        this.configuration = configuration;
        // The builder returned here is not kept, so callers get a report by calling build()
        // themselves, which creates another one.
        build();
    }

    public JasperReportBuilder build() {
        // Templates must exist before the report is assembled, because getTitleComponent, the
        // section headers and the column value formatters all read from it.
        this.templates = new Templates(configuration);
        JasperReportBuilder report = null;
        effektivzinsRechner = new EffektivzinsRechner(darlehen);
        tilgungsrechner = new Tilgungsrechner(darlehen);

        // Each column's field name must match a name declared in createDataSource, and its type
        // must match the values added there (Date for faelligkeit, BigDecimal for the rest), or
        // filling the report fails; titles come from the resource bundle.
        report = DynamicReports.report().setPageFormat(PageType.A4,PageOrientation.PORTRAIT)
            .setColumnTitleStyle(templates.columnTitleStyle)
            .title(DynamicReports.cmp.horizontalList()
                .add(getTitleComponent()).newRow()
                .add(templates.createSectionHeader(darlehen.getDescription())).newRow()
                .add(new DarlehenComponent(darlehen, tilgungsrechner, effektivzinsRechner, configuration, templates)).newRow()
                .add(templates.createSectionHeader(configuration.getResourceBundle().getString("base.tilgungsplan")))
                .newRow())
            .columns(DynamicReports.col.column(configuration.getResourceBundle().getString("base.faelligkeit"), "faelligkeit", DynamicReports.type.dateType()).setValueFormatter(templates.getDateValueFormatter()),
                DynamicReports.col.column(configuration.getResourceBundle().getString("base.betrag"), "betrag", DynamicReports.type.bigDecimalType()).setValueFormatter(templates.getBigDecimalValueFormatter()),
                DynamicReports.col.column(configuration.getResourceBundle().getString("base.rate"), "rate", DynamicReports.type.bigDecimalType()).setValueFormatter(templates.getBigDecimalValueFormatter()),
                DynamicReports.col.column(configuration.getResourceBundle().getString("base.zins"), "zins", DynamicReports.type.bigDecimalType()).setValueFormatter(templates.getBigDecimalValueFormatter()),
                DynamicReports.col.column(configuration.getResourceBundle().getString("base.tilgung"), "tilgung", DynamicReports.type.bigDecimalType()).setValueFormatter(templates.getBigDecimalValueFormatter()),
                DynamicReports.col.column(configuration.getResourceBundle().getString("base.restschuld"), "restschuld", DynamicReports.type.bigDecimalType()).setValueFormatter(templates.getBigDecimalValueFormatter()))
                .highlightDetailEvenRows()
            .setDataSource(createDataSource());

        // PDF and PRINT share a branch: the title is repeated as a page header from page two on,
        // since page one already shows it in the title band. A footer is always set, with empty
        // text when footers are off. EXCEL gets a footer only when enabled, and otherwise drops
        // pagination so the sheet is one continuous page.
        switch (target) {
            case PDF:
            case PRINT: {
                report.pageHeader(getTitleComponent().setPrintWhenExpression(DynamicReports.exp.printNotInFirstPage()));
                if (configuration.isPrintFooter()) report.pageFooter(templates.createFooterComponent(configuration.getFooterText()));
                else report.pageFooter(templates.createFooterComponent(""));
                break;
            }
            case EXCEL: {
                if (configuration.isPrintFooter()) report.pageFooter(templates.createFooterComponent(configuration.getFooterText()));
                else report.ignorePagination();
                break;
            }
        }

        // Only PRINT gets the extra top and bottom margin of 35 from Templates.
        if (ExportTarget.PRINT.equals(target)) report.setPageMargin(templates.defaultPrintMargin);

        return report;
    }

    private JRDataSource createDataSource() {
        // The order of these names fixes the order of the values in each add call below.
        DRDataSource dataSource = new DRDataSource("faelligkeit", "betrag", "rate", "zins", "tilgung", "restschuld");

        // The rows come from a calculator separate from the tilgungsrechner field, so the table
        // does not depend on what DarlehenComponent does with that instance.
        Tilgungsrechner rechner = new Tilgungsrechner(darlehen);
        Tilgungsplan tilgungsplan = rechner.getTilgungsplanBisAblaufZinsbindung();
        for (Tilgungsrate rate : tilgungsplan.getTilgungsraten()) {
            // Each Tilgungsrate becomes one row, with getRest filling restschuld; an empty plan
            // leaves the table without rows.
            dataSource.add(rate.getFaelligkeit(), rate.getBetrag(),rate.getRate(), rate.getZins(), rate.getTilgung(), rate.getRest());
        }

        return dataSource;
    }

    private ComponentBuilder<?, ?> getTitleComponent() {
        // With the header switched off, the empty label makes Templates return only a 50-unit
        // vertical gap, so the space of the title is kept.
        if (configuration.isPrintHeader()) return templates.createTitleComponent(configuration.getResourceBundle().getString("darlehenReport.title"));
        else return templates.createTitleComponent("");
    }
}
