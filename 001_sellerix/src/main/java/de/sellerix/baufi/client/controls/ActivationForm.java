/*
 * Form for entering a new serial number. It shows the current license type and serial, both bound
 * from BaufiModel. activate asks LicenseManager to classify the entered serial. For BUSINESS or
 * PROFESSIONAL it saves the serial, reports success and clears the field, and for any other result
 * it shows a no-key message. The layout is rebuilt from FXML on every bundle change, and the
 * bindings are re-applied after each load.
 */
package de.sellerix.baufi.client.controls;

import de.sellerix.baufi.client.model.BaufiModel;
import de.sellerix.baufi.license.LicenseManager;
import de.sellerix.baufi.license.LicenseType;

import java.io.IOException;
import java.util.ResourceBundle;

import javafx.beans.binding.Bindings;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.AnchorPane;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ActivationForm extends AnchorPane {
  private static Log log = LogFactory.getLog(ActivationForm.class);

  @FXML
  private Button btnActivate;
  @FXML
  private Label lblLicenseType;
  @FXML
  private Label lblOldSerial;
  @FXML
  private Label lblMessage;
  @FXML
  private TextField txtNewSerial;

  public ActivationForm() {

    // Load FXML
    loadFXML();

    // reload layout if resources are changed
    BaufiModel.getInstance().bundleProperty().addListener(new ChangeListener<ResourceBundle>() {
      @Override
      public void changed(ObservableValue<? extends ResourceBundle> observable, ResourceBundle oldValue, ResourceBundle newValue) {
        loadFXML();
      }
    });
  }

  private void loadFXML() {
    FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("ActivationForm.fxml"));
    fxmlLoader.setController(this);
    fxmlLoader.setRoot(this);
    fxmlLoader.setResources(BaufiModel.getInstance().getBundle());
    try {
      // The loader appends to this root, so without the clear a bundle change would duplicate
      // every control.
      getChildren().clear();
      fxmlLoader.load();
    } catch (IOException exception) {
      throw new RuntimeException(exception);
    }
    // Each load injects fresh Label instances, so bindings must be made again after every load or
    // the new labels would stay empty.
    initBindings();
  }

  private void initBindings() {
    lblLicenseType.textProperty().bind(Bindings.convert(BaufiModel.getInstance().licenseTypeProperty()));
    lblOldSerial.textProperty().bind(BaufiModel.getInstance().serialNumberProperty());
  }

  @FXML
  private void activate(ActionEvent event) {
    log.debug("Activating");

    String serialNumber = txtNewSerial.getText();
    // checkSerial is called once per click and its result alone decides whether the serial is
    // saved.
    switch (LicenseManager.getInstance().checkSerial(serialNumber)) {
      case BUSINESS:
        LicenseManager.getInstance().saveSerial(serialNumber);
        // Message is the enum's string form followed by the localized suffix; the field is cleared
        // only on success, so a rejected entry stays visible for correction.
        lblMessage.setText(LicenseType.BUSINESS + BaufiModel.getInstance().getBundle().getString("activationForm.wasActivated"));
        txtNewSerial.setText("");
        break;
      case PROFESSIONAL:
        LicenseManager.getInstance().saveSerial(serialNumber);
        lblMessage.setText(LicenseType.PROFESSIONAL + BaufiModel.getInstance().getBundle().getString("activationForm.wasActivated"));
        txtNewSerial.setText("");
        break;
      // Every other license type falls here; nothing is saved and the entered text is kept.
      default:
        lblMessage.setText(BaufiModel.getInstance().getBundle().getString("activationForm.lbl.noKey"));
        break;
    }
  }
}
