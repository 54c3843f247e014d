/*
 * Loads its frame from FXML and fills the center with a CardLayout of four views. Three views show
 * the model's Gesamttilgungsplan and the fourth gives an overview of the whole model. A strip of
 * four toggle buttons in a SegmentedButton switches cards by index. The toggles are built in code,
 * their texts come from the resource bundle, and only those texts are refreshed when the bundle
 * changes.
 */
package de.sellerix.baufi.client.controls;

import de.sellerix.baufi.client.model.BaufiModel;
import de.sellerix.baufi.client.model.FinanzierungModel;
import de.sellerix.javafx.CardLayout;

import java.io.IOException;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.control.ToggleButton;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;

import org.controlsfx.control.SegmentedButton;

/**
 * Ein Card Layout das Diagramme, Charts und den Tilgungsplan zeigen kann.
 */
public class AnalyseDeck extends BorderPane {

  /**
   * Injected by FXMLLoader; holds the segmented button strip added in createButtons.
   */
  @FXML
  HBox buttons;
  @FXML
  BorderPane borderPane;


  /**
   * Created in code rather than FXML, so they are null until createButtons runs.
   */
  private ToggleButton tilgungsverlauf;
  private ToggleButton restschuldverlauf;
  private ToggleButton overview;
  private ToggleButton fullTilgungsplan;
  /**
   * Card indices follow the constructor's order: 0 Tilgungschart, 1 Restschuldchart, 2 overview, 3
   * full plan.
   */
  private CardLayout cardLayout;

  public AnalyseDeck() {
    this(FinanzierungModel.getDefault());
  }

  public AnalyseDeck(FinanzierungModel model) {
    super();
    FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("AnalyseDeck.fxml"));
    fxmlLoader.setController(this);
    fxmlLoader.setRoot(this);
    fxmlLoader.setResources(BaufiModel.getInstance().getBundle());

    try {
      fxmlLoader.load();
    } catch (IOException exception) {
      throw new RuntimeException(exception);
    }

    // The three plan views are handed the same Gesamttilgungsplan obtained from the model, while
    // the overview pane receives the model itself.
    Tilgungschart tilgungschart = new Tilgungschart(model.getGesamttilgungsplan());
    Restschuldchart restschuldchart = new Restschuldchart(model.getGesamttilgungsplan());
    TilgungsplanPane tilgungsplan = new TilgungsplanPane(model.getGesamttilgungsplan());
    FinanzierungOverviewPane finanzierungOverview = new FinanzierungOverviewPane(model);
    // Add all cards
    cardLayout = new CardLayout(tilgungschart, restschuldchart, finanzierungOverview, tilgungsplan);

    setCenter(cardLayout);

    // Must run before loadResources, which sets text on the toggles and would hit null fields
    // otherwise.
    createButtons();

    // load resources
    loadResources();

    // reload layout if resources are changed
    BaufiModel.getInstance().bundleProperty().addListener(new ChangeListener<ResourceBundle>() {
      @Override
      public void changed(ObservableValue<? extends ResourceBundle> observable, ResourceBundle oldValue, ResourceBundle newValue) {
        loadResources();
      }
    });
  }

  /**
   * Creates buttons for showing certain cards.
   */
  private void createButtons() {
    tilgungsverlauf = new ToggleButton();
    restschuldverlauf = new ToggleButton();
    overview = new ToggleButton();
    fullTilgungsplan = new ToggleButton();

    tilgungsverlauf.getStyleClass().add("cardSelectorButton");
    restschuldverlauf.getStyleClass().add("cardSelectorButton");
    overview.getStyleClass().add("cardSelectorButton");
    fullTilgungsplan.getStyleClass().add("cardSelectorButton");

    // Shows card
    tilgungsverlauf.setOnAction(event -> {
      showTilgungsverlauf();
    });
    // Shows card
    restschuldverlauf.setOnAction(event -> {
      showRestschuldverlauf();
    });
    // Shows card
    overview.setOnAction(event -> {
      showFinanzierungOverview();
    });
    // Shows card
    fullTilgungsplan.setOnAction(event -> {
      showGesamttilgungsplan();
    });
    // Buttons get new style and new functionality. Create new object SegmentedButton.
    SegmentedButton segmentedButton = new SegmentedButton();
    segmentedButton.getButtons().addAll(tilgungsverlauf, restschuldverlauf, overview,
            fullTilgungsplan);
    buttons.getChildren().addAll(segmentedButton);
    segmentedButton.getStyleClass().add("dark");

    // setSelected does not fire onAction, so no showCard call happens here; the visible card at
    // start is whatever CardLayout shows by default.
    tilgungsverlauf.setSelected(true);
  }

  private void loadResources() {
    tilgungsverlauf.setText(BaufiModel.getInstance().getBundle().getString("analysisDeck.button.tilgungsverlauf"));
    restschuldverlauf.setText(BaufiModel.getInstance().getBundle().getString("analysisDeck.button.restschuldverlauf"));
    overview.setText(BaufiModel.getInstance().getBundle().getString("analysisDeck.button.overview"));
    fullTilgungsplan
            .setText(BaufiModel.getInstance().getBundle().getString("analysisDeck.button.fullTilgungsplan"));
  }

  @FXML
  private void showTilgungsverlauf() {
    cardLayout.showCard(0);
  }

  @FXML
  private void showRestschuldverlauf() {
    cardLayout.showCard(1);
  }

  @FXML
  private void showFinanzierungOverview() {
    cardLayout.showCard(2);
  }

  @FXML
  private void showGesamttilgungsplan() {
    cardLayout.showCard(3);
  }

}
