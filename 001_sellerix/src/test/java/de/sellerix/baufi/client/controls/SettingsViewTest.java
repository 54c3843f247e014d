/*
 * Opens the settings tab through the "extras" button and checks that each control writes through
 * to the ReportConfiguration of BaufiModel and, where it is stored, to PreferencesManager. The
 * application is started once for the class, so all tests share the window and the model state.
 * After each test the extras window is closed, and the test waits until it is hidden, so the next
 * test opens a fresh settings view. The language test switches to whichever language is not
 * active, so it does not depend on the order the tests run in.
 */
package de.sellerix.baufi.client.controls;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.sellerix.baufi.AppFixture;
import de.sellerix.baufi.client.model.BaufiModel;
import de.sellerix.baufi.client.model.Language;
import de.sellerix.baufi.client.model.PreferencesManager;
import de.sellerix.baufi.reporting.dynamicreports.ReportConfiguration;

import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.util.ResourceBundle;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import javafx.scene.control.CheckBox;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextArea;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.testfx.api.FxRobot;
import org.testfx.util.WaitForAsyncUtils;

/** The settings through the "extras" button: language, header and footer flags, footer text, header icon. */
class SettingsViewTest extends FxRobot {

    /**
     * The instances getInstance returns, shared with the running application.
     */
    private final BaufiModel model = BaufiModel.getInstance();
    private final PreferencesManager prefs = PreferencesManager.getInstance();

    @BeforeAll
    static void start() throws Exception {
        AppFixture.start(new FxRobot());
    }

    private SettingsView openSettings() throws Exception {
        clickOn("#btnSettings");
        SettingsView view = lookup(n -> n instanceof SettingsView).queryAs(SettingsView.class);
        // Uses the helper from AboutDialogTest to wait until the view is open before its controls
        // are queried.
        AboutDialogTest.waitOpen(view);
        return view;
    }

    @AfterEach
    void closeExtras() throws Exception {
        // Looked up before closing, because the window reference is needed to wait on afterwards.
        TabPane extras = lookup(n -> n instanceof TabPane).queryAs(TabPane.class);
        clickOn(lookup("#btnClose").queryButton());
        WaitForAsyncUtils.waitFor(5, TimeUnit.SECONDS, () -> !extras.getScene().getWindow().isShowing());
    }

    @Test
    void languageSwitchRelabelsMainWindowAndIsKept() throws Exception {
        // Picks the language that is not active, whichever one earlier tests or stored preferences
        // left.
        Language other = model.getLanguage() == Language.DE ? Language.EN : Language.DE;
        String oldAbout = lookup("#btnAbout").queryButton().getText();
        SettingsView view = openSettings();
        clickOn(from(view).lookup("#cmbLanguages").queryComboBox());
        // The list entry is clicked by the text of Language.toString.
        clickOn(other.toString());

        ResourceBundle bundle = model.getBundle();
        assertEquals(other, model.getLanguage());
        // The preferences keep the enum name of the chosen language.
        assertEquals(other.name(), prefs.getLanguage());
        String about = lookup("#btnAbout").queryButton().getText();
        assertEquals(bundle.getString("aboutButton"), about);
        // Shows that the label really changed, not only that it matches the new bundle.
        assertNotEquals(oldAbout, about);
        assertEquals(bundle.getString("settingsView.chk.header"), from(view).lookup("#chkHeader").queryAs(CheckBox.class).getText());
        // The first tab of the extras window is relabeled as well.
        assertEquals(bundle.getString("settings"), lookup(n -> n instanceof TabPane).queryAs(TabPane.class).getTabs().get(0).getText());
    }

    @Test
    void flagsAndFooterTextReachReportsFooterTextNotKeptWithoutBusinessLicense() throws Exception {
        SettingsView view = openSettings();
        CheckBox header = from(view).lookup("#chkHeader").queryAs(CheckBox.class);
        CheckBox footer = from(view).lookup("#chkFooter").queryAs(CheckBox.class);
        // Both flags are expected on at the start, so one click turns each off.
        assertTrue(header.isSelected() && footer.isSelected());
        clickOn(header);
        clickOn(footer);
        ReportConfiguration config = model.getReportConfiguration();
        assertFalse(config.isPrintHeader());
        assertFalse(config.isPrintFooter());
        // The preferences keep the flags as strings.
        assertEquals("false", prefs.getPrintHeader());
        assertEquals("false", prefs.getPrintFooter());

        // Ctrl+A selects the existing text so the typed text replaces it; the check that follows
        // reads the configuration straight after typing.
        clickOn(from(view).lookup("#txtFooter").queryAs(TextArea.class)).push(KeyCode.CONTROL, KeyCode.A).write("Eigene Fusszeile");
        assertEquals("Eigene Fusszeile", model.getReportConfiguration().getFooterText());
        // DEMO license: BaufiModel keeps the footer text in preferences only under BUSINESS
        assertEquals("unset", prefs.getFooterText("unset"));

        clickOn(from(view).lookup("#btnResetFooter").queryButton());
        // The reset button restores the footer text from the active bundle.
        assertEquals(model.getBundle().getString("reportConfiguration.defaultFooterText"), model.getReportConfiguration().getFooterText());
    }

    @Test
    void headerIconFromFileReachesReportsAndResetBringsBannerBack(@TempDir Path dir) throws Exception {
        Path logo = dir.resolve("logo.png");
        // A 7 by 3 pixel image, so a width of 7 tells it apart from the banner.
        ImageIO.write(new BufferedImage(7, 3, BufferedImage.TYPE_INT_RGB), "png", logo.toFile());
        // The built-in banner is loaded from the classpath only to compare widths.
        Image banner = new Image(getClass().getResourceAsStream("/images/banner_80.png"));
        SettingsView view = openSettings();
        ImageView icon = from(view).lookup("#imgIcon").queryAs(ImageView.class);
        assertEquals(banner.getWidth(), icon.getImage().getWidth());

        // what loadIcon does with the file the chooser returns (the native chooser is not driven here)
        interact(() -> model.setHeaderIconPath(logo.toString()));
        assertEquals(7, icon.getImage().getWidth());
        // The report icon is an AWT image, whose width is read with a null observer.
        assertEquals(7, model.getReportConfiguration().getHeaderIcon().getWidth(null));
        // The icon path is not stored in the preferences in this setup.
        assertNull(prefs.getHeaderIconPath());

        clickOn(from(view).lookup("#btnResetIcon").queryButton());
        assertEquals(banner.getWidth(), icon.getImage().getWidth());
        // JavaFX widths are doubles and AWT widths ints, hence the cast.
        assertEquals((int) banner.getWidth(), model.getReportConfiguration().getHeaderIcon().getWidth(null));

        // a stored icon file that is gone falls back to the banner
        interact(() -> model.setHeaderIconPath(dir.resolve("gone.png").toString()));
        assertEquals(banner.getWidth(), icon.getImage().getWidth());
        assertEquals((int) banner.getWidth(), model.getReportConfiguration().getHeaderIcon().getWidth(null));
    }
}
