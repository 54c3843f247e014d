/*
 * Holds the settings a report is built from: footer text, header and footer print flags, number,
 * date and time formats, a resource bundle, a header icon, a file name and a timestamp. The
 * constructor supplies the footer text and the time pattern, and the print flags start as true.
 * Amount format, date format, bundle, icon, file name and timestamp stay null until their setters
 * run.
 */
package de.sellerix.baufi.reporting.dynamicreports;

import java.awt.Image;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.ResourceBundle;

public class ReportConfiguration
{
	private String footerText;

	/**
	 * Boxed Boolean, so a setter can store null, and isPrintHeader then returns null; unboxing
	 * that in a condition throws NullPointerException.
	 */
	private Boolean printHeader = true;

	/**
	 * Same boxing as printHeader, with the same null behaviour through isPrintFooter.
	 */
	private Boolean printFooter = true;

	private NumberFormat amountFormat;

	private DateFormat dateFormat;

	private DateFormat timeFormat;

	private ResourceBundle resourceBundle;

	private Image headerIcon;

	private String filename;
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

	/**
	 * Declared after its accessors, but like every uninitialised field it is null until
	 * setTimestamp runs.
	 */
	private Date timestamp;

	public ReportConfiguration()
	{
		super();

		footerText = "Haftungsausschlu\u00df: S\u00e4mtliche Berechnungen erfolgen ohne Gew\u00e4hr. BaufiFX Demo- und Pro-Version nur f\u00fcr den privaten Gebrauch. Keine gewerbliche Nutzung erlaubt.";

		// "HH" counts hours 0-23, so a time 30 minutes after midnight prints as "00:30". No setter
		// exists for this format.
		timeFormat = new SimpleDateFormat("HH:mm");
	}

	public String getFooterText()
	{
		return footerText;
	}

	public void setFooterText(String footerText)
	{
		this.footerText = footerText;
	}

	public Boolean isPrintHeader()
	{
		return printHeader;
	}

	public void setPrintHeader(Boolean printHeader)
	{
		this.printHeader = printHeader;
	}

	public Boolean isPrintFooter()
	{
		return printFooter;
	}

	public void setPrintFooter(Boolean printFooter)
	{
		this.printFooter = printFooter;
	}

	public NumberFormat getAmountFormat()
	{
		return amountFormat;
	}

	public void setAmountFormat(NumberFormat amountFormat)
	{
		this.amountFormat = amountFormat;
	}

	public DateFormat getDateFormat()
	{
		return dateFormat;
	}

	public void setDateFormat(DateFormat dateFormat)
	{
		this.dateFormat = dateFormat;
	}

	public ResourceBundle getResourceBundle()
	{
		return resourceBundle;
	}

	public void setResourceBundle(ResourceBundle resourceBundle)
	{
		this.resourceBundle = resourceBundle;
	}

	public Image getHeaderIcon()
	{
		return headerIcon;
	}

	public void setHeaderIcon(Image image)
	{
		this.headerIcon = image;
	}

	/**
	 * Returns the one SimpleDateFormat instance created in the constructor.
	 */
	public DateFormat getTimeFormat()
	{
		return timeFormat;
	}
}
