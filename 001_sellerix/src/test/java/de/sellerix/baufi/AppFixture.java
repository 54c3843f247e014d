package de.sellerix.baufi;

import de.sellerix.baufi.client.model.BaufiModel;
import de.sellerix.baufi.client.model.PreferencesManager;

import java.util.concurrent.TimeUnit;
import java.util.prefs.Preferences;

import javafx.scene.control.RadioButton;
import javafx.scene.web.WebView;
import javafx.stage.Stage;

import org.testfx.api.FxRobot;
import org.testfx.api.FxToolkit;
import org.testfx.util.WaitForAsyncUtils;

/**
 * Starts the program as BaufiStarter does (BaufiMain init and start) as a first start on an empty preferences node, and
 * accepts the license agreement through its dialog like a user. Call it once per test class (the models are singletons).
 */
public final class AppFixture {

    /** Location of the page the license agreement showed. */
    public static String licensePage;

    private AppFixture() {
    }

    public static Stage start(FxRobot robot) throws Exception {
        Preferences prefs = Preferences.userRoot()
                .node(PreferencesManager.class.getName() + BaufiModel.getInstance().getApplicationVersion());
        prefs.clear();
        prefs.flush();
        Stage stage = FxToolkit.registerPrimaryStage();
        FxToolkit.setupApplication(BaufiMain.class);
        RadioButton accept = robot.lookup("#rdoAccept").queryAs(RadioButton.class);
        WaitForAsyncUtils.waitFor(5, TimeUnit.SECONDS, () -> accept.getScene().getRoot().getScaleX() == 1.0);
        licensePage = robot.from(accept.getScene().getRoot()).lookup("#webView").queryAs(WebView.class).getEngine()
                .getLocation();
        robot.clickOn(accept);
        robot.clickOn(accept.getScene().lookup("#btnOk"));
        WaitForAsyncUtils.waitFor(5, TimeUnit.SECONDS, () -> !accept.getScene().getWindow().isShowing());
        return stage;
    }
}
