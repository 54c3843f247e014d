/*
 * Lays out a loan comparison as a grid built in the constructor: a label column, a column for the
 * lang loan and a column for the kurz loan. The first section compares the two initial loans row
 * by row. The second section lists the anschluss loan's figures in the third column only, with an
 * empty text cell keeping the middle column free. The final section puts residual debt and
 * interest cost for lang and for anschluss, taken from the comparison calculator, side by side.
 * Each section starts with a subHeading row, and the later two are separated by VERTICAL_GAP.
 */
package de.sellerix.baufi.reporting.dynamicreports;

import static net.sf.dynamicreports.report.builder.DynamicReports.*;

import de.sellerix.baufi.reporting.model.DarlehenVergleichReportData;

import net.sf.dynamicreports.report.builder.component.HorizontalListBuilder;

/**
 * Erzeugt Komponente für Darlehens-Vergleich im Format 3x
 */
class DarlehenVergleichComponent extends HorizontalListBuilder {

    private static final long serialVersionUID = 1L;
    /**
     * Public spacing in pixels passed to newRow before the second and third section headings.
     */
    public static final int VERTICAL_GAP = 20;

    /**
     * Every value is read eagerly during construction, so data must already provide the lang, kurz
     * and anschluss loans and the comparison calculator before this is built.
     */
    DarlehenVergleichComponent(final DarlehenVergleichReportData data, final ReportConfiguration reportConfiguration,
        final Templates templates) {
        // Heading rows contain a single cell, while data rows contain three, and cells line up by
        // position. That is why the column caption row begins with an empty cell and each
        // anschluss row inserts cmp.text("") as its second cell, pushing the anschluss value under
        // the kurz caption. Terms are concatenated with the "reporting.months" text without a
        // separator. The row labelled with the break-even key shows the anschluss loan's interest
        // rate. In the result section the second column holds the lang figures and the third the
        // anschluss figures, as returned by getRestschuldLang and getRestschuldAnschluss, and by
        // getZinsKostenLang and getZinsKostenAnschluss.
        add(
            cmp.text(reportConfiguration.getResourceBundle().getString("darlehenVergleich.initalDarlehen"))
                .setStyle(templates.subHeading))
            .newRow()
            .add(cmp.text("").setStyle(templates.rightStyle))
            .add(cmp.text(reportConfiguration.getResourceBundle().getString("base.langlaeufer"))
                .setStyle(templates.boldRightStyle))
            .add(cmp.text(reportConfiguration.getResourceBundle().getString("base.kurzlaeufer"))
                .setStyle(templates.boldRightStyle))
            .newRow()
            .add(cmp.text(reportConfiguration.getResourceBundle().getString("base.darlehensbetrag"))
                .setStyle(templates.boldRightStyle))
            .add(templates.amount(data.getLang().getBetrag()))
            .add(templates.amount(data.getKurz().getBetrag()))
            .newRow()
            .add(cmp.text(reportConfiguration.getResourceBundle().getString("base.darlehensrate"))
                .setStyle(templates.boldRightStyle))
            .add(templates.amount(data.getLang().getRate()))
            .add(templates.amount(data.getKurz().getRate()))
            .newRow()
            .add(cmp.text(reportConfiguration.getResourceBundle().getString("base.zinsfestschreibung"))
                .setStyle(templates.boldRightStyle))
            .add(cmp.text(
                data.getLang().getLaufzeit()
                    + reportConfiguration.getResourceBundle().getString("reporting.months"))
                .setStyle(templates.rightStyle))
            .add(
                cmp.text(
                    data.getKurz().getLaufzeit()
                        + reportConfiguration.getResourceBundle().getString("reporting.months"))
                    .setStyle(templates.rightStyle))
            .newRow()
            .add(cmp.text(reportConfiguration.getResourceBundle().getString("base.sollzins"))
                .setStyle(templates.boldRightStyle))
            .add(templates.percentage(data.getLang().getZins()))
            .add(templates.percentage(data.getKurz().getZins()))
            .newRow()
            .add(cmp.text(reportConfiguration.getResourceBundle().getString("base.anfangstilgung"))
                .setStyle(templates.boldRightStyle))
            .add(templates.percentage(data.getLang().getTilgung()))
            .add(templates.percentage(data.getKurz().getTilgung()))
            .newRow(VERTICAL_GAP)
            .add(cmp.text(reportConfiguration.getResourceBundle().getString("base.anschlussdarlehen"))
                .setStyle(templates.subHeading))
            .newRow()
            .add(
                cmp.text(
                    reportConfiguration.getResourceBundle().getString(
                        "darlehenVergleichReport.restschuld.darlehensbetrag")).setStyle(
                    templates.boldRightStyle))
            .add(cmp.text(""))
            .add(templates.amount(data.getAnschluss().getBetrag()))
            .newRow()
            .add(cmp.text(reportConfiguration.getResourceBundle().getString("base.darlehensrate"))
                .setStyle(templates.boldRightStyle))
            .add(cmp.text(""))
            .add(templates.amount(data.getAnschluss().getRate()))
            .newRow()
            .add(cmp.text(reportConfiguration.getResourceBundle().getString("base.zinsfestschreibung"))
                .setStyle(templates.boldRightStyle))
            .add(cmp.text(""))
            .add(
                cmp.text(
                    data.getAnschluss().getLaufzeit()
                        + reportConfiguration.getResourceBundle().getString("reporting.months"))
                    .setStyle(templates.rightStyle))
            .newRow()
            .add(
                cmp.text(
                    reportConfiguration.getResourceBundle().getString("darlehenVergleichReport.breakEvenZins"))
                    .setStyle(templates.boldRightStyle))
            .add(cmp.text(""))
            .add(templates.percentage(data.getAnschluss().getZins()))
            .newRow()
            .add(cmp.text(reportConfiguration.getResourceBundle().getString("base.anfangstilgung"))
                .setStyle(templates.boldRightStyle))
            .add(cmp.text(""))
            .add(templates.percentage(data.getAnschluss().getTilgung()))
            .newRow()
            .newRow(VERTICAL_GAP)
            .add(
                cmp.text(
                    reportConfiguration.getResourceBundle().getString("darlehenVergleichReport.ergebnisAmEnde"))
                    .setStyle(templates.subHeading))
            .newRow()
            .add(cmp.text(reportConfiguration.getResourceBundle().getString("base.restschuld"))
                .setStyle(templates.boldRightStyle))
            .add(templates.amount(data.getVergleichRechner().getRestschuldLang()))
            .add(templates.amount(data.getVergleichRechner().getRestschuldAnschluss()))
            .newRow()
            .add(cmp.text(reportConfiguration.getResourceBundle().getString("base.zinskosten"))
                .setStyle(templates.boldRightStyle))
            .add(templates.amount(data.getVergleichRechner().getZinsKostenLang()))
            .add(templates.amount(data.getVergleichRechner().getZinsKostenAnschluss()));

    }
}
