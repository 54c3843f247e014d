/*
 * Holds the settings read by the report classes and Templates: footer text, header and footer
 * switches, amount and date formats, the resource bundle for labels and the header icon. Both
 * switches start as true and the footer text starts with a fixed notice. The formats, the bundle
 * and the icon start as null and have to be set before a report is built.
 */
package de.sellerix.baufi.reporting.dynamicreports;

import java.awt.Image;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.ResourceBundle;

public class ReportConfiguration {
    private String footerText = "Haftungsausschlu\u00df: S\u00e4mtliche Berechnungen erfolgen ohne Gew\u00e4hr. BaufiFX Demo- und Pro-Version nur f\u00fcr den privaten Gebrauch. Keine gewerbliche Nutzung erlaubt.";
    /**
     * Boxed Boolean values: the reports test them directly in if conditions, so setting null makes
     * that unboxing throw a NullPointerException.
     */
    private Boolean printHeader = true;
    private Boolean printFooter = true;
    /**
     * Used by Templates for amount and percentage texts and for every BigDecimal table column.
     */
    private NumberFormat amountFormat;
    private DateFormat dateFormat;
    private ResourceBundle resourceBundle;
    /**
     * Placed by Templates in the title component and in headerLogo.
     */
    private Image headerIcon;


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
}
