/*
 * Builds the application's main window from an FXML layout and connects its toolbar buttons and
 * three split menu buttons to load, save, print, export, analysis and calculator handlers. Each
 * handler first re-targets its split button, so the button's text, icon and click action repeat
 * the last chosen menu item. Load and save turn the current financing held by BaufiModel into
 * XStream XML and back, while print, export and analysis run as tasks scheduled through
 * ApplicationService and show one shared popup while they run. The window also acts as the
 * status-message monitor, showing a message in a label that fades after a pause. Labels are
 * re-read from the resource bundle whenever the model's bundle property changes.
 */
package de.sellerix.baufi.client.controls;

import com.thoughtworks.xstream.XStream;

import de.sellerix.baufi.Finanzierung;
import de.sellerix.baufi.client.dialog.DarlehenVergleichDialog;
import de.sellerix.baufi.client.dialog.TitledDialog;
import de.sellerix.baufi.client.model.BaufiModel;
import de.sellerix.baufi.client.model.DarlehenModel;
import de.sellerix.baufi.client.model.FinanzierungModel;
import de.sellerix.baufi.client.model.PreferencesManager;
import de.sellerix.baufi.client.tasks.ExcelExportTask;
import de.sellerix.baufi.client.tasks.PdfExportTask;
import de.sellerix.baufi.client.tasks.PrintFinanzierungTask;
import de.sellerix.baufi.client.util.ApplicationService;
import de.sellerix.baufi.client.util.FileChooserService;
import de.sellerix.baufi.client.util.MessageMonitor;
import de.sellerix.baufi.model.Tilgungsplan;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Optional;
import java.util.ResourceBundle;

