/*
 * Lets the user list, add, edit and delete the partial drawdowns of one loan, in a JavaFX pane
 * built from an FXML layout that this class loads as both root and controller. The table is given
 * the list returned by the loan's getter, so add, replace and delete act on that list. The form
 * holds a date, an amount and a note. Save checks them against the loan's payout date and the
 * amount not yet drawn, then adds a new row or replaces the edited one. The editMode flag
 * separates adding from editing and relabels the buttons, and resetSelectionAndSort returns the
 * form to add mode with fresh defaults after each action.
 */
package de.sellerix.baufi.client.controls;

import de.sellerix.baufi.client.model.BaufiModel;
import de.sellerix.baufi.client.model.DarlehenModel;
import de.sellerix.baufi.model.Teilbereitstellung;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ObservableValue;
import javafx.collections.ListChangeListener;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.BorderPane;

import jfxtras.labs.scene.control.BigDecimalField;
import jfxtras.scene.control.CalendarTextField;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TeilbereitstellungEditor extends BorderPane {

	private static final Log log = LogFactory.getLog(TeilbereitstellungEditor.class);

	/**
	 * Loan whose drawdown list the table shows; its payout date and total amount limit what the
	 * form accepts.
	 */
	private final DarlehenModel darlehen;

	@FXML
	private Label lblEditAreaTitle;
	@FXML
	private TableView<Teilbereitstellung> tblTeilbereitstellungen;
	@FXML
	private TableColumn<Teilbereitstellung, Date> colDatum;
	@FXML
	private TableColumn<Teilbereitstellung, BigDecimal> colBetrag;
	@FXML
	private TableColumn<Teilbereitstellung, String> colBeschreibung;
	@FXML
	private CalendarTextField txtDatum;
	@FXML
	private BigDecimalField txtBetrag;
	@FXML
	private TextField txtNotizen;
	@FXML
	private Button btnSave;
	@FXML
	private Button btnEdit;
	@FXML
	private Button btnDelete;
	@FXML
	private Label statusBar;

	/**
	 * True while the form holds an existing row. It starts true so that the first switch to false
	 * during construction fires the listener and sets the add-mode labels.
	 */
	private final BooleanProperty editMode;

	/** The row loaded into the form by edit(); null outside edit mode. */
	private Teilbereitstellung editedTeilbereitstellung;

	public TeilbereitstellungEditor() {
		this(DarlehenModel.getDefaultModel());
		log.debug("in TeilbereitstellungEditor()");
	}

	public TeilbereitstellungEditor(final DarlehenModel darlehen) {
		log.debug("in TeilbereitstellungEditor(Darlehen darlehen)");
		this.darlehen = darlehen;
		this.editMode = new SimpleBooleanProperty(true);

		// Loading with this object as both controller and root injects the @FXML fields, so every
		// step below that touches controls has to run after load().
		final FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("TeilbereitstellungEditor.fxml"));
		fxmlLoader.setController(this);
		fxmlLoader.setRoot(this);
		fxmlLoader.setResources(BaufiModel.getInstance().getBundle());
		try {
			fxmlLoader.load();
		} catch (final IOException exception) {
			// A missing or broken layout makes the constructor fail with an unchecked exception
			// instead of returning a half-built control.
			throw new RuntimeException(exception);
		}
		configureUIControls();
		// Focus is requested on a later pulse because the pane is not yet part of a scene while
		// the constructor runs.
		Platform.runLater(new Runnable() {

			@Override
			public void run() {
				txtDatum.requestFocus();
			}
		});
		// Runs after configureUIControls so the editMode listener and the cell factories already
		// exist when the model list is attached and the form is reset.
		initModels();
	}

	private void configureUIControls() {
		tblTeilbereitstellungen.getItems().addListener((ListChangeListener.Change<? extends Teilbereitstellung> change) -> {
			darlehen.getTeilbereitstellungen().clear();
			darlehen.getTeilbereitstellungen().addAll(tblTeilbereitstellungen.getItems());
			log.debug("table items changed " + darlehen.getTeilbereitstellungen().size());
		});
		tblTeilbereitstellungen.setPlaceholder(new Label(BaufiModel.getInstance().getBundle().getString("teilbereitstellungEditor.lbl.noVertragsaenderungen")));
		tblTeilbereitstellungen.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY_FLEX_LAST_COLUMN);
		// In edit mode, save commits the changes and the edit button becomes a cancel button;
		// otherwise they read add and edit.
		this.editMode.addListener((final ObservableValue<? extends Boolean> observable, final Boolean oldValue, final Boolean newValue) -> {
			log.debug("editMode changed to " + newValue);
			if (newValue) {
				btnSave.setText(BaufiModel.getInstance().getBundle().getString("saveEditButton"));
				btnEdit.setText(BaufiModel.getInstance().getBundle().getString("cancelButton"));
				lblEditAreaTitle.setText(BaufiModel.getInstance().getBundle().getString("teilbereitstellungEditor.title.edit"));
			} else {
				btnSave.setText(BaufiModel.getInstance().getBundle().getString("addButton"));
				btnEdit.setText(BaufiModel.getInstance().getBundle().getString("editButton"));
				lblEditAreaTitle.setText(BaufiModel.getInstance().getBundle().getString("teilbereitstellungEditor.title.add"));
			}
		});

		colDatum.setCellValueFactory(new PropertyValueFactory<>("datum"));
		colDatum.setCellFactory(param -> {
			return new RealDateTableCell<Teilbereitstellung>() {
				@Override
				protected void onCommit() {
					log.debug("in onCommit() colDatum");
				}
			};
		});
		colBetrag.setCellValueFactory(new PropertyValueFactory<>("betrag"));
		colBetrag.setCellFactory(param -> {
			return new AmountTableCell<Teilbereitstellung>() {
				@Override
				void onCommit() {
					log.debug("in onCommit() colBetrag");
				}
			};
		});
		colBeschreibung.setCellValueFactory(new PropertyValueFactory<>("beschreibung"));
		// Rows are ordered by date, with ties broken by amount; sort() in resetSelectionAndSort
		// reapplies this after each change.
		tblTeilbereitstellungen.getSortOrder().addAll(new TableColumn[]{ colDatum, colBetrag });

		tblTeilbereitstellungen.setRowFactory(tv -> {
			TableRow<Teilbereitstellung> row = new TableRow<>();
			row.setOnMouseClicked(event -> {
				// Setting editMode to false first makes edit() load the double-clicked row instead
				// of treating the call as a cancel, even while another row is being edited.
				if (event.getClickCount() == 2 && (!row.isEmpty())) {
					editMode.setValue(false);
					edit(null);
				}
			});
			return row;
		});
		// Delete and edit need a selected row; a selected index of -1 means none.
		btnDelete.disableProperty().bind(Bindings.equal(tblTeilbereitstellungen.getSelectionModel().selectedIndexProperty(), -1));
		btnEdit.disableProperty().bind(Bindings.equal(tblTeilbereitstellungen.getSelectionModel().selectedIndexProperty(), -1));

		ObjectProperty<NumberFormat> amountFormat = BaufiModel.getInstance().amountFormatProperty();
		// The inputs follow the application-wide amount format, locale and date format, so changes
		// there reformat the fields.
		txtBetrag.formatProperty().bind(amountFormat);
		txtDatum.localeProperty().bind(BaufiModel.getInstance().localeProperty());
		txtDatum.dateFormatProperty().bind(BaufiModel.getInstance().dateFormatProperty());

		// Escape anywhere in the pane discards the form and leaves edit mode. As a filter, it runs
		// before the focused control handles the key.
		addEventFilter(KeyEvent.KEY_PRESSED, event -> {
			if (event.getCode().equals(KeyCode.ESCAPE)) {
				resetSelectionAndSort();
			}
		});
		statusBar.setText(null);
	}

	/**
	 * Remaining amount of the loan not yet covered by partial drawdowns. In edit mode the edited
	 * row is left out, because it is about to be replaced. Example: loan 100000, rows 30000 and
	 * 20000. Adding gives 50000; editing the 20000 row gives 70000.
	 */
	private BigDecimal getNochNichtBereitgestellterRestbetrag() {
		BigDecimal summeTeilbereitstellungen = tblTeilbereitstellungen.getItems().stream()
			.map(Teilbereitstellung::getBetrag)
			.reduce(BigDecimal.ZERO, BigDecimal::add);

		if (editMode.getValue()) {
			if (editedTeilbereitstellung != null) {
				summeTeilbereitstellungen = summeTeilbereitstellungen.subtract(editedTeilbereitstellung.getBetrag());
			}
		}
		return darlehen.getBetrag().subtract(summeTeilbereitstellungen);
	}

	private void initModels() {
		// The table works directly on the loan's list, so the add, set and removeAll calls below
		// change the loan model.
		tblTeilbereitstellungen.setItems(this.darlehen.getTeilbereitstellungen());
		resetSelectionAndSort();
		this.initInputFields();
		this.editMode.set(false);
	}

	/**
	 * Initialisiert die Eingabefelder mit sinnvollen Default-Daten.
	 */
	private void initInputFields() {
		// The amount defaults to the remainder, which passes isBetragValid unchanged.
		this.txtBetrag.setNumber(getNochNichtBereitgestellterRestbetrag());
		Calendar cal = new GregorianCalendar();
		// The date defaults to the later of the payout date and now. With payout in three months
		// the form shows the payout date; with payout last year it shows today's date.
		cal.setTime(this.darlehen.getDatumAuszahlung().getTimeInMillis() > new Date().getTime() ? this.darlehen.getDatumAuszahlung().getTime() : new Date());
		txtDatum.setCalendar(cal);
		this.txtNotizen.setText("");
	}

	public void resetSelectionAndSort() {
		// The edited row is forgotten before initInputFields, so the preset remainder subtracts
		// every row even while editMode is still true.
		tblTeilbereitstellungen.getSelectionModel().clearSelection();
		editedTeilbereitstellung = null;
		tblTeilbereitstellungen.sort();
		initInputFields();
		this.editMode.setValue(false);
		this.statusBar.setText("");
	}

	@FXML
	private void delete(final ActionEvent event) {
		System.out.println("in delete()");

		final TableView.TableViewSelectionModel<Teilbereitstellung> selectionModel = tblTeilbereitstellungen.getSelectionModel();
		// Removes every selected row; with none selected nothing changes.
		this.tblTeilbereitstellungen.getItems().removeAll(selectionModel.getSelectedItems());
		resetSelectionAndSort();
	}

	@FXML
	private void save(final ActionEvent event) {
		log.debug("in save()");

		// The date is checked first. The first failing check shows its message in the status bar
		// and leaves the form and the table untouched.
		if (!isDatumValid()) {
			return;
		}
		if (!isBetragValid()) {
			return;
		}

		// A fresh object is built from the fields, so an edited row is swapped out rather than
		// changed in place.
		final Teilbereitstellung teilbereitstellung = new Teilbereitstellung();
		final Date date = txtDatum.getCalendar().getTime();
		teilbereitstellung.setDatum(date);
		teilbereitstellung.setBetrag(txtBetrag.getNumber());
		teilbereitstellung.setBeschreibung(txtNotizen.getText());

		if (editMode.getValue()) {
			// The edited row is replaced, even if another row was clicked meanwhile.
			int rowIndex = tblTeilbereitstellungen.getItems().indexOf(editedTeilbereitstellung);
			this.tblTeilbereitstellungen.getItems().set(rowIndex, teilbereitstellung);
		} else {
			this.tblTeilbereitstellungen.getItems().add(teilbereitstellung);
		}

		resetSelectionAndSort();
	}

	private boolean isDatumValid() {
		if (txtDatum.getCalendar() == null) {
			showError("vertragsAenderungenEditor.error.datum_null");
			return false;
		}
		final Date date = txtDatum.getCalendar().getTime();
		// Only moments before the payout timestamp are rejected; the payout moment itself is
		// accepted.
		if (date.compareTo(this.darlehen.getDatumAuszahlung().getTime()) < 0) {
			showError("vertragsAenderungenEditor.error.date_too_early");
			return false;
		}
		return true;
	}

	private boolean isBetragValid() {
		if (txtBetrag.getNumber() == null) {
			showError("teilbereitstellungEditor.error.betrag_null");
			return false;
		}

		// The amount may equal the remainder but not exceed it: with 50000 left, 50000 passes and
		// 50000.01 fails. In edit mode the remainder already gives back the edited row's old
		// amount.
		if (this.txtBetrag.getNumber().compareTo(getNochNichtBereitgestellterRestbetrag()) > 0) {
			showError("teilbereitstellungEditor.error.betrag_too_high");
			return false;
		}
		return true;
	}

	private void showError(final String bundle_key) {
		// The text is looked up in the application's resource bundle under the given key.
		statusBar.setText(BaufiModel.getInstance().getBundle().getString(bundle_key));
	}

	@FXML
	private void edit(final ActionEvent event) {
		log.debug("in edit()");

		// In edit mode this button is labelled as cancel, so a press drops the changes and returns
		// to add mode.
		if (editMode.getValue()) {
			resetSelectionAndSort();
			return;
		}

		// The selected row is copied into the form and remembered, so save can find and replace it
		// and the remainder leaves out its amount.
		final Teilbereitstellung teilbereitstellung = tblTeilbereitstellungen.getSelectionModel().getSelectedItem();
		final GregorianCalendar cal = new GregorianCalendar();
		cal.setTime(teilbereitstellung.getDatum());
		txtDatum.setCalendar(cal);
		txtBetrag.setNumber(teilbereitstellung.getBetrag());
		txtNotizen.setText(teilbereitstellung.getBeschreibung());
		editedTeilbereitstellung = teilbereitstellung;
		editMode.setValue(Boolean.TRUE);
	}
}
