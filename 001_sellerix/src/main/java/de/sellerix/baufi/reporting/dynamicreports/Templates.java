/*
 * Builds the shared DynamicReports styles and layout pieces for reports, taking the header icon,
 * number and date formats, filename and timestamp from one ReportConfiguration. The constructor
 * builds a tree of style builders from a single root style, plus a fixed header logo, a page
 * footer and print margins, and exposes them as fields for callers to apply. The create and
 * formatting methods build new components on each call and read the configuration at that moment.
 * Amounts, percentages and dates pass through the configured formats and come back as
 * right-aligned single-text lists.
 */
package de.sellerix.baufi.reporting.dynamicreports;

import static net.sf.dynamicreports.report.builder.DynamicReports.*;

import java.awt.Color;
import java.math.BigDecimal;
import java.util.Date;

import net.sf.dynamicreports.report.base.expression.AbstractValueFormatter;
import net.sf.dynamicreports.report.builder.MarginBuilder;
import net.sf.dynamicreports.report.builder.component.ComponentBuilder;
import net.sf.dynamicreports.report.builder.component.HorizontalListBuilder;
import net.sf.dynamicreports.report.builder.style.StyleBuilder;
import net.sf.dynamicreports.report.constant.HorizontalAlignment;
import net.sf.dynamicreports.report.constant.LineStyle;
import net.sf.dynamicreports.report.constant.VerticalAlignment;
import net.sf.dynamicreports.report.definition.ReportParameters;
import net.sf.dynamicreports.report.definition.expression.DRIValueFormatter;

/**
 * This class contains a collection of standard styles and report components that use the header icon
 * and the formats of the ReportConfiguration.
 */
public class Templates {

    /**
     * Public builders that callers attach to their own components; each one is built once in the
     * constructor below.
     */
    public final StyleBuilder rootStyle;
    public final StyleBuilder boldStyle;
    public final StyleBuilder boldCenteredStyle;
    public final StyleBuilder boldLeftStyle;
    public final StyleBuilder bold22LeftStyle;
    public final StyleBuilder bold18LeftStyle;
    public final StyleBuilder bold18CenteredStyle;
    public final StyleBuilder columnStyle;
    public final StyleBuilder columnTitleStyle;
    public final StyleBuilder rightStyle;
    /**
     * Kept so the helper methods and inner formatters can read formats, filename and timestamp
     * when they run, not just at construction.
     */
    private final ReportConfiguration reportConfiguration;
    public final StyleBuilder tinyStyle;
    /**
     * createFooterComponent uses these two builders for its footer text and page number.
     */
    public StyleBuilder left8Style;
    public StyleBuilder right8Style;
    public final StyleBuilder boldRightStyle;
    public final StyleBuilder subHeading;
    /**
     * The icon beside a justified empty text in the 22-point style; the icon is fetched once, when
     * the constructor runs.
     */
    public final ComponentBuilder<?, ?> headerLogo;
    public final ComponentBuilder<?, ?> footerComponent;
    public final MarginBuilder defaultPrintMargin;

    /**
     * Falls back to a freshly built ReportConfiguration with whatever defaults that class sets.
     */
    public Templates() {
        this(new ReportConfiguration());
    }

    private static final Color lightLightGray = new Color(210, 210, 210);