import javafx.animation.FadeTransition;
import javafx.animation.PauseTransition;
import javafx.animation.SequentialTransition;
import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Task;
import javafx.concurrent.WorkerStateEvent;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Side;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.SplitMenuButton;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.BorderPane;
import javafx.stage.StageStyle;
import javafx.util.Duration;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MainGui extends BorderPane implements MessageMonitor {

	private static Log log = LogFactory.getLog(MainGui.class);
	/**
	 * Milliseconds a status message or the progress indicator stays fully visible before its fade
	 * starts.
	 */
	private static final int STATUS_AVAILABLE_DURATION = 3000;
	/**
	 * Milliseconds the fade from opacity 1 to 0 takes, so a status message is gone about 4000 ms
	 * after it was shown.
	 */
	private static final int FADE_OUT_DURATION = 1000;

	/**
	 * Used as the source of a synthetic ActionEvent, so that openExtras can tell a call coming
	 * from the about dialog apart from a toolbar click.
	 */
	protected static final String ACTIVATION = "activation";

	@FXML
	private Button btnDeleteAll;

	@FXML
	private Button btnGesamttilgungsplan;

	@FXML
	private Button btnNewDarlehen;

	@FXML
	private Button btnNewKfwDarlehen;

	@FXML
	private Button btnAnalytics;

	@FXML
	private Button btnAbout;

	@FXML
	private Button btnSettings;

	@FXML
	private ImageView imgExcelExport;

	@FXML
	private ImageView imgPdfExport;

	@FXML
	private ImageView imgFileOperations;

	@FXML
	private ImageView imgLoad;

	@FXML
	private ImageView imgPrint;

	@FXML
	private ImageView imgPrintAndExport;

	@FXML
	private ImageView imgSave;

	@FXML
	private ImageView imgAnalyticsOperations;

	@FXML
	private ImageView imgAnalytics;

	@FXML
	private ImageView imgCalculators;

	@FXML
	private MenuItem mnuExcelExport;

	@FXML
	private MenuItem mnuLoad;

	@FXML
	private MenuItem mnuPdfExport;

	@FXML
	private MenuItem mnuPrint;

	@FXML
	private MenuItem mnuSave;

	@FXML
	private MenuItem mnuAnalytics;

	@FXML
	private MenuItem mnuCalculators;

	@FXML
	private SplitMenuButton splitMenuFileOperations;

	@FXML
	private SplitMenuButton splitMenuPrintAndExport;

	@FXML
	private SplitMenuButton splitMenuAnalyticsOperations;

	@FXML
	private Label lblStatus;

	@FXML
	private ProgressIndicator progressIndicator;

	/**
	 * Pause-then-fade sequences built once in initMessageAnimations and restarted with
	 * playFromStart on each use.
	 */
	private SequentialTransition messageFadeOut;
	private SequentialTransition progressFadeOut;
	/**
	 * Shared by print, export and analysis; each task shows it when scheduled and hides it when
	 * the task ends.
	 */
	private PopupTaskMonitor popup;

	/**
	 * Kept as fields because the same handler object serves the menu item, the split button face
	 * and, for load and save, the keyboard shortcut.
	 */
	private EventHandler<ActionEvent> loadAction;
	private EventHandler<ActionEvent> saveAction;
	private EventHandler<ActionEvent> printAction;
	private EventHandler<ActionEvent> pdfExportAction;
	private EventHandler<ActionEvent> excelExportAction;
	private EventHandler<ActionEvent> analyticsAction;
	private EventHandler<ActionEvent> calculatorsAction;

	public MainGui() {
		// load the fxml file
		final FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("MainGui.fxml"));
		// Controller and root must be set before load(); setRoot(this) makes the fx:root layout
		// fill this BorderPane instead of creating a new node.
		fxmlLoader.setController(this);
		fxmlLoader.setRoot(this);
		// The FXML's %key texts are resolved from the bundle current at construction; later bundle
		// changes are handled by the listener below.
		fxmlLoader.setResources(BaufiModel.getInstance().getBundle());
		try {
			fxmlLoader.load();
		} catch (IOException exception) {
			// A missing or broken layout is rethrown unchecked, so construction fails and no
			// half-built window is returned.
			throw new RuntimeException(exception);
		}

		// change handler if bundle is exchanged
		BaufiModel.getInstance().bundleProperty().addListener(new ChangeListener<ResourceBundle>() {

			@Override
			public void changed(ObservableValue<? extends ResourceBundle> observable, ResourceBundle oldValue,
					ResourceBundle newValue) {
				log.debug("bundle changed");
				// Only the menu items and plain buttons are set again; the split buttons follow
				// because their text is bound to a menu item's text.
				loadResources();
			}
		});

		// The order matters: the @FXML fields exist only after load(), and the split buttons need
		// the action objects before initSplitMenuButtonController can hand them out.
		initActions();
		initKeyHandlers();
		initMessageAnimations();
		initSplitMenuButtonController();
		// Registers this window as a target for status messages; finalize() removes the
		// registration again.
		ApplicationService.getInstance().registerMessageMonitor(this);
		// Created last, because the popup is only read inside task callbacks that fire after
		// construction.
		popup = new PopupTaskMonitor();
	}

	private void initKeyHandlers() {
		// An event filter runs before the focused child sees the key, so Shortcut+S and Shortcut+L
		// work even when a text field has focus.
		addEventFilter(KeyEvent.KEY_PRESSED, event -> {

			if (event.isShortcutDown()) {
				switch (event.getCode()) {
				case S:
					log.info("Key pressed: " + event.getCode());
					// Passing null is enough because SaveAction and LoadAction never read their
					// event argument.
					saveAction.handle(null);
					break;
				case L:
					log.info("Key pressed: " + event.getCode());
					loadAction.handle(null);
					break;
				default:
					break;
				}
			}
		});
	}

	private void initActions() {
		loadAction = new LoadAction();
		saveAction = new SaveAction();
		printAction = new PrintAction();
		excelExportAction = new ExcelExportAction();
		pdfExportAction = new PdfExportAction();
		analyticsAction = new AnalyticsAction();
		calculatorsAction = new CalculatorsAction();

		// Only the menu items get handlers here; the click on each split button's main area is set
		// by the switchTo methods.
		mnuLoad.setOnAction(loadAction);
		mnuSave.setOnAction(saveAction);
		mnuPrint.setOnAction(printAction);
		mnuExcelExport.setOnAction(excelExportAction);
		mnuPdfExport.setOnAction(pdfExportAction);
		mnuAnalytics.setOnAction(analyticsAction);
		mnuCalculators.setOnAction(calculatorsAction);
	}

	private void initSplitMenuButtonController() {
		// Sets the start state of the three split buttons: load, print and analyze.
		switchToLoadButton();
		switchToPrintButton();
		switchToAnalyticsButton();
	}

	private void switchToPrintButton() {
		// Unbinding first is required, because binding an already bound property to a new source
		// would leave the old text binding in place.
		splitMenuPrintAndExport.textProperty().unbind();
		splitMenuPrintAndExport.textProperty().bind(mnuPrint.textProperty());
		// A new ImageView is made each time because a JavaFX node can have only one parent, and
		// the template image view stays where it is in the layout.
		splitMenuPrintAndExport.setGraphic(new ImageView(imgPrint.getImage()));
		// From now on a click on the button face repeats print, until another item of this menu is
		// chosen.
		splitMenuPrintAndExport.setOnAction(printAction);
	}

	private void switchToExcelButton() {
		splitMenuPrintAndExport.textProperty().unbind();
		splitMenuPrintAndExport.textProperty().bind(mnuExcelExport.textProperty());
		splitMenuPrintAndExport.setGraphic(new ImageView(imgExcelExport.getImage()));
		splitMenuPrintAndExport.setOnAction(excelExportAction);
	}

	private void switchToPdfButton() {
		splitMenuPrintAndExport.textProperty().unbind();
		splitMenuPrintAndExport.textProperty().bind(mnuPdfExport.textProperty());
		splitMenuPrintAndExport.setGraphic(new ImageView(imgPdfExport.getImage()));
		splitMenuPrintAndExport.setOnAction(pdfExportAction);
	}

	private void switchToLoadButton() {
		splitMenuFileOperations.textProperty().unbind();
		splitMenuFileOperations.textProperty().bind(mnuLoad.textProperty());
		splitMenuFileOperations.setGraphic(new ImageView(imgLoad.getImage()));
		splitMenuFileOperations.setOnAction(loadAction);
	}

	private void switchToSaveButton() {
		splitMenuFileOperations.textProperty().unbind();
		splitMenuFileOperations.textProperty().bind(mnuSave.textProperty());
		splitMenuFileOperations.setGraphic(new ImageView(imgSave.getImage()));
		splitMenuFileOperations.setOnAction(saveAction);
	}

	private void switchToAnalyticsButton() {
		splitMenuAnalyticsOperations.textProperty().unbind();
		splitMenuAnalyticsOperations.textProperty().bind(mnuAnalytics.textProperty());
		splitMenuAnalyticsOperations.setGraphic(new ImageView(imgAnalytics.getImage()));
		splitMenuAnalyticsOperations.setOnAction(analyticsAction);
	}

	private void switchToCalculatorsButton() {
		splitMenuAnalyticsOperations.textProperty().unbind();
		splitMenuAnalyticsOperations.textProperty().bind(mnuCalculators.textProperty());
		splitMenuAnalyticsOperations.setGraphic(new ImageView(imgCalculators.getImage()));
		splitMenuAnalyticsOperations.setOnAction(calculatorsAction);
	}

	private void loadResources() {
		// Each key is looked up in the bundle current at call time; a key missing from the new
		// bundle makes getString throw MissingResourceException.
		mnuLoad.setText(BaufiModel.getInstance().getBundle().getString("loadButton"));
		mnuSave.setText(BaufiModel.getInstance().getBundle().getString("saveButton"));
		mnuPrint.setText(BaufiModel.getInstance().getBundle().getString("printButton"));
		mnuPdfExport.setText(BaufiModel.getInstance().getBundle().getString("pdfButton"));
		mnuExcelExport.setText(BaufiModel.getInstance().getBundle().getString("excelButton"));
		btnNewDarlehen.setText(BaufiModel.getInstance().getBundle().getString("darlehenButton"));
		btnNewKfwDarlehen.setText(BaufiModel.getInstance().getBundle().getString("kfwDarlehenButton"));
		mnuAnalytics.setText(BaufiModel.getInstance().getBundle().getString("analyzeButton"));
		mnuCalculators.setText(BaufiModel.getInstance().getBundle().getString("calculatorsButton"));
		btnDeleteAll.setText(BaufiModel.getInstance().getBundle().getString("deleteButton"));
		btnSettings.setText(BaufiModel.getInstance().getBundle().getString("extraButton"));
		btnAbout.setText(BaufiModel.getInstance().getBundle().getString("aboutButton"));
	}

	private void initMessageAnimations() {
		// The status label goes from opacity 1 to 0 in FADE_OUT_DURATION.
		FadeTransition statusFadeOut = new FadeTransition(Duration.millis(FADE_OUT_DURATION), lblStatus);
		statusFadeOut.setFromValue(1);
		statusFadeOut.setToValue(0);
		// Clearing the text and putting opacity back to 1 at the end of the fade leaves the label
		// empty but visible, ready for the next message.
		statusFadeOut.setOnFinished(event -> {
			lblStatus.setText("");
			lblStatus.setOpacity(1);
		});

		// A 3000 ms pause followed by a 1000 ms fade.
		messageFadeOut = new SequentialTransition(new PauseTransition(new Duration(STATUS_AVAILABLE_DURATION)),
				statusFadeOut);

		// Unlike the status fade, this one leaves the indicator at opacity 0; the analysis task's
		// scheduled handler sets it back to 1.
		FadeTransition progressFade = new FadeTransition(Duration.millis(FADE_OUT_DURATION), progressIndicator);
		progressFade.setFromValue(1);
		progressFade.setToValue(0);
		progressFadeOut = new SequentialTransition(new PauseTransition(new Duration(STATUS_AVAILABLE_DURATION)),
				progressFade);
	}

	@FXML
	private void deleteAll(final ActionEvent event) {
		// Removes all loans of the current financing at once, without asking first.
		BaufiModel.getInstance().getCurrentFinanzierung().removeAllDarlehen();
		ApplicationService.getInstance()
				.showMessage(BaufiModel.getInstance().getBundle().getString("allLoansDeleted"));
	}

	/**
	 * add a new standard loan
	 * 
	 * @param event
	 */
	@FXML
	private void newDarlehen(final ActionEvent event) {
		// Starts from the default loan model and gives it a description made by the model, so new
		// loans get distinct names.
		final DarlehenModel darlehen = DarlehenModel.getDefaultModel();
		darlehen.setDescription(BaufiModel.getInstance().createNewDarlehenDescription());
		BaufiModel.getInstance().getCurrentFinanzierung().addDarlehen(darlehen);
		ApplicationService.getInstance().showMessage(BaufiModel.getInstance().getBundle().getString("newLoanAdded"));
	}

	/**
	 * add a new kfw loan
	 * 
	 * @param event
	 */
	@FXML
	private void newKfwDarlehen(final ActionEvent event) {
		final DarlehenModel kfwDarlehen = DarlehenModel.getDefaultModel();
		// Differs from newDarlehen only in this flag and in the description generator used.
		kfwDarlehen.setKfwDarlehen(Boolean.TRUE);
		kfwDarlehen.setDescription(BaufiModel.getInstance().createNewKfwDarlehenDescription());
		BaufiModel.getInstance().getCurrentFinanzierung().addDarlehen(kfwDarlehen);
		ApplicationService.getInstance().showMessage(BaufiModel.getInstance().getBundle().getString("newLoanAdded"));
	}

	@FXML
	private void openAbout(final ActionEvent event) {

		// The dialog title and content are built new on each call, so the texts come from the
		// bundle current at opening time.
		final TitledDialog titledDialog = new TitledDialog(BaufiModel.getInstance().getBundle().getString("about"));
		final AboutDialog about = new AboutDialog();
		titledDialog.setCenter(about);
		final FadingModalDialog dialog = new FadingModalDialog(titledDialog);

		titledDialog.getCloseButton().setOnAction(new EventHandler<ActionEvent>() {

			@Override
			public void handle(final ActionEvent closeEvent) {
				dialog.closeCentered();
			}
		});
		// The activate button closes the about dialog first and then opens the extras dialog with
		// the activation tab already selected.
		about.btnActivate.setOnAction(new EventHandler<ActionEvent>() {

			@Override
			public void handle(final ActionEvent event) {
				dialog.closeCentered();
				// The event's source is the ACTIVATION string, which openExtras checks to select
				// tab index 1.
				openExtras(new ActionEvent(ACTIVATION, null));
			}
		});
		dialog.showCentered(getScene().getWindow());
	}

	@FXML
	private void openExtras(final ActionEvent event) {
		// Builds a tab pane with settings (index 0) and activation (index 1); a plain toolbar
		// click opens the settings tab.
		final TitledDialog titledDialog = new TitledDialog(BaufiModel.getInstance().getBundle().getString("extras"));
		final Tab tabSettings = new Tab();
		tabSettings.setText(BaufiModel.getInstance().getBundle().getString("settings"));
		tabSettings.setContent(new SettingsView());
		tabSettings.setClosable(false);
		final Tab tabActivation = new Tab();
		tabActivation.setText(BaufiModel.getInstance().getBundle().getString("activation"));
		tabActivation.setContent(new ActivationForm());
		tabActivation.setClosable(false);
		final TabPane root = new TabPane();
		root.getTabs().addAll(tabSettings, tabActivation);
		// Tabs are placed down the left edge of the dialog.
		root.setSide(Side.LEFT);
		// Keeps both tab titles in step with later bundle changes, until the dialog is closed.
		final ChangeListener<ResourceBundle> bundleListener = new ChangeListener<ResourceBundle>() {

			@Override
			public void changed(ObservableValue<? extends ResourceBundle> observable, ResourceBundle oldValue,
					ResourceBundle newValue) {
				tabSettings.setText(BaufiModel.getInstance().getBundle().getString("settings"));
				tabActivation.setText(BaufiModel.getInstance().getBundle().getString("activation"));
			}
		};
		BaufiModel.getInstance().bundleProperty().addListener(bundleListener);
		// The event is null-checked because openExtras can also be called from code; an FXML click
		// carries the button as its source, so only a call from the about dialog matches.
		if (event != null) {
			Object source = event.getSource();
			if (ACTIVATION.equals(source)) {
				root.getSelectionModel().select(1);
			}
		}
		titledDialog.setCenter(root);
		final FadingModalDialog dialog = new FadingModalDialog(titledDialog);

		titledDialog.getCloseButton().setOnAction(new EventHandler<ActionEvent>() {

			@Override
			public void handle(final ActionEvent closeEvent) {
				// Removing the listener on close stops the global bundle property from keeping the
				// closed dialog's tabs reachable and updating them.
				BaufiModel.getInstance().bundleProperty().removeListener(bundleListener);
				dialog.closeCentered();
			}
		});
		dialog.showCentered(getScene().getWindow());
	}

	// ----------------------------------------------------------------------------------------------------
	// implementation of messagemonitor
	// ----------------------------------------------------------------------------------------------------

	@Override
	public void showMessage(String message) {
		// A new message replaces the current one at once.
		lblStatus.setText(message);
		// Restarting from the beginning gives every message the full 3000 ms of display, even when
		// the previous fade was still running.
		messageFadeOut.playFromStart();
	}

	// ----------------------------------------------------------------------------------------------------
	// Event-Handler
	// ----------------------------------------------------------------------------------------------------

	public class LoadAction implements EventHandler<ActionEvent> {

		/**
		 * Asks the user for a file, reads a financing from its XML and replaces the data of the
		 * current financing with it.
		 */
		@Override
		public void handle(ActionEvent event) {
			log.debug("load Finanzierung");
			// Re-targets the file split button first, so it shows load even when the user cancels
			// the chooser.
			MainGui.this.switchToLoadButton();
			try {
				final File f = FileChooserService.getInstance().getFileToOpen(getScene());
				// A null file means the chooser was cancelled, and nothing changes.
				if (f == null) {
					return;
				}
				final XStream xstream = new XStream();
				// Restricts deserialization to types under de.sellerix.baufi. A file that names
				// any other type makes fromXML throw, and the catch below reports it in the error
				// dialog.
				XStream.setupDefaultSecurity(xstream);
				xstream.allowTypesByWildcard(new String[] { "de.sellerix.baufi.**" });
				// Any failure here, including an unreadable file or a root element that is not a
				// Finanzierung (ClassCastException), ends in the catch block below.
				final Finanzierung finanzierung = (Finanzierung) xstream.fromXML(f);
				// The current FinanzierungModel instance is kept and gets the loaded data, so
				// views bound to it stay connected.
				BaufiModel.getInstance().getCurrentFinanzierung().setFinanzierung(finanzierung);
				ApplicationService.getInstance()
						.showMessage(BaufiModel.getInstance().getBundle().getString("file.loaded"));
				// Only the bare file name is stored; a later save joins it with the preferred last
				// directory, not with the folder the file came from.
				BaufiModel.getInstance().setFilename(f.getName());
			} catch (Exception e) {
				// Every failure is logged and shown in the detailed error dialog with its stack
				// trace.
				log.error("Error while loading BaufiFX file", e);
				showError(e);
			}
		}
	}

	/**
	 * Writes the current financing as XStream XML, either to the remembered file name or to a file
	 * the user picks.
	 */
	public class SaveAction implements EventHandler<ActionEvent> {

		@Override
		public void handle(ActionEvent event) {
			log.debug("save Finanzierung");
			MainGui.this.switchToSaveButton();
			File f = null;
			// A remembered, non-empty name means the file is saved again without a dialog.
			final String filename = BaufiModel.getInstance().getFilename();

			if (filename != null && filename.length() > 0) {
				File directory = new File(PreferencesManager.getInstance().getLastDirectory());
				// Example: the name plan.xml and a last directory of /data/baufi give
				// /data/baufi/plan.xml.
				f = new File(directory.getAbsolutePath() + File.separator + filename);
				log.info("Save filename=" + f.getAbsolutePath());
			} else {
				// With no remembered name the user is asked; a cancelled chooser (null) ends the
				// save with nothing written.
				f = FileChooserService.getInstance().getFileToSave(getScene());
				if (f == null) {
					return;
				}
			}
			final XStream xstream = new XStream();
			final Finanzierung finanzierung = BaufiModel.getInstance().getCurrentFinanzierung().getFinanzierung();
			// try-with-resources closes the stream even when toXML throws.
			try (FileOutputStream out = new FileOutputStream(f)) {
				xstream.toXML(finanzierung, out);
			} catch (IOException e) {
				// A write failure is reported only as a status message, and the early return keeps
				// the remembered file name unchanged.
				log.fatal("problems during saving of baufi data", e);
				ApplicationService.getInstance()
						.showMessage(BaufiModel.getInstance().getBundle().getString("error.while.saving"));
				return;
			}
			ApplicationService.getInstance()
					.showMessage(BaufiModel.getInstance().getBundle().getString("file.saved"));
			// The name is stored only after a successful write, so the next Shortcut+S saves to
			// the same place without asking.
			BaufiModel.getInstance().setFilename(f.getName());
		}
	}

	/**
	 * Runs the print as a background task and reports a failure in the error dialog.
	 */
	public class PrintAction implements EventHandler<ActionEvent> {

		@Override
		public void handle(ActionEvent event) {
			log.debug("print Finanzierung");
			MainGui.this.switchToPrintButton();

			// The popup is shown when the task is scheduled, and hidden again on success or failure.
			PrintFinanzierungTask task = new PrintFinanzierungTask();
			task.setOnScheduled(new EventHandler<WorkerStateEvent>() {

				@Override
				public void handle(final WorkerStateEvent event) {
					// Handlers of a worker run on the JavaFX application thread, so runLater only
					// moves the popup showing to a later pass of the event queue.
					Platform.runLater(new Runnable() {

						@Override
						public void run() {
							popup.centerOnScreen();
							popup.show(getScene().getWindow());							
						}
					});
				}

			});
			task.setOnSucceeded(new EventHandler<WorkerStateEvent>() {

				@Override
				public void handle(final WorkerStateEvent event) {
					Platform.runLater(new Runnable() {

						@Override
						public void run() {
							popup.hide();
						}
					});
				}

			});
			// Failure hides the popup at once and shows the task's exception with its stack trace.
			task.setOnFailed(failedEvent -> {
				popup.hide();
				showError(task.getException());
			});
			// ApplicationService decides where and when the task runs; the callbacks above fire as
			// its state changes.
			ApplicationService.getInstance().scheduleTask(task);
		}
	}

	/**
	 * Asks for an Excel target file and writes the export in a background task, with the same
	 * popup handling as printing.
	 */
	public class ExcelExportAction implements EventHandler<ActionEvent> {

		@Override
		public void handle(ActionEvent event) {
			log.debug("export Finanzierung to Excel");
			MainGui.this.switchToExcelButton();
			// A cancelled chooser returns null, and then no task is created.
			File f = FileChooserService.getInstance().getExcelExportFile(getScene());
			if (f == null) {
				return;
			}

			// The task gets the chosen file when it is constructed.
			ExcelExportTask task = new ExcelExportTask(f);
			task.setOnScheduled(new EventHandler<WorkerStateEvent>() {

				@Override
				public void handle(final WorkerStateEvent event) {
					Platform.runLater(new Runnable() {

						@Override
						public void run() {
							popup.centerOnScreen();
							popup.show(getScene().getWindow());
						}
					});
				}

			});
			task.setOnSucceeded(new EventHandler<WorkerStateEvent>() {

				@Override
				public void handle(final WorkerStateEvent event) {
					Platform.runLater(new Runnable() {

						@Override
						public void run() {
							popup.hide();
						}
					});
				}

			});
			task.setOnFailed(failedEvent -> {
				popup.hide();
				showError(task.getException());
			});
			ApplicationService.getInstance().scheduleTask(task);

		}
	}

	/**
	 * Asks for a PDF target file and writes the export in a background task, with the same popup
	 * handling as printing.
	 */
	public class PdfExportAction implements EventHandler<ActionEvent> {

		@Override
		public void handle(ActionEvent event) {
			log.debug("export Finanzierung to Pdf");
			MainGui.this.switchToPdfButton();
			// Returns without a task when the chooser is cancelled.
			File f = FileChooserService.getInstance().getPdfExportFile(getScene());
			if (f == null) {
				return;
			}

			PdfExportTask task = new PdfExportTask(f);
			task.setOnScheduled(new EventHandler<WorkerStateEvent>() {

				@Override
				public void handle(final WorkerStateEvent event) {
					Platform.runLater(new Runnable() {

						@Override
						public void run() {
							popup.centerOnScreen();
							popup.show(getScene().getWindow());
						}
					});
				}

			});
			task.setOnSucceeded(new EventHandler<WorkerStateEvent>() {

				@Override
				public void handle(final WorkerStateEvent event) {
					Platform.runLater(new Runnable() {

						@Override
						public void run() {
							popup.hide();
						}
					});
				}

			});
			task.setOnFailed(failedEvent -> {
				popup.hide();
				showError(task.getException());
			});
			ApplicationService.getInstance().scheduleTask(task);

		}
	}

	/**
	 * Runs the financing analysis in a background task and then opens the analysis deck in a modal
	 * dialog.
	 */
	public class AnalyticsAction implements EventHandler<ActionEvent> {

		@Override
		public void handle(ActionEvent actionEvent) {

			MainGui.this.switchToAnalyticsButton();
			FinanzierungModel finanzierung = BaufiModel.getInstance().getCurrentFinanzierung();
			// A financing with a null or empty loan list shows a status message instead of
			// starting an analysis.
			if (finanzierung.getDarlehenListe() == null || finanzierung.getDarlehenListe().size() == 0) {
				showMessage(BaufiModel.getInstance().getBundle().getString("noLoanAvailable"));
				return;
			}

			// The task comes from the financing model itself, so it works on that model's current
			// loans.
			Task<Tilgungsplan> task = finanzierung.createAnalyseTask();
			task.setOnScheduled(new EventHandler<WorkerStateEvent>() {

				@Override
				public void handle(final WorkerStateEvent event) {
					// The indicator is set back to opacity 1 here because the previous run's
					// progressFadeOut left it at 0.
					progressIndicator.setOpacity(1);
					Platform.runLater(new Runnable() {

						@Override
						public void run() {							
							popup.centerOnScreen();
							popup.show(getScene().getWindow());
						}
					});
				}

			});
			task.setOnSucceeded(new EventHandler<WorkerStateEvent>() {

				@Override
				public void handle(final WorkerStateEvent event) {
					log.debug("before showing AnalysisDeck");
					// Starts the 3000 ms pause and 1000 ms fade of the progress indicator while
					// the deck is built.
					progressFadeOut.playFromStart();

					// A short-lived helper task on its own thread waits 250 ms and then hands the
					// dialog building back to the application thread.
					Task<Object> task = new Task<Object>() {

						@Override
						protected Object call() throws Exception {
							log.debug("thread=" + Thread.currentThread().getName());
							Thread.sleep(250);
							log.debug("thread=" + Thread.currentThread().getName());
							// All creation of dialog nodes happens on the JavaFX application
							// thread, as the toolkit requires.
							Platform.runLater(new Runnable() {

								@Override
								public void run() {
									final TitledDialog titledDialog = new TitledDialog(
											BaufiModel.getInstance().getBundle().getString("analysisDeck.title"));

									final AnalyseDeck analyseDeck = new AnalyseDeck(
											BaufiModel.getInstance().getCurrentFinanzierung());
									titledDialog.setCenter(analyseDeck);

									// The analysis dialog uses a decorated window, unlike the
									// other dialogs, which use the default style.
									final FadingModalDialog dialog = new FadingModalDialog(titledDialog, StageStyle.DECORATED);

									titledDialog.getCloseButton().setOnAction(new EventHandler<ActionEvent>() {

										@Override
										public void handle(final ActionEvent closeEvent) {
											dialog.closeCentered();
										}
									});
									// The popup stays visible until the deck is ready, and is
									// hidden just before the dialog opens.
									popup.hide();
									dialog.showCentered(getScene().getWindow());
									// Focus is requested so key input goes to the new dialog at
									// once.
									dialog.requestFocus();
								}
							});
							return null;
						}
					};

					// Runs on a plain new thread, not through ApplicationService.
					new Thread(task).start();
				}

			});
			task.setOnFailed(event -> {
				progressFadeOut.playFromStart();
				Throwable exception = task.getException();
				// A failed task with no exception is only logged, and no error dialog appears.
				if (exception != null) {
					log.error("Error while executing task", task.getException());
					popup.hide();
					showError(task.getException());
				} else {
					log.error("Error while executing task, but no Exception available");
				}
			});
			// The task is handed to ApplicationService only after all three handlers are set, so
			// none of its state changes are missed.
			ApplicationService.getInstance().scheduleTask(task);
		}
	}

	/**
	 * Opens the loan comparison dialog modally; no task is used because nothing is computed up
	 * front.
	 */
	public class CalculatorsAction implements EventHandler<ActionEvent> {

		@Override
		public void handle(ActionEvent actionEvent) {

			MainGui.this.switchToCalculatorsButton();
			DarlehenVergleichDialog panel = new DarlehenVergleichDialog();
			// The comparison panel brings its own close button, so it is not wrapped in a
			// TitledDialog.
			final FadingModalDialog dialog = new FadingModalDialog(panel);

			panel.getCloseButton().setOnAction(new EventHandler<ActionEvent>() {

				@Override
				public void handle(final ActionEvent closeEvent) {
					dialog.closeCentered();
				}
			});

			dialog.showCentered(getScene().getWindow());
			dialog.requestFocus();
			log.info("CalculatorsButtons pressed");
		}
	}

	/**
	 * Takes this window off ApplicationService's list of message monitors when the object is
	 * finalized.
	 */
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		ApplicationService.getInstance().deregisterMessageMonitor(this);
	}

	/**
	 * Shows a modal error alert with localized texts and the full stack trace of the given
	 * throwable in its expandable details area.
	 */
	private void showError(Throwable e) {
		final DetailedAlert alert = new DetailedAlert(Alert.AlertType.ERROR);
		alert.setTitle(BaufiModel.getInstance().getBundle().getString("error.detailedErrorDialog.title"));
		alert.setHeaderText(BaufiModel.getInstance().getBundle().getString("error.detailedErrorDialog.header"));
		alert.setContentText(BaufiModel.getInstance().getBundle().getString("error.detailedErrorDialog.contentText"));

		alert.getDetailsTitle()
				.setText(BaufiModel.getInstance().getBundle().getString("error.detailedErrorDialog.detailsTitleText"));
		// Commons Lang renders the throwable with its cause chain as text.
		String stackTrace = ExceptionUtils.getStackTrace(e);
		alert.getDetailsText().setText(stackTrace);

		// showAndWait blocks the calling handler until the user closes the alert, and the button
		// chosen has no effect.
		Optional<ButtonType> result = alert.showAndWait();
		if (result.isPresent() && result.get() == ButtonType.OK) {
			// nothing to do...
		}
	}

}
