package de.sellerix.baufi.reporting.dynamicreports;

import java.awt.Image;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.ResourceBundle;

/**
 * @Description Composite with configuration options
 *              for reports.
 *              
 */
public class ReportConfiguration {
	
	private String footerText;
	
	/**
	 * Boxed flags default to true, so header and footer print unless turned off; a null passed to
	 * a setter is kept and throws NullPointerException if unboxed.
	 */
	private Boolean printHeader = true;
	private Boolean printFooter = true;

	/**
	 * These four fields stay null until their setters are called.
	 */
	private NumberFormat amountFormat;
	private DateFormat dateFormat;
	private ResourceBundle resourceBundle;
	
	private Image headerIcon;
	
	/**
	 * Footer text
	 */
	
	public ReportConfiguration () {
		
		// The default footer is a fixed German disclaimer, the only text field given a value at
		// construction; setFooterText replaces it and keeps null as is.
		this.footerText = "Haftungsausschlu\u00df: S\u00e4mtliche Berechnungen erfolgen ohne Gew\u00e4hr. BaufiFX Demo- und Pro-Version nur f\u00fcr den privaten Gebrauch. Keine gewerbliche Nutzung erlaubt.";
	}
	
	/**
	 * @return the footerText
	 */
	public String getFooterText() {
		return footerText;
	}

	/**
	 * @param footerText the footerText to set
	 */
	public void setFooterText(String footerText) {
		this.footerText = footerText;
	}

	/**
	 * @return the printHeader
	 */
	public Boolean isPrintHeader() {
		return printHeader;
	}

	/**
	 * @param printHeader the printHeader to set
	 */
	public void setPrintHeader(Boolean printHeader) {
		this.printHeader = printHeader;
	}

	/**
	 * @return the printFooter
	 */
	public Boolean isPrintFooter() {
		return printFooter;
	}

	/**
	 * @param printFooter the printFooter to set
	 */
	public void setPrintFooter(Boolean printFooter) {
		this.printFooter = printFooter;
	}

	/**
	 * @return the amountFormat
	 */
	public NumberFormat getAmountFormat() {
		return amountFormat;
	}

	/**
	 * @param amountFormat the amountFormat to set
	 */
	public void setAmountFormat(NumberFormat amountFormat) {
		// The given instance is stored, not copied; java.text formats are not thread-safe, so
		// sharing one across threads needs outside synchronization.
		this.amountFormat = amountFormat;
	}

	/**
	 * @return the dateFormat
	 */
	public DateFormat getDateFormat() {
		return dateFormat;
	}

	/**
	 * @param dateFormat the dateFormat to set
	 */
	public void setDateFormat(DateFormat dateFormat) {
		this.dateFormat = dateFormat;
	}

	/**
	 * @return the resourceBundle
	 */
	public ResourceBundle getResourceBundle() {
		return resourceBundle;
	}

	/**
	 * @param resourceBundle the resourceBundle to set
	 */
	public void setResourceBundle(ResourceBundle resourceBundle) {
		this.resourceBundle = resourceBundle;
	}

	/**
	 * @return the headerIcon
	 */
	public Image getHeaderIcon() {
		return headerIcon;
	}

	/**
	 * @param headerIcon the headerIcon to set
	 */
	public void setHeaderIcon(Image headerIcon) {
		this.headerIcon = headerIcon;
	}
}
