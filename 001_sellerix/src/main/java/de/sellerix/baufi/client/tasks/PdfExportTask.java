package de.sellerix.baufi.client.tasks;

import de.sellerix.baufi.client.model.BaufiModel;
import de.sellerix.baufi.reporting.dynamicreports.ExportTarget;
import de.sellerix.baufi.reporting.dynamicreports.FinanzierungReport;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javafx.concurrent.Task;

import net.sf.dynamicreports.jasper.builder.JasperReportBuilder;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Asynchrone Task zum Erzeugen eines PDF-Reports.
 *
 */
public class PdfExportTask extends Task<Void> {

	private static Log log = LogFactory.getLog(PdfExportTask.class);

	private File pdfFile;

	/**
	 * Erzeugt eine Pdf-Export Task mit der Pdf-Zieldatei.
	 * @param pdfFile {@link File} Export-Datei.
	 */
	public PdfExportTask(File pdfFile){
		super();
		this.pdfFile = pdfFile;
	}

	/* (non-Javadoc)
	 * @see javafx.concurrent.Task#call()
	 */
	@Override
	protected Void call() throws Exception {
		updateTitle(BaufiModel.getInstance().getBundle().getString("report.pdf.export.title"));
		updateMessage(BaufiModel.getInstance().getBundle().getString("report.pdf.export.step1"));
		updateProgress(0, 1);
		// Created outside the try block, so an error while creating the design fails the task
		// instead of being logged.
		FinanzierungReport design = new FinanzierungReport(BaufiModel.getInstance().getCurrentFinanzierung().getFinanzierung(),BaufiModel.getInstance().getReportConfiguration(), ExportTarget.PDF);
		FileOutputStream fos = null;
		// Errors in this block are logged and rethrown, so the task ends as failed.
		try {

			JasperReportBuilder report = design.build();
			// The pause runs on the task thread, and an interrupt lands in the catch block before
			// any file is opened.
			Thread.sleep(250);
			updateMessage(BaufiModel.getInstance().getBundle().getString("report.pdf.export.step2"));
			updateProgress(1, 1);
			// The stream is assigned inside the call so that the finally block can release the
			// file when toPdf throws.
			report.toPdf(fos = new FileOutputStream(pdfFile));
			fos.close();

		} catch (Exception e) {
			log.error("Exception beim PDF-Exports eines JasperReports", e);
			e.printStackTrace();
			throw e;
		} finally {
			// Datei auch im Fehlerfall wieder freigeben
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					log.error("Exception beim PDF-Exports eines JasperReports", e);
				}
			}
		}
		return null;
	}

}
