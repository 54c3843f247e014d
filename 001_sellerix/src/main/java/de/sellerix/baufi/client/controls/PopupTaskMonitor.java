/*
 * Provides a popup that shows a status message above a progress bar of full width. It registers
 * itself with the ApplicationService as a TaskMonitor, so the service can set the message and
 * reach the bar through the two interface methods.
 */
package de.sellerix.baufi.client.controls;

import de.sellerix.baufi.client.util.ApplicationService;
import de.sellerix.baufi.client.util.TaskMonitor;

import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.layout.VBox;
import javafx.stage.Popup;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PopupTaskMonitor extends Popup implements TaskMonitor {

    private ProgressIndicator progressIndicator;
    private Label messageLabel;
    private VBox vbox;
    /**
     * Full opacity for the message label.
     */
    private final int opacity = 1;
    private final static Log log = LogFactory
            .getLog(PopupTaskMonitor.class);

    public PopupTaskMonitor() {

        vbox = new VBox();
        vbox.getStyleClass().add("popupMessage");

        // The assignments inside addAll create both fields and add them in one step, with the
        // label above the bar.
        vbox.getChildren().addAll(messageLabel = new Label(),
                progressIndicator = new ProgressBar());
        // Lets the bar stretch to the VBox width instead of keeping its preferred size.
        progressIndicator.setMaxWidth(Double.MAX_VALUE);
        messageLabel.setOpacity(opacity);

        vbox.setSpacing(10);

        vbox.setPrefWidth(500);
        vbox.setMaxWidth(Double.MAX_VALUE);

        getContent().addAll(vbox);

        // Registration comes last, so the monitor is only handed out once its content is built.
        ApplicationService.getInstance().registerTaskMonitor(this);
    }

    @Override
    public void showMessage(String message) {
        log.debug("showMessage=" + message);
        messageLabel.setText(message);
    }

    @Override
    public ProgressIndicator getProgressIndicator() {
        log.debug("progressIndicator=" + progressIndicator);
        // Returns the ProgressBar, typed as its superclass ProgressIndicator.
        return progressIndicator;
    }
}
