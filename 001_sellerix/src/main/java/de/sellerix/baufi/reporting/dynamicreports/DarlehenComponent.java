/*
 * Lays out one loan's key figures as a grid of six rows, built entirely in the constructor by
 * chaining add and newRow onto this horizontal list, so the finished instance is itself the
 * component a report embeds. Each row holds a bold label and a value taken from the Darlehen, a
 * gap, then a fixed-width label and a figure from the Tilgungsrechner or EffektivzinsRechner.
 * Label texts come from the configuration's resource bundle, and values are formatted through the
 * Templates helpers amount, percentage and date.
 */
package de.sellerix.baufi.reporting.dynamicreports;

import static net.sf.dynamicreports.report.builder.DynamicReports.*;

import de.sellerix.baufi.model.Darlehen;
import de.sellerix.baufi.rechner.EffektivzinsRechner;
import de.sellerix.baufi.rechner.Tilgungsrechner;

import net.sf.dynamicreports.report.builder.component.HorizontalListBuilder;

/**
 * Erzeugt Komponente für ein Darlehen.
 */
class DarlehenComponent extends HorizontalListBuilder {

    private static final long serialVersionUID = 1L;
    /**
     * Width of the horizontal gap that separates the left label/value pair from the right pair in
     * every row.
     */
    private static final int GAP = 30;
    /**
     * Fixed width for the right-hand labels only, so their value cells start at the same x
     * position in every row; the left-hand labels size to their text.
     */
    private final Integer THIRD_COLUMN_WIDTH = 220;

    /**
     * The calculators are passed in rather than built here, and their figures are printed beside
     * the loan's own values. Nothing checks that they were computed for the same Darlehen, so the
     * caller has to supply matching instances.
     */
    DarlehenComponent(final Darlehen darlehen, final Tilgungsrechner tilgungsrechner,
        final EffektivzinsRechner effektivzinsRechner, final ReportConfiguration reportConfiguration, final Templates templates) {
        // Cells fill left to right until newRow, so the order of add calls fixes the columns:
        // label, value, gap, right label, right value. The fourth row's right value is derived as
        // loan amount minus residual debt after the fixed-rate period, e.g. 200000 - 150000 =
        // 50000. In the fifth row the term is string-concatenated directly with the
        // "reporting.months" text, e.g. 120 plus the suffix, with no separator added here.
        add(cmp.text(reportConfiguration.getResourceBundle().getString("base.darlehensbetrag"))
            .setStyle(templates.boldRightStyle))
            .add(templates.amount(darlehen.getBetrag()))
            .add(cmp.horizontalGap(GAP))
            .add(cmp
                .text(reportConfiguration.getResourceBundle().getString("darlehenKennzahlen.lbl.residualDebt"))
                .setStyle(templates.boldRightStyle).setFixedWidth(THIRD_COLUMN_WIDTH))
            .add(templates.amount(tilgungsrechner.getRestschuldNachAblaufDerZinsbindung()))
            .newRow()
            .add(cmp.text(reportConfiguration.getResourceBundle().getString("base.sollzins"))
                .setStyle(templates.boldRightStyle))
            .add(templates.percentage(darlehen.getZins()))
            .add(cmp.horizontalGap(GAP))
            .add(cmp
                .text(reportConfiguration.getResourceBundle().getString("darlehenKennzahlen.lbl.fullRepayment"))
                .setStyle(templates.boldRightStyle).setFixedWidth(THIRD_COLUMN_WIDTH))
            .add(templates.date(tilgungsrechner.getDatumDerVollstaendigenRueckzahlung()))
            .newRow()
            .add(cmp.text(reportConfiguration.getResourceBundle().getString("base.tilgung"))
                .setStyle(templates.boldRightStyle))
            .add(templates.percentage(darlehen.getTilgung()))
            .add(cmp.horizontalGap(GAP))
            .add(cmp
                .text(
                    reportConfiguration.getResourceBundle().getString("darlehenKennzahlen.lbl.totalInterestCost"))
                .setStyle(templates.boldRightStyle).setFixedWidth(THIRD_COLUMN_WIDTH))
            .add(templates.amount(tilgungsrechner.getZinskostenBisLaufzeitEnde()))
            .newRow()
            .add(cmp.text(reportConfiguration.getResourceBundle().getString("base.rate"))
                .setStyle(templates.boldRightStyle))
            .add(templates.amount(darlehen.getRate()))
            .add(cmp.horizontalGap(GAP))
            .add(cmp
                .text(reportConfiguration.getResourceBundle().getString(
                    "darlehenKennzahlen.lbl.entirePrincipalPayment"))
                .setStyle(templates.boldRightStyle).setFixedWidth(THIRD_COLUMN_WIDTH))
            .add(templates.amount(darlehen.getBetrag().subtract(
                tilgungsrechner.getRestschuldNachAblaufDerZinsbindung())))
            .newRow()
            .add(cmp.text(reportConfiguration.getResourceBundle().getString("base.zinsfestschreibung"))
                .setStyle(templates.boldRightStyle))
            .add(cmp.text(
                darlehen.getLaufzeit() + reportConfiguration.getResourceBundle().getString("reporting.months"))
                .setStyle(templates.rightStyle))
            .add(cmp.horizontalGap(GAP))
            .add(
                cmp.text(
                    reportConfiguration.getResourceBundle().getString("darlehenAuswertung.dateOfFollowUpFinancing"))
                    .setStyle(templates.boldRightStyle).setFixedWidth(THIRD_COLUMN_WIDTH))
            .add(templates.date(tilgungsrechner.getDatumLetzteRate()))
            .newRow()
            .add(cmp.text(reportConfiguration.getResourceBundle().getString("base.startdatum"))
                .setStyle(templates.boldRightStyle))
            .add(templates.date(darlehen.getDatumAuszahlung()))
            .add(cmp.horizontalGap(GAP))
            .add(cmp
                .text(reportConfiguration.getResourceBundle().getString("darlehenAuswertung.effectiveInterest"))
                .setStyle(templates.boldRightStyle).setFixedWidth(THIRD_COLUMN_WIDTH))
            .add(templates.percentage(effektivzinsRechner.getEffektivZins()));
    }
}
