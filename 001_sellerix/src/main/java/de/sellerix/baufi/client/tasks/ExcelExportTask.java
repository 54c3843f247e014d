/*
 * Runs as a JavaFX Task on a background thread. It builds the current financing report from the
 * shared BaufiModel and writes it as an XLS file to the file given to the constructor. Progress
 * moves from 0 to 1 in two steps, and the title and step messages are read from the model's
 * resource bundle.
 */
package de.sellerix.baufi.client.tasks;

import de.sellerix.baufi.client.model.BaufiModel;
import de.sellerix.baufi.reporting.dynamicreports.ExportTarget;
import de.sellerix.baufi.reporting.dynamicreports.FinanzierungReport;

import java.io.File;

import javafx.concurrent.Task;

import net.sf.dynamicreports.jasper.builder.JasperReportBuilder;
import net.sf.dynamicreports.jasper.builder.export.JasperXlsExporterBuilder;
import net.sf.dynamicreports.report.builder.DynamicReports;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Task zum Erzeugen eines Reports im Excel Format.
 *
 */
public class ExcelExportTask extends Task<Void> {

	private static Log log = LogFactory.getLog(ExcelExportTask.class);
	private File excelFile;

	/**
	 * Erzeugt eine Excel-Export Task mit der Excel-Zieldatei.
	 * @param excelFile {@link File} Export-Datei.
	 */
	public ExcelExportTask(File excelFile){
		super();
		this.excelFile = excelFile;
	}
	/* (non-Javadoc)
	 * @see javafx.concurrent.Task#call()
	 */
	@Override
	protected Void call() throws Exception {
		updateTitle(BaufiModel.getInstance().getBundle().getString("report.excel.export.title"));
		updateMessage(BaufiModel.getInstance().getBundle().getString("report.excel.export.step1"));
		updateProgress(0, 1);
		// The report design is created outside the try block, so an exception from its constructor
		// fails the task without the error log below.
		FinanzierungReport design = new FinanzierungReport(BaufiModel.getInstance().getCurrentFinanzierung().getFinanzierung(),BaufiModel.getInstance().getReportConfiguration(), ExportTarget.EXCEL);
		// Exceptions in this block are logged and rethrown, so the task ends as failed.
		try {

			JasperReportBuilder report = design.build();

			// The exporter writes one sheet named BaufiFX into excelFile and asks JasperReports to
			// detect cell types.
			JasperXlsExporterBuilder xlsExporter = DynamicReports.export.xlsExporter(excelFile).sheetNames("BaufiFX").setDetectCellType(true);

			updateMessage(BaufiModel.getInstance().getBundle().getString("report.excel.export.step2"));
			Thread.sleep(250);

			updateProgress(1, 1);
			// The file is written only here, after progress is already set to 1, so the indicator
			// shows completion while the export is still running.
			report.toXls(xlsExporter);

		} catch (Exception e) {
			log.error("Exception beim Excel Export eines JasperReports", e);
			e.printStackTrace();
			throw e;
		}
		return null;
	}

}
