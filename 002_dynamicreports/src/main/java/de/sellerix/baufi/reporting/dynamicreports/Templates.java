/*
 * Supplies the shared styles and component factories used by the report classes. Most styles are
 * derived from rootStyle (padding 2), each adding boldness, alignment or font size, so a change
 * near the root reaches every style built on it. The factory methods build new components on each
 * call, but some of them set properties on the shared style builders, which then stay set for
 * every later user. Amount, percentage and date texts, and the two value formatters, take their
 * formats from the ReportConfiguration passed in.
 */
package de.sellerix.baufi.reporting.dynamicreports;

import java.awt.Color;
import java.math.BigDecimal;
import java.util.Date;

import net.sf.dynamicreports.report.base.expression.AbstractValueFormatter;
import net.sf.dynamicreports.report.builder.DynamicReports;
import net.sf.dynamicreports.report.builder.MarginBuilder;
import net.sf.dynamicreports.report.builder.component.ComponentBuilder;
import net.sf.dynamicreports.report.builder.component.HorizontalListBuilder;
import net.sf.dynamicreports.report.builder.style.StyleBuilder;
import net.sf.dynamicreports.report.constant.HorizontalAlignment;
import net.sf.dynamicreports.report.constant.LineStyle;
import net.sf.dynamicreports.report.constant.VerticalAlignment;
import net.sf.dynamicreports.report.definition.ReportParameters;
import net.sf.dynamicreports.report.definition.expression.DRIValueFormatter;

public class Templates {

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
	private final ReportConfiguration reportConfiguration;
	public StyleBuilder left8Style;
	public StyleBuilder right8Style;
	public final StyleBuilder boldRightStyle;

	public final StyleBuilder subHeading;

	public final ComponentBuilder<?, ?> headerLogo;
	public final ComponentBuilder<?, ?> footerComponent;

	public final MarginBuilder defaultPrintMargin;

	/**
	 * A fresh ReportConfiguration has no formats, bundle or icon, so amount, percentage, date and
	 * the value formatters need those set first.
	 */
	public Templates() {
		this(new ReportConfiguration());
	}

	/**
	 * Definición de los estilos para los reportes
	 */
	public Templates(ReportConfiguration reportConfiguration) {
		this.reportConfiguration = reportConfiguration;

		// Example of the chain: bold18CenteredStyle = rootStyle (padding 2) + bold + centered and
		// middle aligned + font size 18.
		rootStyle = DynamicReports.stl.style().setPadding(2);
		boldStyle = DynamicReports.stl.style(rootStyle).bold();
		boldCenteredStyle = DynamicReports.stl.style(boldStyle).setAlignment(HorizontalAlignment.CENTER, VerticalAlignment.MIDDLE);
		rightStyle = DynamicReports.stl.style(rootStyle).setAlignment(HorizontalAlignment.RIGHT, VerticalAlignment.MIDDLE);
		boldRightStyle = DynamicReports.stl.style(boldStyle).setAlignment(HorizontalAlignment.RIGHT, VerticalAlignment.MIDDLE);
		bold18CenteredStyle = DynamicReports.stl.style(boldCenteredStyle).setFontSize(18);
		boldLeftStyle = DynamicReports.stl.style(boldStyle).setAlignment(HorizontalAlignment.LEFT, VerticalAlignment.MIDDLE);

		// The footer uses both styles for its text and page number.
		left8Style = DynamicReports.stl.style(rootStyle).setFontSize(8);
		right8Style = DynamicReports.stl.style(rootStyle).setHorizontalAlignment(HorizontalAlignment.RIGHT).setFontSize(8);

		bold18LeftStyle = DynamicReports.stl.style(boldLeftStyle).setFontSize(18);
		bold22LeftStyle = DynamicReports.stl.style(boldLeftStyle).setFontSize(22);

		columnStyle = DynamicReports.stl.style(rootStyle).setVerticalAlignment(VerticalAlignment.MIDDLE);
		// Column titles are right aligned, bold and on a light gray background, on top of the
		// middle-aligned columnStyle.
		columnTitleStyle = DynamicReports.stl.style(columnStyle).setHorizontalAlignment(HorizontalAlignment.RIGHT).setBackgroundColor(Color.LIGHT_GRAY).bold();

		subHeading = DynamicReports.stl.style(rootStyle).setFontSize(12).bold().setBackgroundColor(Color.LIGHT_GRAY);

		// The header icon is read once here, so setting a different icon on the configuration
		// later does not change this component.
		this.headerLogo = DynamicReports.cmp.horizontalList(
				DynamicReports.cmp.image(reportConfiguration.getHeaderIcon()),
                DynamicReports.cmp.verticalList(
                        DynamicReports.cmp.text("").setStyle(bold22LeftStyle).setHorizontalAlignment(HorizontalAlignment.JUSTIFIED)
                ));

		// A "page x of y" text in bold, centered, with a 1-point line above it.
		this.footerComponent = DynamicReports.cmp.pageXofY().setStyle(DynamicReports.stl.style(boldCenteredStyle).setTopBorder(DynamicReports.stl.pen1Point()));

		// Only the top and bottom margins are set, each to 35; the side margins keep the report
		// defaults.
		this.defaultPrintMargin = DynamicReports.margin().setTop(35).setBottom(35);
	}

