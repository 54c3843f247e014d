/*
 * An editor for one loan whose layout comes from KfwDarlehenEditor.fxml, with this object as both
 * root and controller. Each input field is bound both ways to a DarlehenModel, and the computed
 * rate and initial repayment are shown in read-only labels. calculateRate runs Volltilgungsrechner
 * on the model's loan, writes the rounded results back and clears the dirty flag; the calculate
 * button is enabled, and the result labels disabled, only while the model is dirty. When the
 * shared resource bundle changes, the whole layout is reloaded and rebound so the texts follow the
 * new language; runOnClose recalculates and detaches that listener.
 */
package de.sellerix.baufi.client.controls;

import de.sellerix.baufi.client.model.BaufiModel;
import de.sellerix.baufi.client.model.DarlehenModel;
import de.sellerix.baufi.model.Darlehen;
import de.sellerix.baufi.model.Zahlweise;
import de.sellerix.baufi.rechner.Volltilgungsrechner;

import java.io.IOException;
import java.text.NumberFormat;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
import javafx.util.Callback;

import jfxtras.labs.scene.control.BigDecimalField;
import jfxtras.labs.scene.control.BigDecimalLabel;
import jfxtras.scene.control.CalendarTextField;

public class KfwDarlehenEditor extends DarlehenEditor {

    @FXML
    private TextField txtDescription;

    @FXML
    private Button btnCalculate;

    @FXML
    private CalendarTextField calStartDatum;

    @FXML
    private BigDecimalField txtAuszahlungsBetrag;

    @FXML
    private BigDecimalField txtAuszahlungsKurs;

    @FXML
    private BigDecimalField txtBetrag;

    @FXML
    private BigDecimalField txtLaufzeitBisRueckzahlung;

    @FXML
    private BigDecimalField txtTilgungsfreieAnlaufzeit;

    @FXML
    private BigDecimalField txtZins;

    @FXML
    private BigDecimalField txtZinsbindung;

    @FXML
    private BigDecimalLabel lblAnfangstilgung;

    @FXML
    private ComboBox<Zahlweise> cmbZahlweise;

    @FXML
    private BigDecimalLabel lblRate;

    private DarlehenModel model;

    /** Registered on the shared bundle property until the editor is closed. */
    private ChangeListener<ResourceBundle> bundleListener;

    public KfwDarlehenEditor() {
        // Without an argument, the editor works on the model returned by
        // DarlehenModel.getDefaultModel().
        this(DarlehenModel.getDefaultModel());
    }

    public KfwDarlehenEditor(final DarlehenModel darlehen) {
        this.model = darlehen;

        // Rate and repayment are computed and the dirty flag cleared before any control is bound;
        // loadFXML computes them again at its end.
        this.calculateRate();

        this.loadFXML();

        // runOnClose removes the listener again, so the shared model lets go of a closed editor.
        BaufiModel.getInstance().bundleProperty().addListener(this.bundleListener = new ChangeListener<ResourceBundle>() {
            @Override
            public void changed(final ObservableValue<? extends ResourceBundle> observable, final ResourceBundle oldValue,
                    final ResourceBundle newValue) {
                KfwDarlehenEditor.this.loadFXML();
            }
        });

        // The focus request is queued on the FX thread so it runs after the constructor returns,
        // giving the caller time to place the editor in a scene.
        Platform.runLater(new Runnable() {

            @Override
            public void run() {
                KfwDarlehenEditor.this.txtDescription.requestFocus();
            }
        });
    }

