/*
 * About panel that loads its FXML layout into itself with the model's resource bundle. It binds
 * the labels to the application name, license type, expiry text and version held in BaufiModel,
 * and loads a localized HTML page into the web view. A bundle change rebuilds the layout from
 * FXML.
 */
package de.sellerix.baufi.client.controls;

import de.sellerix.baufi.client.model.BaufiModel;
import de.sellerix.baufi.license.LicenseType;

import java.io.IOException;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.StringBinding;
import javafx.beans.binding.When;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;
import javafx.scene.web.WebView;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AboutDialog extends AnchorPane {
  @FXML
  private Label lblApplicationName;
  @FXML
  private Label lblLicenseType;
  @FXML
  private Label lblReleaseDate;
  @FXML
  private Label lblVersion;
  @FXML
  private WebView webView;
  @FXML
  public Button btnActivate;

  private static Log log = LogFactory.getLog(AboutDialog.class);

  public AboutDialog() {
    super();
    loadFXML();

    BaufiModel model = BaufiModel.getInstance();
    // reload layout if resources are changed
    model.bundleProperty().addListener(new ChangeListener<ResourceBundle>() {


      @Override
      public void changed(ObservableValue<? extends ResourceBundle> observable, ResourceBundle oldValue, ResourceBundle newValue) {
        // Rebuilds the children with the new bundle; the label bindings and the web view load
        // below run only once, in the constructor.
        loadFXML();
      }
    });

    lblApplicationName.textProperty().bind(model.applicationNameProperty());
    lblLicenseType.textProperty().bind(Bindings.convert(model.licenseTypeProperty()));
    // PROFESSIONAL and BUSINESS licenses both show the bundle's "unlimited" text, read once here.
    // Any other type formats expirationDate with the model's date format string.
    StringBinding expression = new When(Bindings.equal(BaufiModel.getInstance().licenseTypeProperty(), LicenseType.PROFESSIONAL)).then(
            BaufiModel.getInstance().getBundle().getString("unlimited")).otherwise(
            new When(Bindings.equal(BaufiModel.getInstance().licenseTypeProperty(), LicenseType.BUSINESS)).then(
                    BaufiModel.getInstance().getBundle().getString("unlimited")).otherwise(Bindings.format(BaufiModel.getInstance().getDateString(), model.expirationDateProperty())));

    lblReleaseDate.textProperty().bind(expression);
    lblVersion.textProperty().bind(model.applicationVersionProperty());
    // load html into web view
    URL url = this.getClass().getResource(BaufiModel.getInstance().getBundle().getString("about.html"));
    webView.getEngine().load(url.toExternalForm());
  }


  private void loadFXML() {
    FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("AboutDialog.fxml"));
    fxmlLoader.setController(this);
    fxmlLoader.setRoot(this);
    fxmlLoader.setResources(BaufiModel.getInstance().getBundle());
    try {
      // With setRoot(this) the loader adds to this pane's children, so clearing first keeps a
      // reload from stacking a second copy of the layout.
      getChildren().clear();
      fxmlLoader.load();
    } catch (IOException exception) {
      // Wrapped unchecked so the constructor and the bundle listener need not declare IOException.
      throw new RuntimeException(exception);
    }
  }
}
