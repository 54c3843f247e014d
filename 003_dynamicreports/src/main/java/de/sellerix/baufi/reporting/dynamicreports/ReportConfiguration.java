/*
 * Holds the settings shared by the report builders and Templates: header and footer switches,
 * footer text, number, date and time formats, resource bundle, header icon, file name and
 * timestamp. Only printHeader, printFooter, footerText and timeFormat get values on creation;
 * every other field stays null until its setter runs.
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
	 * These are boxed Booleans that the report builders test directly in if conditions, so setting
	 * null makes them throw a NullPointerException when the value is unboxed.
	 */
	private Boolean printHeader = true;
	private Boolean printFooter = true;
	private NumberFormat amountFormat;
	private DateFormat dateFormat;
	private ResourceBundle resourceBundle;
	private Image headerIcon;
	private DateFormat timeFormat;
	private String filename;
	private Date timestamp;

	public String getFilename()
	{
		return filename;
	}

	public void setFilename(String filename)
	{
		this.filename = filename;
	}

	public Date getTimestamp()
	{
		return timestamp;
	}

	public void setTimestamp(Date timestamp)
	{
		this.timestamp = timestamp;
	}

	public ReportConfiguration() {
		// The default footer is a fixed German disclaimer; FinanzierungReport.main replaces it
		// with an empty string.
		footerText = "Haftungsausschlu\u00df: S\u00e4mtliche Berechnungen erfolgen ohne Gew\u00e4hr. BaufiFX Demo- und Pro-Version nur f\u00fcr den privaten Gebrauch. Keine gewerbliche Nutzung erlaubt.";
		// "HH" counts hours 0 to 23, so half past midnight shows as "00:30". There is no setter,
		// so this format stays fixed.
		this.timeFormat = new SimpleDateFormat("HH:mm");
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

	/**
	 * There is no default bundle, and the report title lookups call getString on it, so it must be
	 * set before building whenever those lookups run.
	 */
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
