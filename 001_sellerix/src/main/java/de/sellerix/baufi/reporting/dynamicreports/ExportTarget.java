package de.sellerix.baufi.reporting.dynamicreports;

/**
 * Chooses page header, footer, pagination and margin handling in the report builders.
 */
public enum ExportTarget {
	/** Excel Export */
	EXCEL,

	/** Print to a printer */
	PRINT,

	/** Export to PDF */
	PDF;
}
