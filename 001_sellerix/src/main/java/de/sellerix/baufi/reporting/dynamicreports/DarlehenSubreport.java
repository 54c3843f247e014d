/*
 * Wraps DarlehenComponent in a one-record subreport headed by a section title. The title must be
 * set through title() before create(), because create reads the fields at the moment it is called
 * and builds a new report each time. The class extends JasperReportBuilder, but callers use the
 * separate builder that create returns rather than the instance itself.
 */
package de.sellerix.baufi.reporting.dynamicreports;

import static net.sf.dynamicreports.report.builder.DynamicReports.*;

import de.sellerix.baufi.model.Darlehen;
import de.sellerix.baufi.rechner.EffektivzinsRechner;
import de.sellerix.baufi.rechner.Tilgungsrechner;

import net.sf.dynamicreports.jasper.builder.JasperReportBuilder;
import net.sf.jasperreports.engine.JREmptyDataSource;

/**
 * Erzeugt Subreport für ein Darlehen.
 */
class DarlehenSubreport extends JasperReportBuilder {

    private static final long serialVersionUID = 1L;

    private final ReportConfiguration reportConfiguration;

    private Tilgungsrechner tilgungsrechner;

    private EffektivzinsRechner effektivzinsRechner;

    private Darlehen darlehen;

    private String title;

    private Templates templates;

    /**
     * Convenience constructor that derives both the Tilgungsrechner and the EffektivzinsRechner
     * from the given loan.
     */
    DarlehenSubreport(final Darlehen darlehen, final ReportConfiguration reportConfiguration, final Templates templates) {
        this(darlehen, new Tilgungsrechner(darlehen), new EffektivzinsRechner(darlehen), reportConfiguration, templates);
    }

    DarlehenSubreport(final Darlehen darlehen, final Tilgungsrechner tilgungsrechner,
        final EffektivzinsRechner effektivzinsRechner, final ReportConfiguration reportConfiguration, Templates templates) {
    	
        this.darlehen = darlehen;
        this.tilgungsrechner = tilgungsrechner;
        this.effektivzinsRechner = effektivzinsRechner;
        this.reportConfiguration = reportConfiguration;
        this.templates = templates;
    }

    /**
     * Returns this so the call can be chained before create(); if it is never called, title stays
     * null and null is passed to createSectionHeader.
     */
    public DarlehenSubreport title(final String title) {
        this.title = title;
        return this;
    }

    public JasperReportBuilder create() {
        JasperReportBuilder report = report();

        // The first row holds only the section header and the second only the loan component, so
        // the header sits above the grid rather than beside it.
        report.detail(
            cmp.horizontalList()
                .add(templates.createSectionHeader(title))
                .newRow()
                .add(new DarlehenComponent(darlehen, tilgungsrechner, effektivzinsRechner, reportConfiguration, templates))
                .newRow());
        // A one-record empty data source makes the detail band print once per subreport.
        report.setDataSource(new JREmptyDataSource(1));
        return report;
    }
}