	public ComponentBuilder<?, ?> createTitleComponent(String label) {
		// A non-empty label gives the icon at 150 by 50, a 10-unit gap and the label, followed by
		// a thin rule framed by 5-unit gaps. Setting bottom alignment changes the shared
		// bold22LeftStyle itself, so headerLogo's text also ends up bottom aligned. A null or
		// empty label gives only a 50-unit vertical gap.
		if (label != null && !label.equals("")) return DynamicReports.cmp.horizontalList(
					DynamicReports.cmp.image(reportConfiguration.getHeaderIcon()).setFixedHeight(50).setFixedWidth(150),
	                DynamicReports.cmp.horizontalGap(10),
	                DynamicReports.cmp.text(label).setStyle(bold22LeftStyle.setVerticalAlignment(VerticalAlignment.BOTTOM))
                ).newRow()
                .add(DynamicReports.cmp.verticalGap(5)).newRow()
                .add(DynamicReports.cmp.line().setPen(DynamicReports.stl.pen(0.5f, LineStyle.SOLID))).newRow()
				.add(DynamicReports.cmp.verticalGap(5));
		else return DynamicReports.cmp.horizontalList().add(DynamicReports.cmp.verticalGap(50));
	}

	/**
	 * A thin rule framed by 5-unit gaps, then a row of fixed height 33 holding the footer text in
	 * 8-point type, a 30-unit gap and the page number in a slot 10 units wide.
	 */
	public ComponentBuilder<?, ?> createFooterComponent(String footerText) {
		return DynamicReports.cmp.horizontalList()
				.add(DynamicReports.cmp.verticalGap(5)).newRow()
				.add(DynamicReports.cmp.line().setPen(DynamicReports.stl.penThin())).newRow()
				.add(DynamicReports.cmp.verticalGap(5)).newRow()
				.add(DynamicReports.cmp.horizontalList(
						DynamicReports.cmp.text(footerText).setStyle(left8Style),
						DynamicReports.cmp.horizontalGap(30),
						DynamicReports.cmp.pageNumber().setStyle(right8Style).setFixedWidth(10)
				).setFixedHeight(33));
	}

	public ComponentBuilder<?, ?> createSectionHeader(String section) {
		HorizontalListBuilder header;
		// The light gray background is set on the shared bold18LeftStyle itself, so every other
		// user of that style gets it as well.
		header = DynamicReports.cmp.horizontalList().newRow()
                .add(DynamicReports.cmp.text(section).setStyle(bold18LeftStyle.setBackgroundColor(Color.LIGHT_GRAY))).newRow()
				.add(DynamicReports.cmp.verticalGap(10)).newRow();

		return header;
	}

	public HorizontalListBuilder amount(Number amount) {
		// The amount is turned into text now, while the report is being built, so later changes to
		// the configuration's format do not affect this component.
		String text = reportConfiguration.getAmountFormat().format(amount);
		HorizontalListBuilder list = DynamicReports.cmp.horizontalList()
				.add(DynamicReports.cmp.text(text).setStyle(rightStyle));

		return list;
	}

	public HorizontalListBuilder percentage(Number amount) {
		// The percent sign is simply appended to the formatted number; with a German number
		// format, 2.5 becomes "2,5%".
		String text = reportConfiguration.getAmountFormat().format(amount) + "%";
		HorizontalListBuilder list = DynamicReports.cmp.horizontalList()
				.add(DynamicReports.cmp.text(text).setStyle(rightStyle));

		return list;
	}

	public HorizontalListBuilder date(Date date) {
		String text = reportConfiguration.getDateFormat().format(date);
		HorizontalListBuilder list = DynamicReports.cmp.horizontalList()
				.add(DynamicReports.cmp.text(text).setStyle(rightStyle));

		return list;
	}

    /**
     * An inner class, so each format call looks up the configuration's current date format while
     * the report is filled.
     */
    class DateValueFormatter extends  AbstractValueFormatter<String, Date> {
        @Override
        public String format(Date date, ReportParameters reportParameters) {
            return reportConfiguration.getDateFormat().format(date);
        }
    }
    /**
     * Each call returns a new formatter, but all of them read the same configuration.
     */
    public DRIValueFormatter<?, ? super Date> getDateValueFormatter() {
        return new DateValueFormatter();
    }

    /**
     * Formats every BigDecimal cell with the configuration's amount format, which is looked up on
     * each call.
     */
    class BigDecimalValueFormatter extends  AbstractValueFormatter<String, BigDecimal> {
        @Override
        public String format(BigDecimal number, ReportParameters reportParameters) {
            return reportConfiguration.getAmountFormat().format(number);
        }
    }
    public DRIValueFormatter<?, ? super BigDecimal> getBigDecimalValueFormatter() {
        return new BigDecimalValueFormatter();
    }

}
