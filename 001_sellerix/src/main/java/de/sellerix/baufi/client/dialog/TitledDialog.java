/*
 * Loads TitledDialog.fxml with this object as both root and controller, so the FXML content fills
 * this BorderPane and injects btnClose and lblTitle. A failed load is rethrown as an unchecked
 * exception.
 */
package de.sellerix.baufi.client.dialog;

import java.io.IOException;

import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.BorderPane;

public class TitledDialog extends BorderPane {

    @FXML
    protected Button btnClose;

    @FXML
    protected Label lblTitle;

    public TitledDialog() {
        // getClass() is the runtime subclass, so the FXML is resolved relative to the subclass's
        // package, not TitledDialog's.
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("TitledDialog.fxml"));
        fxmlLoader.setController(this);
        fxmlLoader.setRoot(this);

        try {
            fxmlLoader.load();
        } catch (IOException exception) {
            throw new RuntimeException(exception);
        }
    }

    public TitledDialog(String title) {
        this();
        setTitle(title);
    }

    public Button getCloseButton() {
        return btnClose;
    }

    /**
     * lblTitle exists only after the constructor's load has injected it.
     */
    public void setTitle(String title) {
        lblTitle.setText(title);
    }
}