    private void loadFXML() {
        final FXMLLoader fxmlLoader = new FXMLLoader(this.getClass().getResource("KfwDarlehenEditor.fxml"));
        // Because this object is both root and controller, the FXML content is added to this
        // editor and its @FXML fields are injected on every load.
        fxmlLoader.setController(this);
        fxmlLoader.setRoot(this);
        fxmlLoader.setResources(BaufiModel.getInstance().getBundle());
        try {
            // Children are cleared before each load, so a reload after a language change replaces
            // the layout instead of adding a second copy.
            this.getChildren().clear();
            fxmlLoader.load();
        } catch (final IOException exception) {
            // The IOException is wrapped unchecked, so neither the constructor nor the bundle
            // listener needs a throws clause.
            throw new RuntimeException(exception);
        }
        final ObservableList<Zahlweise> zahlweisen = FXCollections.observableArrayList(
                Zahlweise.MONATLICH,
                Zahlweise.VIERTELJAEHRLICH, Zahlweise.JAEHRLICH);
        this.cmbZahlweise.getItems().clear();
        this.cmbZahlweise.getItems().addAll(zahlweisen);
        // bindBidirectional first copies the model's payment interval into the combo box, so the
        // box shows the model's value, not the cleared selection.
        this.cmbZahlweise.getSelectionModel().select(null);
        this.cmbZahlweise.valueProperty().bindBidirectional(this.model.zahlweiseProperty());
        // Labels are looked up in the current bundle each time a cell updates, so the entries
        // follow a language change. A null item, or a value outside the three cases, shows no
        // text.
        final Callback<ListView<Zahlweise>, ListCell<Zahlweise>> cellFactory = new Callback<ListView<Zahlweise>, ListCell<Zahlweise>>() {
            @Override
            public ListCell<Zahlweise> call(final ListView<Zahlweise> param) {
                final ListCell<Zahlweise> cell = new ListCell<Zahlweise>() {
                    {
                        super.setPrefWidth(100);
                    }

                    @Override
                    public void updateItem(final Zahlweise item, final boolean empty) {
                        super.updateItem(item, empty);
                        if (item != null) {
                            switch (item) {
                            case MONATLICH:
                                this.setText(BaufiModel.getInstance().getBundle().getString("zahlweise.monthly"));
                                break;
                            case VIERTELJAEHRLICH:
                                this.setText(BaufiModel.getInstance().getBundle().getString("zahlweise.quarterly"));
                                break;
                            case JAEHRLICH:
                                this.setText(BaufiModel.getInstance().getBundle().getString("zahlweise.yearly"));
                                break;
                            default:
                                this.setText(null);
                                break;
                            }
                        } else {
                            this.setText(null);
                        }
                    }

                };
                return cell;
            }
        };
        // The factory ignores its ListView argument, so passing null builds a button cell that
        // shows the selected value with the same labels.
        this.cmbZahlweise.setButtonCell(cellFactory.call(null));
        this.cmbZahlweise.setCellFactory(cellFactory);

        // Bindings are rebuilt on every load because the @FXML fields now refer to freshly created
        // controls.
        this.addBindings();
        this.calculateRate();
    }

    private void addBindings() {
        this.txtDescription.textProperty().bindBidirectional(this.model.descriptionProperty());
        this.txtBetrag.numberProperty().bindBidirectional(this.model.betragProperty());
        this.txtZins.numberProperty().bindBidirectional(
                this.model.zinsProperty());
        this.txtZinsbindung.numberProperty().bindBidirectional(this.model.laufzeitProperty());
        this.calStartDatum.calendarProperty().bindBidirectional(this.model.datumAuszahlungProperty());
        this.txtLaufzeitBisRueckzahlung.numberProperty().bindBidirectional(this.model.laufzeitBisVolltilgungProperty());
        this.txtTilgungsfreieAnlaufzeit.numberProperty().bindBidirectional(this.model.tilgungsfreieJahreProperty());
        this.txtAuszahlungsKurs.numberProperty().bindBidirectional(this.model.auszahlungsKursProperty());
        this.txtAuszahlungsBetrag.numberProperty().bindBidirectional(this.model.auszahlungsBetragProperty());
        // These labels are bound one way only; their values come from calculateRate, not from user
        // input.
        this.lblAnfangstilgung.numberProperty().bind(this.model.tilgungProperty());
        this.lblRate.numberProperty().bind(this.model.rateProperty());

        final ObjectProperty<NumberFormat> amountFormat = BaufiModel.getInstance().amountFormatProperty();
        // All amount fields, including interest and payout, share one format property, so changing
        // it in BaufiModel reformats them together.
        this.txtBetrag.formatProperty().bind(amountFormat);
        this.lblAnfangstilgung.formatProperty().bind(amountFormat);
        this.lblRate.formatProperty().bind(amountFormat);
        this.txtZins.formatProperty().bind(amountFormat);

        this.calStartDatum.localeProperty().bind(BaufiModel.getInstance().localeProperty());
        this.calStartDatum.dateFormatProperty().bind(BaufiModel.getInstance().dateFormatProperty());
        this.txtAuszahlungsBetrag.formatProperty().bind(amountFormat);
        this.txtAuszahlungsKurs.formatProperty().bind(amountFormat);

        // While the model is dirty, the button is enabled and the labels are greyed out, because
        // the shown rate no longer matches the inputs.
        this.btnCalculate.disableProperty().bind(Bindings.not(this.model.dirtyProperty()));
        this.lblAnfangstilgung.disableProperty().bind(this.model.dirtyProperty());
        this.lblRate.disableProperty().bind(this.model.dirtyProperty());
    }

    @FXML
    private void calculateRate() {
        final Darlehen darlehen = this.model.getDarlehen();
        final Volltilgungsrechner rechner = new Volltilgungsrechner(darlehen);
        this.model.setRate(rechner.getRateRounded());
        this.model.setTilgung(rechner.getAnfangstilgungRounded());
        // Clearing dirty disables the button and re-enables the result labels through the bindings
        // in addBindings.
        this.model.setDirty(false);
    }

    @Override
    public void runOnClose() {
        this.calculateRate();
        BaufiModel.getInstance().bundleProperty().removeListener(this.bundleListener);

    }
}
