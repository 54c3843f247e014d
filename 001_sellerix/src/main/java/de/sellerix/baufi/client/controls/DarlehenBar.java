/*
 * One row per loan, loaded from FXML with itself as controller and root. It binds the payout date,
 * amount, monthly rate, interest, special repayment total and KfW icon to a DarlehenModel, with
 * number and date formats taken from BaufiModel. Three buttons open modal dialogs: a loan editor
 * chosen by the KfW flag, a special repayment editor, and a repayment plan with an export toolbar.
 * Forward and delete buttons are only exposed through getters for the surrounding container to
 * wire up. Label and tooltip texts refresh through a weakly registered bundle listener.
 */
package de.sellerix.baufi.client.controls;

import de.sellerix.baufi.client.dialog.TitledDialog;
import de.sellerix.baufi.client.model.BaufiModel;
import de.sellerix.baufi.client.model.DarlehenModel;
import de.sellerix.baufi.model.Tilgungsplan;
import de.sellerix.baufi.rechner.Tilgungsrechner;

import java.io.IOException;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.WeakChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;
import javafx.scene.image.ImageView;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;

import jfxtras.labs.scene.control.BigDecimalLabel;
import jfxtras.labs.scene.control.CalendarLabel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DarlehenBar extends HBox {
  private static Log log = LogFactory.getLog(DarlehenBar.class);

  @FXML
  private Button btnDelete;

  @FXML
  private Button btnEditDarlehen;
  @FXML
  private Button btnForward;
  @FXML
  private Button btnSondertilgungen;
  @FXML
  private Button btnTilgungsplan;
  @FXML
  private HBox buttons;
  @FXML
  private ImageView forwardArrow;
  @FXML
  private Label lblBetragLabel;
  @FXML
  private CalendarLabel lblDatum;
  @FXML
  private Label lblDatumLabel;
  @FXML
  private Label lblRateLabel;
  @FXML
  private Label lblZinsLabel;
  @FXML
  private Label lblSondertilgungenLabel;

  @FXML
  private Tooltip toolTipEditLoadData;
  @FXML
  private Tooltip toolTipDelete;
  @FXML
  private Tooltip toolTipForward;
  @FXML
  private Tooltip toolTipSondertilgungen;
  @FXML
  private Tooltip toolTipTilgungsplan;
  @FXML
  private BigDecimalLabel lblBetrag;
  @FXML
  private BigDecimalLabel lblRate;
  @FXML
  private BigDecimalLabel lblZins;
  @FXML
  private BigDecimalLabel lblSondertilgungen;
  @FXML
  private ImageView imgKfw;

  /**
   * Assigned after the FXML load and read by init and by every dialog.
   */
  private DarlehenModel model;

  /** Held by the row itself; the shared bundle property holds it only weakly. */
  private ChangeListener<ResourceBundle> bundleListener;

  public DarlehenBar() {
    this(DarlehenModel.getDefaultModel());
  }

  public DarlehenBar(DarlehenModel model) {
    super();
    FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("DarlehenBar.fxml"));
    fxmlLoader.setController(this);
    fxmlLoader.setRoot(this);
    fxmlLoader.setResources(BaufiModel.getInstance().getBundle());
    try {
      fxmlLoader.load();
    } catch (IOException exception) {
      throw new RuntimeException(exception);
    }
    // Set only after load, so nothing triggered during loading may read the model.
    this.model = model;

    // reload labels on locale change; registered weakly, so a deleted row can be collected
    BaufiModel.getInstance().bundleProperty().addListener(new WeakChangeListener<>(bundleListener = new ChangeListener<ResourceBundle>() {
      @Override
      public void changed(ObservableValue<? extends ResourceBundle> observable, ResourceBundle oldValue, ResourceBundle newValue) {
        // Runs only on a bundle change; the constructor does not call it.
        loadResources();
      }
    }));

    init();
  }

  private void init() {
    // Level 0 removes the arrow and any other level keeps it; a null level also keeps it, and the
    // null check avoids unboxing a null Integer. Example: level 0 → arrow gone, level 1 → arrow
    // stays.
    if (model.getLevel() != null && model.getLevel() == 0) {
      getChildren().remove(forwardArrow);
    }
    // Unidirectional bindings: the labels follow the model and its formats, and cannot be set
    // directly while bound.
    lblDatum.valueProperty().bind(model.datumAuszahlungProperty());
    lblDatum.formatProperty().bind(BaufiModel.getInstance().dateFormatProperty());

    lblBetrag.numberProperty().bind(model.betragProperty());
    // Loan amount uses the short amount format, while rate and interest below use the regular
    // amount format.
    lblBetrag.formatProperty().bind(BaufiModel.getInstance().shortAmountFormatProperty());

    lblRate.numberProperty().bind(model.rateProperty());
    lblRate.formatProperty().bind(BaufiModel.getInstance().amountFormatProperty());

    lblZins.numberProperty().bind(model.zinsProperty());
    lblZins.formatProperty().bind(BaufiModel.getInstance().amountFormatProperty());

    // Darlehensdaten editieren
    btnEditDarlehen.setOnAction(new EventHandler<ActionEvent>() {
      @Override
      public void handle(ActionEvent event) {
        showDarlehenEditDialog(btnEditDarlehen);
      }
    });

    // Shows the model's running total of special repayments, again in the short amount format.
    lblSondertilgungen.numberProperty().bind(model.sondertilgungGesamtsummeProperty());
    lblSondertilgungen.formatProperty().bind(BaufiModel.getInstance().shortAmountFormatProperty());
    btnSondertilgungen.setOnAction(new EventHandler<ActionEvent>() {
      @Override
      public void handle(ActionEvent event) {
        showSondertilgungenDialog(btnSondertilgungen);
      }
    });

    btnTilgungsplan.setOnAction(new EventHandler<ActionEvent>() {
      @Override
      public void handle(ActionEvent event) {
        showTilgungsplan(btnTilgungsplan);
      }
    });

    // The KfW icon is visible only while the model's KfW flag is true, and tracks later changes of
    // that flag.
    imgKfw.visibleProperty().bind(model.kfwDarlehenProperty());
  }

  /**
   * No handler is attached here; the owner of the row sets the forward and delete actions.
   */
  public Button getForward() {
    return btnForward;
  }

  public Button getDelete() {
    return btnDelete;
  }

  private void showDarlehenEditDialog(Node node) {
    log.debug("Darlehen=" + model.getDarlehen());
    DarlehenEditor editor;
    // KfW loans get KfwDarlehenEditor and all others DarlehenEditorController; both are used
    // through the DarlehenEditor type.
    if (model.isKfwDarlehen()) {
      editor = new KfwDarlehenEditor(model);
    } else {
      editor = new DarlehenEditorController(model);
    }
    TitledDialog titledDialog = new TitledDialog(BaufiModel.getInstance().getBundle().getString("darlehenEditorDeck.title"));
    titledDialog.setCenter(editor);
    final FadingModalDialog dialog = new FadingModalDialog(titledDialog);


    titledDialog.getCloseButton().setOnAction(new EventHandler<ActionEvent>() {
      @Override
      public void handle(ActionEvent event) {
        // runOnClose is called before the dialog closes, and only through this close button.
        editor.runOnClose();
        dialog.closeCentered();
      }
    });
    // The edit dialog is placed relative to the row's window, while the special repayment dialog
    // is placed next to the clicked button.
    dialog.showOnThirds(getScene().getWindow());
  }

  private void showSondertilgungenDialog(Node node) {
    SondertilgungenEditor editor = new SondertilgungenEditor(model);
    TitledDialog titledDialog = new TitledDialog(BaufiModel.getInstance().getBundle().getString("sondertilgungenEditor.title"));
    titledDialog.setCenter(editor);

    final FadingModalDialog dialog = new FadingModalDialog(titledDialog);


    titledDialog.getCloseButton().setOnAction(new EventHandler<ActionEvent>() {
      @Override
      public void handle(ActionEvent event) {
        // Closes with close(), unlike the other two dialogs, which use closeCentered.
        dialog.close();
      }
    });
    dialog.showRelativeTo(node);
  }

  private void showTilgungsplan(Node node) {
    // A new Tilgungsrechner is built from the model's current loan each time the button is
    // pressed, and the plan is computed at that moment.
    Tilgungsrechner rechner = new Tilgungsrechner(model.getDarlehen());
    Tilgungsplan tilgungsplan = rechner.getTilgungsplanBisAblaufZinsbindung();

    BorderPane borderPane = new BorderPane();
    // The export toolbar goes on top and works from the model, while the plan pane in the center
    // shows the computed plan.
    DarlehenExportToolBar exportToolBar = new DarlehenExportToolBar(model);
    TilgungsplanPane panel = new TilgungsplanPane(tilgungsplan);
    borderPane.setCenter(panel);
    borderPane.setTop(exportToolBar);

    TitledDialog titledDialog = new TitledDialog(BaufiModel.getInstance().getBundle().getString("darlehenBar.dialogTitle.repaymentPlan"));
    titledDialog.setCenter(borderPane);
    final FadingModalDialog dialog = new FadingModalDialog(titledDialog);
    titledDialog.getCloseButton().setOnAction(new EventHandler<ActionEvent>() {
      @Override
      public void handle(ActionEvent event) {
        dialog.closeCentered();
      }
    });
    dialog.showCentered(getScene().getWindow());
  }

  /**
   * May return null, since the model's level is an Integer.
   */
  public Integer getLevel() {
    return model.getLevel();
  }

  public DarlehenModel getModel() {
    return model;
  }

  /**
   * ResourceBundle.getString throws MissingResourceException for any key absent from the new
   * bundle, so every key here must exist in each locale.
   */
  private void loadResources() {
    lblDatumLabel.setText(BaufiModel.getInstance().getBundle().getString("darlehenBar.payoutDate"));
    lblBetragLabel.setText(BaufiModel.getInstance().getBundle().getString("darlehenBar.loanAmount"));
    lblRateLabel.setText(BaufiModel.getInstance().getBundle().getString("darlehenBar.monthlyPayment"));
    lblZinsLabel.setText(BaufiModel.getInstance().getBundle().getString("darlehenBar.interestRate"));
    toolTipEditLoadData.setText(BaufiModel.getInstance().getBundle().getString("darlehenBar.btn.editLoanData"));
    lblSondertilgungenLabel.setText(BaufiModel.getInstance().getBundle().getString("darlehenBar.specialRepaymentRate"));
    toolTipSondertilgungen.setText(BaufiModel.getInstance().getBundle().getString("darlehenBar.btn.editSpecialPayments"));
    toolTipTilgungsplan.setText(BaufiModel.getInstance().getBundle().getString("darlehenBar.btn.showRepaymentPlan"));
    toolTipForward.setText(BaufiModel.getInstance().getBundle().getString("darlehenBar.btn.createFollowUpFinancing"));
    toolTipDelete.setText(BaufiModel.getInstance().getBundle().getString("darlehenBar.btn.deleteLoan"));
  }
}
