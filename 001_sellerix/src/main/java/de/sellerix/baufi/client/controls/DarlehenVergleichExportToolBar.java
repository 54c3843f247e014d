/*
 * An export toolbar that writes the loan comparison from a DarlehenVergleichModel to an Excel file
 * or a PDF file, or sends it to a printer. Each handler takes the model's current comparison at
 * click time and wraps it in DarlehenVergleichReportData. It then builds a DarlehenVergleichReport
 * from that data, the application-wide report configuration and the matching ExportTarget. Build
 * and export errors in the file exports are logged and printed but not rethrown, so a failed
 * export leaves the UI running.
 */
package de.sellerix.baufi.client.controls;

import de.sellerix.baufi.client.model.BaufiModel;
import de.sellerix.baufi.client.model.DarlehenVergleichModel;
import de.sellerix.baufi.client.util.FileChooserService;
import de.sellerix.baufi.reporting.dynamicreports.DarlehenVergleichReport;
import de.sellerix.baufi.reporting.dynamicreports.ExportTarget;
import de.sellerix.baufi.reporting.model.DarlehenVergleichReportData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;

import javax.swing.SwingUtilities;

import net.sf.dynamicreports.jasper.builder.JasperReportBuilder;
import net.sf.dynamicreports.jasper.builder.export.JasperXlsExporterBuilder;
import net.sf.dynamicreports.report.builder.DynamicReports;
import net.sf.dynamicreports.report.exception.DRException;

public class DarlehenVergleichExportToolBar extends ExportToolBar {

	private final DarlehenVergleichModel model;

	public DarlehenVergleichExportToolBar(final DarlehenVergleichModel darlehenVergleichModel) {
		// This runs after the ExportToolBar constructor has already loaded the FXML, so the model
		// is not available during that load.
		this.model = darlehenVergleichModel;
	}

	@Override
	@FXML
	protected final void exportToExcel(final ActionEvent event) {
		this.log.debug("start exportToExcel");

		final File f = FileChooserService.getInstance().getExcelExportFile(getScene());
		// A null file means the user cancelled the chooser, so nothing is built or written.
		if (f == null) {
			return;
		}
		final DarlehenVergleichReportData data = new DarlehenVergleichReportData(this.model.getVergleich());
		final DarlehenVergleichReport design = new DarlehenVergleichReport(data, BaufiModel.getInstance().getReportConfiguration(), ExportTarget.EXCEL);
		JasperReportBuilder report;
		try {
			report = design.build();

			// One sheet with a fixed name is written, and cell type detection lets numeric values
			// land as typed cells rather than text.
			final JasperXlsExporterBuilder xlsExporter = DynamicReports.export.xlsExporter(f).sheetNames("BaufiFX").setDetectCellType(true);
			report.toXls(xlsExporter);
		} catch (final Exception e) {
			this.log.error("Exception beim Excel Export eines JasperReports", e);
			e.printStackTrace();
		}
	}

	@Override
	@FXML
	protected final void exportToPDF(final ActionEvent event) {
		this.log.debug("start exportToPDF");

		final File f = FileChooserService.getInstance().getPdfExportFile(getScene());
		if (f == null) {
			return;
		}

		final DarlehenVergleichReportData data = new DarlehenVergleichReportData(this.model.getVergleich());
		final DarlehenVergleichReport design = new DarlehenVergleichReport(data, BaufiModel.getInstance().getReportConfiguration(), ExportTarget.PDF);
		JasperReportBuilder report;

		FileOutputStream fos = null;
		try {

			report = design.build();
			// The stream is opened only after the report has been built, so a build failure
			// creates no file handle.
			fos = new FileOutputStream(f);
			report.toPdf(fos);
			fos.close();
		} catch (final Exception e) {
			this.log.error("Exception beim PDF-Exports eines JasperReports", e);
			e.printStackTrace();
		} finally {
			// release the file also when building or writing fails
			if (fos != null) {
				try {
					fos.close();
				} catch (final IOException e) {
					this.log.error("Exception beim PDF-Exports eines JasperReports", e);
				}
			}
		}
	}

	@Override
	@FXML
	protected final void printReport(final ActionEvent event) {
		this.log.debug("printing DarlehensVergleich");

		final DarlehenVergleichReportData data = new DarlehenVergleichReportData(this.model.getVergleich());
		final DarlehenVergleichReport design = new DarlehenVergleichReport(data, BaufiModel.getInstance().getReportConfiguration(), ExportTarget.PRINT);
		// The report is built on the calling thread, and only the print call is handed to the
		// Swing event thread.
		final JasperReportBuilder report = design.build();

		SwingUtilities.invokeLater(() -> {
			try {
				// Passing true shows the print dialog before printing.
				report.print(true);
			} catch (final DRException e) {
				this.log.error("Exception beim Drucken eines JasperReports", e);
				e.printStackTrace();
			}
		});
	}

}
