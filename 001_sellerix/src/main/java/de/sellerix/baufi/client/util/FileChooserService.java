package de.sellerix.baufi.client.util;

import de.sellerix.baufi.client.model.BaufiModel;
import de.sellerix.baufi.client.model.PreferencesManager;

import java.io.File;

import javafx.scene.Scene;
import javafx.stage.FileChooser;
import javafx.stage.FileChooser.ExtensionFilter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Verwaltung der Funktionalit&auml;t zum &Ouml;ffnen und Speichern von xml-Dateien.
 *
 */
public final class FileChooserService {

	private static Log log = LogFactory.getLog(FileChooserService.class);

	private static FileChooserService instance;

	/**
	 * @return the instance
	 */
	public static FileChooserService getInstance() {
		// Created lazily on the first call, without locking. Construction already needs the
		// BaufiModel bundle for the field initialisers.
		if (null == instance){
			instance = new FileChooserService();
		}
		return instance;
	}

	/**
	 * The label is read from the bundle once, when the singleton is created, and later bundle
	 * changes do not alter it.
	 */
	private FileChooser.ExtensionFilter baufiExtensionFilter = new FileChooser.ExtensionFilter(BaufiModel.getInstance().getBundle().getString("fileFilter"), "*.xml");
	private FileChooser.ExtensionFilter iconImageExtensionFilter = new FileChooser.ExtensionFilter("Icon Files", "*.png", "*.jpg", "*.jpeg");
	
	/**
	 * Singleton, der privat ist.
	 */
	private FileChooserService() {
	}

	/**
	 * Öffnet einen FileChooser um eine zu speichernde PDF-Datei auszuwählen.
	 * Fehlt die Endung ".pdf", wird sie angehängt.
	 * 
	 * @param scene {@link Scene}
	 * @return File verwaltete Datei
	 */
	public File getPdfExportFile(Scene scene) {
		ExtensionFilter pdfExtensionFilter = new FileChooser.ExtensionFilter(
				BaufiModel.getInstance().getBundle().getString("pdfFileFilter"), "*.pdf");
		FileChooser fileChooser = createFileChooser(pdfExtensionFilter);
		File f = fileChooser.showSaveDialog(scene.getWindow());
		// A cancelled dialog returns null and leaves the remembered directory unchanged.
		if (f == null) {
			return null;
		}
		// The check ignores case, so "Bericht.PDF" is kept. "bericht" becomes "bericht.pdf" and
		// "bericht.pdf.txt" becomes "bericht.pdf.txt.pdf".
		if (!f.getAbsolutePath().toLowerCase().endsWith(".pdf")) {
			f = new File(f.getAbsolutePath() + ".pdf");
		}
		// The parent of the final file is stored, so the next chooser of any type starts in this
		// folder.
		PreferencesManager.getInstance().setLastDirectory(f.getParent());
		return f;
	}

	/**
	 * Erzeugt einen Filechooser mit dem übergebenen ExtensionFilter und den letzten
	 * Pfad, der über den PreferencesManager gesetzt ist.
	 * 
	 * @param extensionFilter {@link ExtensionFilter}
	 * @return FileChooser
	 */
	private FileChooser createFileChooser(ExtensionFilter extensionFilter) {
		log.debug("Creating FileChooser for " + extensionFilter);
		FileChooser fileChooser = new FileChooser();
		fileChooser.getExtensionFilters().addAll(extensionFilter);
		/*
		 * Das zuletzt benutzte Verzeichnis wird nur verwendet, wenn es noch existiert.
		 */
		File directory = new File(PreferencesManager.getInstance().getLastDirectory());
		log.debug("last directory " + directory);
		// A stored path that no longer exists is skipped, leaving the chooser at its default
		// directory.
		if (directory.exists()) {
			fileChooser.setInitialDirectory(directory);
		}
		return fileChooser;
	}

	/**
	 * Öffnet einen FileChooser um eine zu speichernde Excel-Datei auszuwählen.
	 * @param scene {@link Scene}
	 * @return File
	 */
	public File getExcelExportFile(Scene scene){

		ExtensionFilter excelExtensionFilter = new FileChooser.ExtensionFilter(
				BaufiModel.getInstance().getBundle().getString("excelFileFilter"), "*.xls");
		FileChooser fileChooser = createFileChooser(excelExtensionFilter);
		File f = fileChooser.showSaveDialog(scene.getWindow());
		if (f == null) {
			return null;
		}
		// This follows the same rule as for PDF: "Tabelle.XLS" is kept and "tabelle" becomes
		// "tabelle.xls".
		if (!f.getAbsolutePath().toLowerCase().endsWith(".xls")) {
			f = new File(f.getAbsolutePath() + ".xls");
		}
		PreferencesManager.getInstance().setLastDirectory(f.getParent());
		return f;
	}

	/**
	 * Öffnet einen FileChooser, der einitial im Ordner, der über den PreferencesManager festgelegt
	 * wurde, startet. Als FileTyp werden xml-Dateien angeboten. Die Auswahl kann abgebrochen
	 * werden.
	 * 
	 * @return {@link File} oder <code>null</code> bei Abbruch.
	 */
	public File getFileToOpen(Scene scene) {
		FileChooser fileChooser = createFileChooser(baufiExtensionFilter);

		// No extension is appended when opening, and the selected file is returned as it is.
		File f = fileChooser.showOpenDialog(scene.getWindow());

		if (f == null) {
			return null;
		}
		PreferencesManager.getInstance().setLastDirectory(f.getParent());
		return f;
	}

	/**
	 * Öffnet einen FileChooser, der eine zu sichernde xml-Datei auswählt.
	 * @param scene {@link Scene}
	 * @return {@link File}
	 */
	public File getFileToSave(Scene scene) {

		FileChooser fileChooser = createFileChooser(baufiExtensionFilter);

		File f = fileChooser.showSaveDialog(scene.getWindow());
		if (f == null) {
			return null;
		}
		// "Plan.XML" is kept and "plan" becomes "plan.xml".
		if (!f.getAbsolutePath().toLowerCase().endsWith(".xml")) {
			f = new File(f.getAbsolutePath() + ".xml");
		}
		PreferencesManager.getInstance().setLastDirectory(f.getParent());
		return f;
	}

	/**
	 * Öffnet einen FileChooser, der ein Icon-Bild zum Anzeigen auswählt.
	 * @param scene {@link Scene}
	 * @return {@link File}
	 */
	public File getImageFileToOpen(Scene scene) {
		FileChooser fileChooser = createFileChooser(iconImageExtensionFilter);
		File f = fileChooser.showOpenDialog(scene.getWindow());
		if (f == null) {
			return null;
		}
		PreferencesManager.getInstance().setLastDirectory(f.getParent());
		return f;
	}
}
