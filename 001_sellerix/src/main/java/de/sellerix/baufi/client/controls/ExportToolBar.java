/*
 * An abstract HBox that loads the export toolbar FXML with itself as root and controller, and
 * leaves the Excel, PDF and print handlers to subclasses. It listens weakly to the shared resource
 * bundle property and calls loadResources on each change. Its layout gives every button a minimum
 * width equal to the widest child's preferred width.
 */
package de.sellerix.baufi.client.controls;

import de.sellerix.baufi.client.model.BaufiModel;

import java.io.IOException;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.beans.value.WeakChangeListener;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.layout.HBox;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class ExportToolBar extends HBox {

	@FXML
	private Button btnExportToExcel;

	@FXML
	private Button btnExportToPdf;

	@FXML
	private Button btnPrint;

	/**
	 * The category comes from getClass, so log output is attributed to the concrete subclass.
	 */
	protected Log log = LogFactory.getLog(getClass());

	/**
	 * Held here and registered weakly, so the shared bundle property does not keep a discarded
	 * toolbar alive.
	 */
	private ChangeListener<ResourceBundle> bundleListener;

	@FXML
	protected abstract void exportToExcel(final ActionEvent event);

	@FXML
	protected abstract void exportToPDF(final ActionEvent event);

	@FXML
	protected abstract void printReport(final ActionEvent event);

	protected ExportToolBar() {
		// Loading happens in the superclass constructor, before any subclass constructor body
		// runs, so subclass fields are still unset while the FXML is processed.
		final FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("DarlehenExportToolBar.fxml"));
		fxmlLoader.setController(this);
		fxmlLoader.setRoot(this);
		fxmlLoader.setResources(BaufiModel.getInstance().getBundle());
		try {
			fxmlLoader.load();
		} catch (final IOException exception) {
			throw new RuntimeException(exception);
		}

		BaufiModel.getInstance().bundleProperty().addListener(new WeakChangeListener<>(bundleListener = new ChangeListener<ResourceBundle>() {

			@Override
			public void changed(final ObservableValue<? extends ResourceBundle> observable, final ResourceBundle oldValue, final ResourceBundle newValue) {
				loadResources();
			}
		}));

	}

	private void loadResources() {

	}

	// all buttons get the preferred width of the widest child
	@Override
	protected void layoutChildren() {
		// All children are measured, not only buttons; for example, preferred widths of 80, 95 and
		// 70 give every button a minimum width of 95.
		final double minPrefWidth = calculatePrefChildWidth();
		for (final Node n : getChildren()) {
			if (n instanceof Button) {
				((Button) n).setMinWidth(minPrefWidth);

			}
		}
		// The minimum widths are set first so the HBox layout pass already respects them.
		super.layoutChildren();
	}

	private double calculatePrefChildWidth() {
		double maxPrefWidth = 0d;
		for (final Node n : getChildren()) {
			// Passing -1 asks for the preferred width without a height constraint.
			maxPrefWidth = Math.max(maxPrefWidth, n.prefWidth(-1));
		}
		return maxPrefWidth;
	}
}
