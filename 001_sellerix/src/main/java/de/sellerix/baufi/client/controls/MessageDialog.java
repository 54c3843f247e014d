/*
 * Shows any given node in a window that is application-modal, undecorated and transparent, built
 * from MessageDialog.fxml with the node placed in the center of the loaded BorderPane.
 * Construction loads the FXML and the stylesheet first and then wires the handlers. OK closes the
 * window. Pressing and dragging the mouse on the scene moves the window by keeping the point where
 * it was grabbed. The OK button is taken from the controller that the loader created and is
 * exposed to callers.
 */
package de.sellerix.baufi.client.controls;

import de.sellerix.baufi.BaufiMain;
import de.sellerix.baufi.client.model.BaufiModel;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

public class MessageDialog extends Stage {

    private final Node content;
    private MessageDialogController controller;

    public MessageDialog(Node content) {
        this.content = content;
        construct();
        // Has to run after construct(), because it uses the controller and the scene that
        // construct() sets up.
        initHandlers();
    }

    private void construct() {
        try {
            // Modality and style can only be set before the stage is shown, so they are set first.
            initModality(Modality.APPLICATION_MODAL);
            initStyle(StageStyle.TRANSPARENT);
            final FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("MessageDialog.fxml"), BaufiModel.getInstance().getBundle());
            final BorderPane root = fxmlLoader.load();
            root.setCenter(content);
            controller = fxmlLoader.getController();
            Scene scene = new Scene(root);
            // A null fill together with the transparent stage style leaves only the styled root
            // visible.
            scene.setFill(null);
            final String path = BaufiMain.class.getResource("baufiStyles.css").toExternalForm();
            scene.getStylesheets().add(path);
            setScene(scene);
        } catch (IOException ex) {
            // Load failures are only logged; the stage then has no scene and no controller.
            Logger.getLogger(MessageDialog.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    private void initHandlers() {
        controller.getBtnOk().setOnAction(new EventHandler<ActionEvent>() {

            @Override
            public void handle(ActionEvent event) {
                MessageDialog.this.close();
            }
        });
        getScene().setOnMousePressed(new EventHandler<MouseEvent>() {
            public void handle(MouseEvent me) {
                // Stores the pointer's offset from the window's top-left corner, e.g. a press at
                // screen x 500 on a window at x 300 gives an offset of 200.
                dragAnchorX = me.getScreenX() - getX();
                dragAnchorY = me.getScreenY() - getY();
            }
        });
        getScene().setOnMouseDragged(new EventHandler<MouseEvent>() {
            public void handle(MouseEvent me) {
                // Keeps that offset constant while dragging: with an offset of 200, moving the
                // pointer to x 650 places the window at x 450.
                setX(me.getScreenX() - dragAnchorX);
                setY(me.getScreenY() - dragAnchorY);
            }
        });
    }

    public Button getBtnOk() {
        return controller.getBtnOk();
    }
    /**
     * Set on each mouse press and read on every drag event that follows.
     */
    double dragAnchorX;
    double dragAnchorY;
}
