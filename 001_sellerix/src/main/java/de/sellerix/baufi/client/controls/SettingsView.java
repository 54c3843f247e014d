/*
 * Presents the settings pane, whose controls are bound to the shared BaufiModel: the language, the
 * header and footer print flags, the footer text and the header icon image. The layout comes from
 * SettingsView.fxml and is labelled from the current resource bundle. When the bundle changes, the
 * listener reloads the FXML and reapplies every binding, so the controls are relabelled. The
 * buttons reset the footer text to the bundle's default, choose an icon file, or clear the icon
 * path. The header and footer controls are disabled while the license type equals PROFESSIONAL.
 */
package de.sellerix.baufi.client.controls;

import de.sellerix.baufi.client.model.BaufiModel;
import de.sellerix.baufi.client.model.Language;
import de.sellerix.baufi.client.util.FileChooserService;
import de.sellerix.baufi.license.LicenseType;

import java.io.File;
import java.io.IOException;
import java.util.ResourceBundle;

import javafx.beans.binding.Bindings;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.WeakChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextArea;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SettingsView extends AnchorPane {

    private static Log log = LogFactory.getLog(SettingsView.class);
    @FXML
    private ComboBox<Language> cmbLanguages;
    @FXML
    private CheckBox chkFooter;
    @FXML
    private CheckBox chkHeader;
    @FXML
    private TextArea txtFooter;
    @FXML
    private Button btnResetFooter;
    @FXML
    private Button btnLoadIcon;
    @FXML
    private Button btnResetIcon;
    @FXML
    private ImageView imgIcon;

    /** Held by the view itself; the shared bundle property holds it only weakly. */
    private ChangeListener<ResourceBundle> bundleListener;

    public SettingsView() {
        // loadFXML has to come before addBindings, because the bindings use the fields that
        // loading injects.
        loadFXML();
        addBindings();

        // rebuild the view whenever the resource bundle (language) changes, as long as the view is in use
        BaufiModel.getInstance().bundleProperty().addListener(new WeakChangeListener<>(
                bundleListener = (observable, oldValue,
                        newValue) -> {
                    // Each reload injects new control instances into the same fields, so the
                    // bindings have to be made again for the new controls.
                    loadFXML();
                    addBindings();
                }));
    }

    private void addBindings() {
        // Bidirectional: a click here updates the model, and changes to the model show up in the
        // checkbox.
        chkFooter.selectedProperty()
                .bindBidirectional(BaufiModel.getInstance().printFooterProperty());
        chkHeader.selectedProperty()
                .bindBidirectional(BaufiModel.getInstance().printHeaderProperty());
        txtFooter.textProperty().bindBidirectional(BaufiModel.getInstance().footerTextProperty());
        // Bindings.equal yields true only when the license type is PROFESSIONAL, which disables
        // the control; any other value, including null, leaves it enabled.
        chkFooter.disableProperty().bind(
                Bindings.equal(BaufiModel.getInstance().licenseTypeProperty(), LicenseType.PROFESSIONAL));
        chkHeader.disableProperty().bind(
                Bindings.equal(BaufiModel.getInstance().licenseTypeProperty(), LicenseType.PROFESSIONAL));
        txtFooter.disableProperty().bind(
                Bindings.equal(BaufiModel.getInstance().licenseTypeProperty(), LicenseType.PROFESSIONAL));
        // One-way: the view only displays the model's image, and the handlers below change it
        // through setHeaderIconPath.
        imgIcon.imageProperty().bind(BaufiModel.getInstance().headerIconImageProperty());
    }

    private void loadFXML() {

        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource(
                "SettingsView.fxml"));

        fxmlLoader.setController(this);
        fxmlLoader.setRoot(this);
        fxmlLoader.setResources(BaufiModel.getInstance().getBundle());
        try {
            // Clearing first keeps a reload from stacking a second copy of the FXML content on
            // this root.
            getChildren().clear();
            fxmlLoader.load();
        } catch (IOException exception) {
            throw new RuntimeException(exception);
        }

        // Only DE and EN are offered.
        ObservableList<Language> languages = FXCollections.observableArrayList(
                Language.DE, Language.EN);
        cmbLanguages.getItems().clear();
        cmbLanguages.getItems().addAll(languages);
        cmbLanguages.getSelectionModel().select(null);
        // bindBidirectional first copies the model's language into the combo box, so the value
        // shown comes from the model and not from the empty selection above.
        cmbLanguages.valueProperty().bindBidirectional(BaufiModel.getInstance().languageProperty());
    }

    @FXML
    private void resetFooter(ActionEvent actionEvent) {
        // Replaces any text the user entered with the default text from the current language's
        // bundle.
        BaufiModel.getInstance().setFooterText(BaufiModel.getInstance().getBundle().getString("reportConfiguration.defaultFooterText"));
    }

    @FXML
    private void loadIcon(ActionEvent actionEvent) {
        File f = FileChooserService.getInstance().getImageFileToOpen(getScene());
        // When the chooser returns no file, the stored icon path is left unchanged.
        if (f == null) {
            return;
        }
        // Stores the absolute path, so the setting does not depend on the working directory.
        BaufiModel.getInstance().setHeaderIconPath(f.getAbsolutePath());
    }

    @FXML
    private void resetIcon(ActionEvent actionEvent) {
        BaufiModel.getInstance().setHeaderIconPath("");
    }
}
