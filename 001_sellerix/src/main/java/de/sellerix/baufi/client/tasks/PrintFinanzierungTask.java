/*
 * Builds the current financing report from the shared BaufiModel for the print target inside a
 * JavaFX Task, then hands the actual printing to the Swing event thread.
 */
package de.sellerix.baufi.client.tasks;

import de.sellerix.baufi.client.model.BaufiModel;
import de.sellerix.baufi.reporting.dynamicreports.ExportTarget;
import de.sellerix.baufi.reporting.dynamicreports.FinanzierungReport;

import javafx.concurrent.Task;

import javax.swing.SwingUtilities;

import net.sf.dynamicreports.jasper.builder.JasperReportBuilder;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Task zum Drucken eines Reports.
 *
 */
public class PrintFinanzierungTask extends Task<Void> {

	private static Log log = LogFactory.getLog(PrintFinanzierungTask.class);

	@Override
	protected Void call() throws Exception {
		updateTitle(BaufiModel.getInstance().getBundle().getString("report.print.title"));
		updateMessage(BaufiModel.getInstance().getBundle().getString("report.print.step1"));
		updateProgress(0, 1);
		FinanzierungReport design = new FinanzierungReport(BaufiModel.getInstance().getCurrentFinanzierung().getFinanzierung(),BaufiModel.getInstance().getReportConfiguration(), ExportTarget.PRINT);
		try {

			JasperReportBuilder report = design.build();
			updateMessage(BaufiModel.getInstance().getBundle().getString("report.print.step2"));
			Thread.sleep(250);
			updateProgress(1, 1);
			// Printing runs later on the Swing thread, so call returns and the task succeeds
			// before printing happens. Print errors are only logged there and never fail the task.
			SwingUtilities.invokeLater(() -> {
				try {
					// The true argument asks for the print dialog to be shown.
					report.print(true);
				} catch (Exception e) {
					log.error("Exception beim Drucken eines JasperReports", e);
					e.printStackTrace();
				}
			});


		} catch (Exception e) {
			log.error("Exception beim Excel Export eines JasperReports", e);
			e.printStackTrace();
			throw e;
		}
		return null;
	}

}