    /**
     * The configuration must not be null: the header icon is read right here, and the helpers
     * below read formats, filename and timestamp from it.
     */
    public Templates(ReportConfiguration reportConfiguration) {
        this.reportConfiguration = reportConfiguration;
        // Every other style derives from rootStyle, directly or through another style, so its
        // padding of 2 carries into all of them.
        rootStyle = stl.style().setPadding(2);
        boldStyle = stl.style(rootStyle).bold();
        boldCenteredStyle = stl.style(boldStyle).setAlignment(HorizontalAlignment.CENTER, VerticalAlignment.MIDDLE);
        rightStyle = stl.style(rootStyle).setAlignment(HorizontalAlignment.RIGHT, VerticalAlignment.MIDDLE);
        boldRightStyle = stl.style(boldStyle).setAlignment(HorizontalAlignment.RIGHT, VerticalAlignment.MIDDLE);
        // Through boldCenteredStyle and boldStyle this style is bold, centered, middle-aligned and
        // padded 2, with only the font size added here.
        bold18CenteredStyle = stl.style(boldCenteredStyle).setFontSize(18);
        boldLeftStyle = stl.style(boldStyle).setAlignment(HorizontalAlignment.LEFT, VerticalAlignment.MIDDLE);
        left8Style = stl.style(rootStyle).setFontSize(8);
        tinyStyle = stl.style(rootStyle).setFontSize(6);
        right8Style = stl.style(rootStyle).setHorizontalAlignment(HorizontalAlignment.RIGHT).setFontSize(8);
        bold18LeftStyle = stl.style(boldLeftStyle).setFontSize(18);
        bold22LeftStyle = stl.style(boldLeftStyle).setFontSize(22);
        columnStyle = stl.style(rootStyle).setVerticalAlignment(VerticalAlignment.MIDDLE);
        // On top of columnStyle's middle alignment, titles become right-aligned, bold and light
        // gray.
        columnTitleStyle = stl.style(columnStyle).setHorizontalAlignment(HorizontalAlignment.RIGHT).setBackgroundColor(Color.LIGHT_GRAY).bold();
        subHeading = stl.style(rootStyle).setFontSize(12).bold();

        headerLogo = cmp.horizontalList(
                cmp.image(reportConfiguration.getHeaderIcon()),
                cmp.verticalList(cmp.text("").setStyle(bold22LeftStyle).setHorizontalAlignment(HorizontalAlignment.JUSTIFIED))
        );
        // Shows "page X of Y" centered and bold, under a 1-point top border.
        footerComponent = cmp.pageXofY().setStyle(stl.style(boldCenteredStyle).setTopBorder(stl.pen1Point()));
        // Only top and bottom are set to 35; left and right keep the library defaults.
        defaultPrintMargin = margin().setTop(35).setBottom(35);
    }

    /**
     * A non-empty label gives four rows: the icon scaled to 150 by 50, a 10-point gap and the
     * label aligned to the bottom, then a 5-point gap, a solid 0.5-point line and another 5-point
     * gap.
     */
    public ComponentBuilder<?, ?> createTitleComponent(String label) {
        // A null or empty label yields only a 50-point gap, matching the logo's fixed height of 50
        // below, so content below starts at about the same place with or without a title.
        if (label == null || label.equals(""))
            return cmp.horizontalList().add(
                    cmp.verticalGap(50)
            );

        return cmp.horizontalList(
                cmp.image(reportConfiguration.getHeaderIcon()).setFixedHeight(50).setFixedWidth(150),
                cmp.horizontalGap(10),
                cmp.text(label).setStyle(bold22LeftStyle.setVerticalAlignment(VerticalAlignment.BOTTOM))
        )
                .newRow().add(cmp.verticalGap(5))
                .newRow()
                .add(cmp.line().setPen(stl.pen(0.5f, LineStyle.SOLID)))
                .newRow()
                .add(cmp.verticalGap(5));
    }

    /**
     * Stacks a 2-point gap, a thin line and a 2-point gap, then a 33-point row with the text on
     * the left, a 30-point gap and a 10-wide page number. Last is a row in the 6-point style with
     * the filename and, on the right, the one timestamp formatted by both the date and time
     * formats and joined by a space.
     */
    public ComponentBuilder<?, ?> createFooterComponent(String footerText) {
        return cmp.horizontalList()
                .add(cmp.verticalGap(2))
                .newRow()
                .add(cmp.line().setPen(stl.penThin()))
                .newRow()
                .add(cmp.verticalGap(2))
                .newRow()
                .add(
                        cmp.horizontalList(
                                cmp.text(footerText).setStyle(left8Style),
                                cmp.horizontalGap(30),
                                cmp.pageNumber().setStyle(right8Style).setFixedWidth(10)
                        ).setFixedHeight(33)
                )
                .newRow()
                .add(cmp.text(reportConfiguration.getFilename()).setStyle(tinyStyle),
                        cmp.text(reportConfiguration.getDateFormat().format(reportConfiguration.getTimestamp()) + " " + reportConfiguration.getTimeFormat().format(reportConfiguration.getTimestamp())).setStyle(tinyStyle).setHorizontalAlignment(HorizontalAlignment.RIGHT)
                );
    }

