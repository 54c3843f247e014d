/*
 * Lets the user list, add, edit and delete the contract changes of a loan, and compute a burndown
 * rate for a chosen date. The table shows the model's own change list, so saving, deleting and
 * sorting here change the model directly. The input fields are bound bidirectionally to a separate
 * view model, which is refilled from the loan whenever the model's amount, interest, rate,
 * repayment or payout date changes. A boolean edit mode drives the button and title texts, and
 * resetSelectionAndSort returns everything to add mode after a save, delete, cancel, cell commit
 * or Escape.
 */
package de.sellerix.baufi.client.controls;

import de.sellerix.baufi.client.model.BaufiModel;
import de.sellerix.baufi.client.model.DarlehenModel;
import de.sellerix.baufi.client.model.VertragsAenderungModel;
import de.sellerix.baufi.model.Darlehen;
import de.sellerix.baufi.rechner.BurndownRechner;
import de.sellerix.baufi.rechner.BurndownRechnerException;
import de.sellerix.baufi.rechner.DateUtils;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Objects;

import javafx.application.Platform;
import javafx.beans.Observable;
import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.BorderPane;

import jfxtras.labs.scene.control.BigDecimalField;
import jfxtras.scene.control.CalendarTextField;

/**
 * View for editing 'Vertragsänderungen'. This class works directly on the
 * model.
 * @see VertragsAenderungModel.
 */
public class VertragsAenderungEditor extends BorderPane {

    /**
     * The loan model being edited; its change list is the table's item list, so edits in the table
     * go straight into the model.
     */
    private final DarlehenModel model;
    
    /**
     * Form state bound to the three input fields and refilled by initViewModel, so the form never
     * binds to the model's own properties.
     */
    private final DarlehenModel viewModel;

    @FXML
    private Label lblEditAreaTitle;

    @FXML
    private TableView<VertragsAenderungModel> tblAenderungen;

    @FXML
    private CalendarTextField txtDatum;

    @FXML
    private BigDecimalField txtTilgung;

    @FXML
    private BigDecimalField txtRate;

    @FXML
    private Button btnSave;
    
    @FXML
    private Button btnEdit;
    
    @FXML
    private Button btnDelete;
    
    @FXML
    private Button btnBurndown;

    @FXML
    private Label statusBar;
    
    /**
     * If in editMode the edited Vertragsaenderung will direclty be changed
     * when pressing the button 'Übernehmen'. If not in editMode a new
     * Vertragsaneränderung will be created.
     */
    private BooleanProperty editMode;

    /** The change loaded into the form by edit(); null outside edit mode. */
    private VertragsAenderungModel editedAenderung;
    
    /**
     * Constructor.
     * @param aModel  the model to work with
     */
    public VertragsAenderungEditor(DarlehenModel aModel) {
        this.model = aModel;
        this.viewModel = new DarlehenModel(aModel.getDarlehen());            
        this.editMode = new SimpleBooleanProperty(false);

        // load layout 
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource(
                "VertragsAenderungEditor.fxml"));
        // With this object as both root and controller, load() fills the @FXML fields; init()
        // depends on them and must run after it.
        fxmlLoader.setController(this);
        fxmlLoader.setRoot(this);
        fxmlLoader.setResources(BaufiModel.getInstance().getBundle());
        try {
            fxmlLoader.load();
        } catch (IOException exception) {
            throw new RuntimeException(exception);
        }

        // populate table
        init();
        
