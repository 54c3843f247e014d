/*
 * Builds a license-agreement pane from LicenseAgreement.fxml, using this object as both root and
 * controller, then loads either the German or the default HTML license text into the embedded
 * WebView according to the model's current language. Callers attach their own handlers to the OK
 * and Cancel buttons through the getters; no handler is attached to the radio buttons in this
 * class.
 */
package de.sellerix.baufi.client.controls;

import de.sellerix.baufi.client.model.BaufiModel;
import de.sellerix.baufi.client.model.Language;

import java.io.IOException;

import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.control.Button;
import javafx.scene.control.RadioButton;
import javafx.scene.layout.BorderPane;
import javafx.scene.web.WebView;

public class LicenseAgreementController extends BorderPane {

    @FXML
    private Button btnCancel;
    @FXML
    private Button btnOk;
    @FXML
    private RadioButton rdoAccept;
    @FXML
    private RadioButton rdoDeny;
    @FXML
    private WebView webView;

    public Button getBtnCancel() {
        return btnCancel;
    }

    public Button getBtnOk() {
        return btnOk;
    }

    public LicenseAgreementController() {
        // The FXML has to be loaded first, because webView stays null until the loader injects it.
        loadFXML();
        if (BaufiModel.getInstance().getLanguage().equals(Language.DE)) {
            webView.getEngine().load(getClass().getResource("licenseAgreement_de.html").toExternalForm());
        } else {
            webView.getEngine().load(getClass().getResource("licenseAgreement.html").toExternalForm());
        }
    }

    private void loadFXML() {

        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource(
                "LicenseAgreement.fxml"));
        fxmlLoader.setController(this);
        fxmlLoader.setRoot(this);
        fxmlLoader.setResources(BaufiModel.getInstance().getBundle());
        try {
            // Existing children are removed so the FXML content replaces what the pane holds
            // instead of being appended to it.
            getChildren().clear();
            fxmlLoader.load();
        } catch (IOException exception) {
            // A missing or broken FXML cannot be recovered from here, so it is rethrown unchecked
            // and construction fails.
            throw new RuntimeException(exception);
        }
    }

}