    /**
     * Puts the text first on a light gray band in the bold 18-point left style, then a 10-point
     * gap after it, and ends by opening one more empty row.
     */
    public ComponentBuilder<?, ?> createSectionHeader(String text) {
        // create color background
        HorizontalListBuilder header = cmp.horizontalList()
                .newRow().add(cmp.text(text).setStyle(bold18LeftStyle.setBackgroundColor(Color.LIGHT_GRAY)))
                .newRow().add(cmp.verticalGap(10))
                .newRow(); // break a line
        return header;
    }

    /**
     * Unlike createSectionHeader, the 10-point gap comes before the text, which uses the bold
     * 12-point subHeading style with no background.
     */
    public ComponentBuilder<?, ?> createSmallSectionHeader(String text) {
        HorizontalListBuilder header = cmp.horizontalList()
                .newRow().add(cmp.verticalGap(10))
                .newRow().add(cmp.text(text).setStyle(subHeading))
                .newRow();
        return header;
    }

    /**
     * Formats the value with the configured amount format and wraps that one text, right-aligned,
     * in a horizontal list so callers can add it straight to a layout.
     */
    public HorizontalListBuilder amount(Number value) {
        String amount = reportConfiguration.getAmountFormat().format(value);
        HorizontalListBuilder list = cmp.horizontalList().add(cmp.text(amount).setStyle(rightStyle));
        return list;
    }

    public HorizontalListBuilder percentage(Number value) {
        // The value is not scaled: 3.5 is rendered with the amount format followed by "%", not as
        // 350%.
        String percentage = reportConfiguration.getAmountFormat().format(value) + "%";
        HorizontalListBuilder list = cmp.horizontalList().add(cmp.text(percentage).setStyle(rightStyle));
        return list;
    }

    /**
     * Same pattern as amount, but using the configured date format.
     */
    public HorizontalListBuilder date(Date value) {
        String date = reportConfiguration.getDateFormat().format(value);
        HorizontalListBuilder list = cmp.horizontalList().add(cmp.text(date).setStyle(rightStyle));
        return list;
    }

    /**
     * Each call returns a new formatter for columns that show dates; the format itself is looked
     * up only when a value is rendered.
     */
    public DRIValueFormatter<?, ? super Date> getDateValueFormatter() {
        return new DateValueFormatter();
    }

    /**
     * Like getDateValueFormatter, but for BigDecimal values through the amount format.
     */
    public DRIValueFormatter<?, ? super BigDecimal> getBigDecimalValueFormatter() {
        return new BigDecimalValueFormatter();
    }

    /**
     * These inner classes read reportConfiguration each time they format, not when they are
     * created.
     */
    class DateValueFormatter extends AbstractValueFormatter<String, Date> {
        @Override
        public String format(Date date, ReportParameters reportParameters) {
            // The date format is read fresh for each value, so it follows whatever the
            // configuration holds when the report is filled.
            return reportConfiguration.getDateFormat().format(date);
        }
    }

    class BigDecimalValueFormatter extends AbstractValueFormatter<String, BigDecimal> {
        @Override
        public String format(BigDecimal number, ReportParameters reportParameters) {
            // Uses the same amount format as amount and percentage, so column values and
            // standalone amounts match.
            return reportConfiguration.getAmountFormat().format(number);
        }
    }

}
