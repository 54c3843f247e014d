/*
 * Toolbar that exports the loan of its model as an Excel file or a PDF, or prints it. Each handler
 * builds a DarlehenReport from the model's loan, the shared report configuration and an export
 * target, then passes the built Jasper report on to the output. The Excel and PDF handlers first
 * ask FileChooserService for a file and stop if none is returned. Printing is handed to the Swing
 * event thread.
 */
package de.sellerix.baufi.client.controls;

import de.sellerix.baufi.client.model.BaufiModel;
import de.sellerix.baufi.client.model.DarlehenModel;
import de.sellerix.baufi.client.util.FileChooserService;
import de.sellerix.baufi.reporting.dynamicreports.DarlehenReport;
import de.sellerix.baufi.reporting.dynamicreports.ExportTarget;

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

public class DarlehenExportToolBar extends ExportToolBar {
	
	/**
	 * Read at each export, so every report uses the loan data current at that moment.
	 */
	private DarlehenModel model;

	public DarlehenExportToolBar() {
		this(DarlehenModel.getDefaultModel());
	}
	
	public DarlehenExportToolBar(DarlehenModel model) {
		this.model = model;
	}

	 @Override
	    @FXML protected final void exportToExcel(ActionEvent event) {
	        log.debug("start exportToExcel");
	        
	        File f = FileChooserService.getInstance().getExcelExportFile(getScene());
	        
	        // A null file ends the export before any report is built.
	        if (f == null)
	        	return;
	        
	        
	        DarlehenReport design = new DarlehenReport(model.getDarlehen(), 
	        		BaufiModel.getInstance().getReportConfiguration(), ExportTarget.EXCEL);
	        
	       try {
	    	   JasperReportBuilder report = design.build();
	
	    	   // The export writes one sheet, and cell type detection writes numbers as numeric
	    	   // cells.
	    	   JasperXlsExporterBuilder xlsExporter = DynamicReports.export.xlsExporter(f)
					.sheetNames("BaufiFX")
					.setDetectCellType(true);
	    	   report.toXls(xlsExporter);
	       }
	       catch (Exception e) {
	    	   log.error("Exception beim Excel Export eines JasperReports", e);
	    	   e.printStackTrace();
	       }
	    }
	 
	 @Override
	    @FXML protected final void exportToPDF(ActionEvent event) {
	        log.debug("start exportToPDF");
	        
	        File f = FileChooserService.getInstance().getPdfExportFile(getScene());
	        
	        if (f == null)
	        	return;
	        	
	        DarlehenReport design = new DarlehenReport(model.getDarlehen(), 
	        		BaufiModel.getInstance().getReportConfiguration(), ExportTarget.PDF);
	        
	        
	     
	        // Declared outside the try so the finally block can close the stream if building or
	        // writing throws.
	        FileOutputStream fos = null;
	        
	        try {
	           JasperReportBuilder report = design.build();
	
	           report.toPdf(fos = new FileOutputStream(f));
	           fos.close();
	        }
	        catch (Exception e) {
	     	   log.error("Exception beim PDF-Exports eines JasperReports", e);
	     	   e.printStackTrace();
	        }
	        finally {
	     	   // release the file also when building or writing fails
	     	   if (fos != null) {
	     		   try {
	     			   fos.close();
	     		   } catch (IOException e) {
	     			   log.error("Exception beim PDF-Exports eines JasperReports", e);
	     		   }
	     	   }
	        }
	    }
	 
	 @Override
	    @FXML protected final void printReport(ActionEvent event) {
	        log.debug("start printFinanzierung");
	
	        DarlehenReport design = new DarlehenReport(model.getDarlehen(), 
	        		BaufiModel.getInstance().getReportConfiguration(), ExportTarget.PRINT);
	        
	        // The report is built on the calling thread, outside any try, so a failure here
	        // reaches the caller instead of being logged.
	        final JasperReportBuilder report = design.build();
	
	        // print(true) shows the print dialog; it runs on the Swing event thread, and its
	        // DRException is only logged.
	        SwingUtilities.invokeLater(new Runnable() {
	
				@Override
				public void run() {
					 try {
					       report.print(true);
					    }
					    catch (DRException e) {
					 	   log.error("Exception beim Drucken eines JasperReports", e);
					 	   e.printStackTrace();
					    }
				}
	        	
	        });
	 
	    }

}