        // Focus is requested on a later FX pulse, once the control can be part of a scene; a
        // direct call in the constructor would come before that.
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                txtDatum.requestFocus();
            }
        });
    }

    private void init() {
                
        // populate VA table 
        initTableItems();
        
        // no items label
        tblAenderungen.setPlaceholder(new Label(
                BaufiModel.getInstance().getBundle().getString("vertragsAenderungenEditor.lbl.noVertragsaenderungen")));
        
        // disallow multiple selects
        tblAenderungen.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);
                
        // resize table
        tblAenderungen.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);

        // add changed listener to update UI
        this.editMode.addListener((ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) -> {
            // Only the texts change here; save() chooses between replacing and appending by
            // editedAenderung, not by this flag.
            if (newValue) {
                btnSave.setText(BaufiModel.getInstance().getBundle().getString("saveEditButton"));
                btnEdit.setText(BaufiModel.getInstance().getBundle().getString("cancelButton"));
                lblEditAreaTitle.setText(BaufiModel.getInstance().getBundle()
                        .getString("vertragsAenderungenEditor.title.editVertragsAenderung"));
            } else {
                btnSave.setText(BaufiModel.getInstance().getBundle().getString("addButton"));
                btnEdit.setText(BaufiModel.getInstance().getBundle().getString("editButton"));
                lblEditAreaTitle.setText(BaufiModel.getInstance()
                        .getBundle().getString("vertragsAenderungenEditor.title.addVertragsAenderung"));
            }
        });

        // special column regarding localized calendar properties
        TableColumn<VertragsAenderungModel, Calendar> dateColumn = new TableColumn<>(BaufiModel.getInstance().getBundle().getString("base.datum"));
        dateColumn.setCellValueFactory(new PropertyValueFactory<>("datum"));
        // Committing an edited cell re-sorts the list and resets the form, since a changed date
        // can move the row.
        dateColumn.setCellFactory(param -> {
            return new DateTableCell<VertragsAenderungModel>() {

                @Override
                protected void onCommit() {
                    resetSelectionAndSort();
                }

            };
        });

        // special column regarding localized amount properties
        TableColumn<VertragsAenderungModel, BigDecimal> rateColumn = new TableColumn<>(BaufiModel.getInstance().getBundle().getString("base.rate"));
        rateColumn.setCellValueFactory(new PropertyValueFactory<>("rate"));
        // Committing an amount also resets the form, which ends any edit in progress.
        rateColumn.setCellFactory(param -> {
            return new AmountTableCell<VertragsAenderungModel>() {

                @Override
                void onCommit() {
                    resetSelectionAndSort();
                }
            };
        });

        // special column regarding localized amount properties
        TableColumn<VertragsAenderungModel, BigDecimal> tilgungColumn = new TableColumn<>(BaufiModel.getInstance().getBundle().getString("base.tilgung"));
        tilgungColumn.setCellValueFactory(new PropertyValueFactory<>("tilgung"));
        tilgungColumn.setCellFactory(param -> {
            return new AmountTableCell<VertragsAenderungModel>() {

                @Override
                void onCommit() {
                    resetSelectionAndSort();
                }
            };
        });

        tblAenderungen.getColumns().setAll(dateColumn, tilgungColumn, rateColumn);

        // add double click for editing 
        tblAenderungen.setRowFactory(tv -> {
            TableRow<VertragsAenderungModel> row = new TableRow<>();
            row.setOnMouseClicked(event -> {
                // editMode is cleared first so that edit() loads the clicked row instead of taking
                // its cancel branch. The empty check keeps blank filler rows from calling edit()
                // with nothing selected.
                if (event.getClickCount() == 2 && (!row.isEmpty())) {
                    editMode.setValue(false);
                    edit(null);
                }
            });
            return row;
        });

        // disable buttons if no selection has been made
        btnDelete.disableProperty().bind(
                Bindings.equal(tblAenderungen.getSelectionModel().selectedIndexProperty(), -1));
        // Edit stays disabled while nothing is selected, which edit() relies on when it reads the
        // first selected item.
        btnEdit.disableProperty().bind(
                Bindings.equal(tblAenderungen.getSelectionModel().selectedIndexProperty(), -1));
        
        // populate controls with initial view model data
        initViewModel();
        
        // add listeners to measure if rate is selected for VA
        // A value the view model pushes into a field equals its own and does not switch the unknown.
        this.txtRate.numberProperty().addListener((Observable observable) -> {
            if (Objects.equals(txtRate.getNumber(), viewModel.getRate())) {
                return;
            }
            // A typed rate sets tilgungSelected and clears rateSelected; the Tilgung listener
            // below does the opposite, so the field edited last decides both flags.
            this.viewModel.setTilgungSelected(true);
            this.viewModel.setRateSelected(false);
            System.out.println(this.viewModel);
        });

        this.txtTilgung.numberProperty().addListener((Observable observable) -> {
            if (Objects.equals(txtTilgung.getNumber(), viewModel.getTilgung())) {
                return;
            }
            this.viewModel.setTilgungSelected(false);
            this.viewModel.setRateSelected(true);
            System.out.println(this.viewModel);
        });
        
        // bind input fields of edit area to viewModel
        txtTilgung.numberProperty().bindBidirectional(viewModel.tilgungProperty());
        txtRate.numberProperty().bindBidirectional(viewModel.rateProperty());
        txtDatum.calendarProperty().bindBidirectional(viewModel.datumAuszahlungProperty());        
        
        // bind locale and formats
        ObjectProperty<NumberFormat> amountFormat = BaufiModel.getInstance().amountFormatProperty();
        // Formats and locale follow the application model, so a change there reformats these
        // fields while the editor is open.
        txtRate.formatProperty().bind(amountFormat);
        txtTilgung.formatProperty().bind(amountFormat);
        txtDatum.localeProperty().bind(BaufiModel.getInstance().localeProperty());
        txtDatum.dateFormatProperty().bind(BaufiModel.getInstance().dateFormatProperty());        

        // reinitialize view model whenever the model changes
        model.betragProperty().addListener((Observable observable) -> {
            initViewModel();
        });
        model.zinsProperty().addListener((Observable observable) -> {
            initViewModel();
        });
        model.rateProperty().addListener((Observable observable) -> {
            initViewModel();
        });
        model.tilgungProperty().addListener((Observable observable) -> {
            initViewModel();
        });
        model.datumAuszahlungProperty().addListener((Observable observable) -> {
            initViewModel();
        });
        
        // reset on esc key
        addEventFilter(KeyEvent.KEY_PRESSED, event -> {
            // As an event filter, this sees Escape before the focused child control does, so it
            // cancels editing and clears the form from anywhere in the editor.
            if (event.getCode().equals(KeyCode.ESCAPE)) {
                resetSelectionAndSort();
            }
        });

        statusBar.setText(null);
        
    }

    private void initViewModel() {
        // All loan values are copied into the form first. Then the date is replaced by the
        // normalized payout date passed through DateUtils.getNextMonatsErster, held in a fresh
        // Calendar rather than the model's own.
        this.viewModel.initFromDarlehen(model.getDarlehen());
        Calendar cal = new GregorianCalendar();
        cal.setTime( DateUtils.getNextMonatsErster(DateUtils.getNormalizedDate(this.model.getDatumAuszahlung().getTime())));
        this.viewModel.setDatumAuszahlung(cal);
    }

    /**
     * Add existing elements to table.
     */
    private void initTableItems() {
        // The model's own list is set, not a new one, so adds, removals and sorting through the
        // table change the model.
        tblAenderungen.setItems(model.getVertragsAenderungen());
    }

    /**
     * Sort items in table and remove selection if any.
     */
    public void resetSelectionAndSort() {
        // remove selection
        tblAenderungen.getSelectionModel().clearSelection();
        // Clearing editedAenderung makes the next save append instead of replace.
        editedAenderung = null;
        // sort list items
        FXCollections.sort(tblAenderungen.getItems());
        // reset form
        initViewModel();
        // set unselected mode
        editMode.setValue(false);
        // clean status bar
        statusBar.setText("");
    }

    @FXML
    private void delete(ActionEvent event) {        
        TableView.TableViewSelectionModel<VertragsAenderungModel> selectionModel = tblAenderungen.getSelectionModel();
        ObservableList<VertragsAenderungModel> selectedItems = selectionModel.getSelectedItems();
        // The selected items are copied first, because getSelectedItems is a live view that
        // changes while rows are removed; with single selection this removes at most one entry.
        ObservableList<VertragsAenderungModel> toBeRemoved = FXCollections.observableArrayList();
        for (VertragsAenderungModel vertragsAenderungModel : selectedItems) {
            toBeRemoved.add(vertragsAenderungModel);
        }
        model.getVertragsAenderungen().removeAll(toBeRemoved);
        resetSelectionAndSort();
    }

    @FXML
    private void save(ActionEvent event) {

        // verify input
        if (!isDatumValid()) {
            // The checks run in the order date, Tilgung, rate. The first failure shows its message
            // and nothing is saved, so the form keeps what was typed.
            return;
        }
        if (!isTilgungValid()) {
            return;
        }
        if (!isRateValid()) {
            return;
        }

        // add to table
        VertragsAenderungModel aenderungModel = new VertragsAenderungModel(viewModel);
        // In edit mode the edited entry is replaced, otherwise a new entry is appended, whatever
        // row is selected. The table items are the model list.
        int rowIndex = model.getVertragsAenderungen().indexOf(editedAenderung);
        if (rowIndex >= 0) {
            // For example, editing the second row gives rowIndex 1 and replaces that row in place.
            // In add mode editedAenderung is null, so indexOf gives -1 and the new entry is
            // appended. resetSelectionAndSort then sorts it into place.
            model.getVertragsAenderungen().set(rowIndex, aenderungModel);
        } else {
            model.getVertragsAenderungen().add(aenderungModel);
        }

        // reset form
        resetSelectionAndSort();
    }

    private boolean isDatumValid() {
        if (txtDatum.getCalendar() == null) {
            showError("vertragsAenderungenEditor.error.datum_null");
            return false;
        }
        Date date = txtDatum.getCalendar().getTime();

        // The change date must lie strictly after the loan's payout date; the same instant is
        // rejected as too early.
        if (date.compareTo(model.getDarlehen().getDatumAuszahlung()) <= 0) {
            showError("vertragsAenderungenEditor.error.date_too_early");
            return false;
        }

        return true;
    }

    private boolean isTilgungValid() {
        if (txtTilgung.getNumber() == null) {
            showError("vertragsAenderungenEditor.error.tilgung_null");
            return false;
        }
        // Zero is accepted; only values below zero are rejected.
        if (txtTilgung.getNumber().compareTo(BigDecimal.ZERO) < 0) {
            showError("vertragsAenderungenEditor.error.tilgung_negative");
            return false;
        }
        return true;
    }

    private boolean isRateValid() {
        if (txtRate.getNumber() == null) {
            showError("vertragsAenderungenEditor.error.rate_null");
            return false;
        }
        // As with Tilgung, zero passes and only a negative rate fails.
        if (txtRate.getNumber().compareTo(BigDecimal.ZERO) < 0) {
            showError("vertragsAenderungenEditor.error.rate_negative");
            return false;
        }
        return true;
    }

    private void showError(String bundle_key) {
        // The key is looked up in the current bundle, and ResourceBundle.getString throws if it is
        // missing.
        statusBar.setText(BaufiModel.getInstance().getBundle().getString(bundle_key));
    }

    @FXML
    private void edit(ActionEvent event) {
        // A second press while editing acts as cancel: the form resets and edit mode ends.
        if (editMode.getValue()) {
            resetSelectionAndSort();
            return;
        }

        // get selected index
        TableView.TableViewSelectionModel<VertragsAenderungModel> selectionModel = tblAenderungen.getSelectionModel();
        ObservableList<VertragsAenderungModel> selectedItems = selectionModel.getSelectedItems();
        // Reads the first selected item without a check; with single selection and the button
        // disabled when nothing is selected, this is the one selected row.
        VertragsAenderungModel aenderungModel = selectedItems.get(0);

        // init form
        initViewModelWithVertragsAenderungModel(aenderungModel);
        // editedAenderung is set before edit mode is switched on, so that save() replaces exactly
        // this entry.
        editedAenderung = aenderungModel;
        editMode.setValue(true);
    }

    /**
     * Initialize form with values of the selected VertragsAenderungModel.
     *
     * @param aenderungModel
     */
    private void initViewModelWithVertragsAenderungModel(VertragsAenderungModel aenderungModel) {
        viewModel.setDatumAuszahlung(aenderungModel.getDatum());
        viewModel.setRate(aenderungModel.getRate());
        // Zins is copied into the view model even though none of the three fields is bound to it.
        viewModel.setZins(aenderungModel.getZins()); 
        viewModel.setTilgung(aenderungModel.getTilgung());
    }

    @FXML
    private void burndown(ActionEvent event) {
        
        System.out.println("in burndown()");
        
        Darlehen darlehen = model.getDarlehen();
        // The date comes from the form, not from the table selection, so the rate is computed for
        // whatever date is currently entered.
        if (viewModel.getDatumAuszahlung() == null) {
            showError("vertragsAenderungenEditor.error.datum_null");
            return;
        }
        Date datumAenderungRate = viewModel.getDatumAuszahlung().getTime();
        
        BurndownRechner rechner = null;
        try {
            rechner = new BurndownRechner(darlehen, datumAenderungRate);
            // Writing the result into txtRate passes it on to the view model's rate through the
            // binding; nothing is stored in the model until save().
            txtRate.setNumber(rechner.getBurndownRate());
        } catch (BurndownRechnerException e) {
            // Each of the two date bounds gets its own message, and the lower bound reuses the
            // too-early key from isDatumValid.
            switch(e.getType()) {
               case DATE_OUT_OF_LOWER_BOUND:
                   showError("vertragsAenderungenEditor.error.date_too_early");
                   break;
               case DATE_OUT_OF_UPPER_BOUND:
                   showError("vertragsAenderungenEditor.error.date_too_late");
                   break;
            }
        }
        
    }

}
