/*
 * Edits the list of SondertilgungModel entries that belongs to a DarlehenModel. The table is
 * backed by the model's own observable list, so adding, duplicating and deleting change the
 * model's data directly. New entries are built from the date and amount fields after validation,
 * and errors are shown in lblStatus. When the yearly box is checked, the entry is also cloned up
 * to the date of the last rate that Tilgungsrechner computes for the loan. After each change,
 * resetSelectionAndSort clears the selection, re-sorts the list and empties the inputs. Edits made
 * in a cell recompute the model's total.
 */
package de.sellerix.baufi.client.controls;

import de.sellerix.baufi.client.model.BaufiModel;
import de.sellerix.baufi.client.model.DarlehenModel;
import de.sellerix.baufi.client.model.SondertilgungModel;
import de.sellerix.baufi.model.Sondertilgung;
import de.sellerix.baufi.rechner.Tilgungsrechner;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;

import jfxtras.labs.scene.control.BigDecimalField;
import jfxtras.scene.control.CalendarTextField;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SondertilgungenEditor extends BorderPane {

    private static Log log = LogFactory.getLog(SondertilgungenEditor.class);
    @FXML
    private Button btnAdd;
    @FXML
    private CheckBox chkYearly;
    @FXML
    private Button deleteAllButton;
    @FXML
    private Button deleteButton;
    @FXML
    private Button duplicateButton;
    @FXML
    private Button editButton;
    @FXML
    private GridPane grdSondertilgung;

    @FXML
    private TableView<SondertilgungModel> tblSondertilgungen;
    @FXML
    private BigDecimalField txtBetrag;
    @FXML
    private CalendarTextField txtDatum;
    @FXML
    private VBox vboxTable;
    public @FXML
    Button btnClose;
    public @FXML
    Label lblStatus;
    /**
     * The model whose list the table shows; setModel switches the table to the new model's list.
     */
    private DarlehenModel model;

    public DarlehenModel getModel() {
        return model;
    }

    public void setModel(DarlehenModel model) {
        this.model = model;
        initTableItems();
    }

    public SondertilgungenEditor(final DarlehenModel aModel) {

        this.model = aModel;

        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("SondertilgungenEditor.fxml"));

        fxmlLoader.setController(this);
        fxmlLoader.setRoot(this);
        fxmlLoader.setResources(BaufiModel.getInstance().getBundle());
        try {
            fxmlLoader.load();
        } catch (IOException exception) {
            throw new RuntimeException(exception);
        }

        // init needs the injected table and fields, so it runs only after the load.
        init();

        // Focus is requested later on the FX thread, after the caller has had a chance to place
        // the editor in a scene.
        Platform.runLater(new Runnable() {

            @Override
            public void run() {
                txtDatum.requestFocus();
            }
        });
    }

    private void init() {

        initTableItems();

        tblSondertilgungen.setPlaceholder(
                new Label(BaufiModel.getInstance().getBundle().getString("sondertilgungenEditor.lbl.noSondertilgungen")));
        // Multiple selection lets deleteSondertilgung remove several rows at once.
        tblSondertilgungen.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
        tblSondertilgungen.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);

        TableColumn<SondertilgungModel, Calendar> dateColumn = new TableColumn<>(BaufiModel.getInstance().getBundle().
                getString("sondertilgungenEditor.title.date"));
        // PropertyValueFactory looks up datumProperty() or getDatum() on SondertilgungModel by
        // name.
        dateColumn.setCellValueFactory(new PropertyValueFactory<>("datum"));

        dateColumn.setCellFactory(column -> {
            return new DateTableCell<SondertilgungModel>() {
                @Override
                protected void onCommit() {
                    // A changed date can move the row, so the list is re-sorted before the total
                    // is recomputed.
                    resetSelectionAndSort();
                    getModel().berechneSondertilgungenGesamtsumme();
                }
            };
        });

        TableColumn<SondertilgungModel, BigDecimal> betragColumn = new TableColumn<>(BaufiModel.getInstance().getBundle().
                getString("sondertilgungenEditor.title.amount"));
        betragColumn.setCellValueFactory(new PropertyValueFactory<>("betrag"));

        betragColumn.setCellFactory(column -> {
            return new AmountTableCell<SondertilgungModel>() {
                @Override
                void onCommit() {
                    // Only the total is recomputed here; the rows are not re-sorted.
                    getModel().berechneSondertilgungenGesamtsumme();
                }
            };
        });

        tblSondertilgungen.getColumns().setAll(dateColumn, betragColumn);

        // Index -1 means no row is selected. Both buttons stay disabled then, which
        // duplicateSondertilgung relies on because it reads getSelectedItem.
        deleteButton.disableProperty().bind(Bindings.equal(tblSondertilgungen.getSelectionModel().selectedIndexProperty(), -1));
        duplicateButton.disableProperty().bind(
                Bindings.equal(tblSondertilgungen.getSelectionModel().selectedIndexProperty(), -1));

        // The input fields follow the model's locale and formats, so a change there changes
        // parsing and display at once.
        txtDatum.localeProperty().bind(BaufiModel.getInstance().localeProperty());
        txtDatum.dateFormatProperty().bind(BaufiModel.getInstance().dateFormatProperty());
        txtBetrag.formatProperty().bind(BaufiModel.getInstance().amountFormatProperty());

    }

    @FXML
    private void deleteSondertilgung(ActionEvent event) {

        TableView.TableViewSelectionModel<SondertilgungModel> selectionModel = tblSondertilgungen.getSelectionModel();
        ObservableList<SondertilgungModel> selectedItems = selectionModel.getSelectedItems();
        // The selection is copied first, because removing rows from the model's list also changes
        // the selected-items list while it is being iterated.
        ObservableList<SondertilgungModel> toBeRemoved = FXCollections.observableArrayList();
        for (SondertilgungModel tilgung : selectedItems) {
            toBeRemoved.add(tilgung);
        }

        model.getSondertilgungen().removeAll(toBeRemoved);
        resetSelectionAndSort();
    }

    @FXML
    private void addSondertilgung(ActionEvent event) {

        SondertilgungModel sondertilgungModel = new SondertilgungModel();
        // Validation happens before the list is touched, so invalid input adds nothing, and
        // lblStatus explains why.
        if (!isDatumValid(txtDatum.getCalendar())) {
            return;
        }
        if (!isBetragValid(txtBetrag.getText())) {
            return;
        }
        sondertilgungModel.setBetrag(txtBetrag.getNumber());
        sondertilgungModel.setDatum(txtDatum.getCalendar());
        model.getSondertilgungen().add(sondertilgungModel);

        // The base entry is already in the list; the yearly clones up to the last rate date of the
        // current loan are added after it.
        if (chkYearly.isSelected()) {
            Tilgungsrechner rechner = new Tilgungsrechner(model.getDarlehen());
            Date datumLetzteRate = rechner.getDatumLetzteRate();
            List<Sondertilgung> sondertilgungenBisEndeZinsbindung =
                    sondertilgungModel.extractSondertilgung().cloneBisEndeZinsbindung(datumLetzteRate);
            for (Sondertilgung sondertilgung : sondertilgungenBisEndeZinsbindung) {
                SondertilgungModel newSondertilgung = new SondertilgungModel(sondertilgung);
                model.getSondertilgungen().add(newSondertilgung);
            }
        }

        resetSelectionAndSort();
    }

    public void resetSelectionAndSort() {
        tblSondertilgungen.getSelectionModel().clearSelection();
        // Sorting the table's items sorts the model's own list in SondertilgungModel's natural
        // order.
        FXCollections.sort(tblSondertilgungen.getItems());

        // Empties both inputs for the next entry.
        txtBetrag.setNumber(null);
        txtDatum.setCalendar(null);
    }

    private boolean isDatumValid(Calendar value) {
        if (value == null) {
            lblStatus.setText(BaufiModel.getInstance().getBundle().getString("sondertilgungenEditor.lbl.enterDate"));
            return false;
        }
        return true;
    }

    /**
     * NumberFormat.parse reads a leading number and ignores any trailing text, e.g. "12abc" parses
     * as 12; it fails only when no number can be read at the start.
     */
    private boolean isBetragValid(String text) {
        NumberFormat amountFormat = BaufiModel.getInstance().getAmountFormat();
        if (text != null) {
            try {
                amountFormat.parse(text);
                return true;
            } catch (ParseException e) {
                lblStatus.setText(BaufiModel.getInstance().getBundle().getString("sondertilgungenEditor.msg.enterAmountInValidFormat"));
                return false;
            }
        } else {
            lblStatus.setText(BaufiModel.getInstance().getBundle().getString("sondertilgungenEditor.lbl.enterAmount"));
            return false;
        }
    }

    @FXML
    private void duplicateSondertilgung(ActionEvent event) {
        SondertilgungModel sondertilgung = tblSondertilgungen.getSelectionModel().getSelectedItem();
        // The selected entry is cloned and moved by postpone(1), then added and sorted into place.
        SondertilgungModel newSondertilgung = new SondertilgungModel(sondertilgung.extractSondertilgung().clone().postpone(1));
        model.getSondertilgungen().add(newSondertilgung);
        resetSelectionAndSort();
    }

    private void initTableItems() {
        // The table shares the model's list instead of a copy, so the table and the model always
        // show the same entries.
        tblSondertilgungen.setItems(model.getSondertilgungen());
    }
}
