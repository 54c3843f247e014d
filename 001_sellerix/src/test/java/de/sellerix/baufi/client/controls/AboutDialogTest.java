/*
 * Drives the about dialog along one path: checks its labels against the model, waits for its web
 * page to load, presses activate, expects the Extras tab pane on the activation tab, and enters a
 * serial that is refused. AppFixture starts the application once for the class, so all steps run
 * in one application and must follow this order.
 */
package de.sellerix.baufi.client.controls;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.sellerix.baufi.AppFixture;
import de.sellerix.baufi.client.model.BaufiModel;
import de.sellerix.baufi.client.model.PreferencesManager;
import de.sellerix.baufi.license.LicenseType;

import java.util.ResourceBundle;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javafx.concurrent.Worker;
import javafx.scene.Node;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextField;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.testfx.api.FxRobot;
import org.testfx.util.WaitForAsyncUtils;

/** The about dialog, its "activate" button opening Extras on the activation tab, a refused serial. */
class AboutDialogTest extends FxRobot {

    @BeforeAll
    static void start() throws Exception {
        AppFixture.start(new FxRobot());
    }

    /**
     * A scale of 1.0 on the scene root is taken as the end of the opening animation, so clicks hit
     * the settled layout.
     */
    static void waitOpen(Node node) throws TimeoutException {
        WaitForAsyncUtils.waitFor(5, TimeUnit.SECONDS, () -> node.getScene().getRoot().getScaleX() == 1.0);
    }

    /**
     * Reads the text of the labeled node with the given id, searched only inside parent.
     */
    private String text(Node parent, String id) {
        return from(parent).lookup(id).queryLabeled().getText();
    }

    @Test
    void aboutShowsProgramAndTrialThenActivationRefusesSerial() throws Exception {
        BaufiModel model = BaufiModel.getInstance();
        ResourceBundle bundle = model.getBundle();
        clickOn("#btnAbout");
        AboutDialog about = lookup(n -> n instanceof AboutDialog).queryAs(AboutDialog.class);
        waitOpen(about);

        assertEquals(model.getApplicationName(), text(about, "#lblApplicationName"));
        assertEquals(model.getApplicationVersion(), text(about, "#lblVersion"));
        assertEquals(LicenseType.DEMO.toString(), text(about, "#lblLicenseType"));
        assertEquals(String.format(model.getDateString(), model.getExpirationDate()), text(about, "#lblReleaseDate"));
        WebEngine engine = from(about).lookup("#webView").queryAs(WebView.class).getEngine();
        // WebEngine must be used on the FX application thread, so its location and load state are
        // read through asyncFx and awaited.
        String location = WaitForAsyncUtils.asyncFx(engine::getLocation).get();
        assertTrue(location.endsWith("/" + bundle.getString("about.html")), location);
        WaitForAsyncUtils.waitFor(5, TimeUnit.SECONDS,
                () -> WaitForAsyncUtils.asyncFx(() -> engine.getLoadWorker().getState()).get() == Worker.State.SUCCEEDED);

        clickOn(from(about).lookup("#btnActivate").queryButton());
        // The about window must close first; the Extras pane is looked up only afterwards.
        WaitForAsyncUtils.waitFor(5, TimeUnit.SECONDS, () -> !about.getScene().getWindow().isShowing());
        TabPane extras = lookup(n -> n instanceof TabPane).queryAs(TabPane.class);
        waitOpen(extras);
        // The selected tab shows which tab the activate button opened.
        Tab tab = extras.getSelectionModel().getSelectedItem();
        assertEquals(bundle.getString("activation"), tab.getText());
        ActivationForm form = (ActivationForm) tab.getContent();
        assertEquals(LicenseType.DEMO.toString(), text(form, "#lblLicenseType"));
        assertEquals(model.getSerialNumber(), text(form, "#lblOldSerial"));

        // any serial that is not valid for business or professional
        String serial = "ABCDEFGHIJKLMNOPQRSTUVWXY";
        TextField field = from(form).lookup("#txtNewSerial").queryAs(TextField.class);
        clickOn(field).write(serial);
        clickOn(from(form).lookup("#btnActivate").queryButton());
        // A refused serial shows the no-key message, keeps the typed text, and changes neither the
        // license type nor the stored serial, which stays empty.
        assertEquals(bundle.getString("activationForm.lbl.noKey"), text(form, "#lblMessage"));
        assertEquals(serial, field.getText());
        assertEquals(LicenseType.DEMO, model.getLicenseType());
        assertEquals("", PreferencesManager.getInstance().getSerial());
    }
}
