/*
 * Holds the settings that the report classes read while building: header and footer switches,
 * footer text, the amount, date and time formats, the resource bundle for labels, the header image
 * and the timestamp. Callers fill it through the setters before handing it to a report. The report
 * constructors pass it on to Templates and to every subreport.
 */
package de.sellerix.baufi.reporting.dynamicreports;

import java.awt.Image;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.ResourceBundle;

public class ReportConfiguration {

	private String footerText;

	/**
	 * Both switches start true, so a new configuration prints the heading and the footer text
	 * unless a setter turns them off.
	 */
	private Boolean printHeader = true;

	private Boolean printFooter = true;

	/**
	 * The amount and date formats, the bundle, the header icon, the icon path, the filename and
	 * the timestamp start null and stay so until their setters run.
	 */
	private NumberFormat amountFormat;

	private DateFormat dateFormat;

	private ResourceBundle resourceBundle;

	private Image headerIcon;

	/**
	 * The constructor does not copy this into headerIconPath.
	 */
	public static final String DEFAULT_HEADER_ICON_PATH = "/de/sellerix/baufi/reporting/assets/baufifx_default_banner.png";

	private String headerIconPath;

	private DateFormat timeFormat;

	private String filename;

	private Date timestamp;


	/**
	 * @return the headerIconPath
	 */
	public String getHeaderIconPath() {
		return headerIconPath;
	}



	/**
	 * @param headerIconPath the headerIconPath to set
	 */
	public void setHeaderIconPath(String headerIconPath) {
		this.headerIconPath = headerIconPath;
	}



	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public Date getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(Date timestamp) {
		this.timestamp = timestamp;
	}

	/**
	 * Sets the default German disclaimer that the reports use as footer text while printFooter is
	 * true. Callers can replace it through setFooterText.
	 */
	public ReportConfiguration() {
		this.footerText = "Haftungsausschlu\u00df: S\u00e4mtliche Berechnungen erfolgen ohne Gew\u00e4hr. BaufiFX Demo- und Pro-Version nur f\u00fcr den privaten Gebrauch. Keine gewerbliche Nutzung erlaubt.";

		// A fixed 24-hour pattern, for example 14:05. There is no setter, so every configuration
		// keeps this format.
		timeFormat = new SimpleDateFormat("HH:mm");
	}

	public String getFooterText() {
		return footerText;
	}

	public void setFooterText(String footerText) {
		this.footerText = footerText;
	}

	public Boolean isPrintHeader() {
		return printHeader;
	}

	public void setPrintHeader(Boolean printHeader) {
		this.printHeader = printHeader;
	}

	public Boolean isPrintFooter() {
		return printFooter;
	}

	public void setPrintFooter(Boolean printFooter) {
		this.printFooter = printFooter;
	}

	public NumberFormat getAmountFormat() {
		return amountFormat;
	}

	public void setAmountFormat(NumberFormat amountFormat) {
		this.amountFormat = amountFormat;
	}

	public DateFormat getDateFormat() {
		return dateFormat;
	}

	public void setDateFormat(DateFormat dateFormat) {
		this.dateFormat = dateFormat;
	}

	public ResourceBundle getResourceBundle() {
		return resourceBundle;
	}

	public void setResourceBundle(ResourceBundle resourceBundle) {
		this.resourceBundle = resourceBundle;
	}

	public Image getHeaderIcon() {
		return headerIcon;
	}

	public void setHeaderIcon(Image image) {
		this.headerIcon = image;
	}

	public DateFormat getTimeFormat() {
		return timeFormat;
	}
}
