/*
 * Starts the application, stores an expiry date one day in the past and runs the license check on
 * the FX thread, then finds the ActivationForm inside a MessageDialog. It checks the expiry lines,
 * the link text and the DEMO license type, and finally hides the dialog and overwrites the stored
 * expiry.
 */
package de.sellerix.baufi.license;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.sellerix.baufi.AppFixture;
import de.sellerix.baufi.client.controls.ActivationForm;
import de.sellerix.baufi.client.controls.MessageDialog;
import de.sellerix.baufi.client.model.BaufiModel;
import de.sellerix.baufi.client.model.PreferencesManager;

import java.text.MessageFormat;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.stream.Collectors;

import javafx.scene.Node;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Labeled;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.Test;
import org.testfx.api.FxRobot;

/** A trial whose end lies in the past, as the stored preferences say, gets the trial-expired dialog. */
class TrialExpiredDialogTest extends FxRobot {

    @Test
    void expiredTrialShowsExpiryLinesLinkAndActivationForm() throws Exception {
        Stage stage = AppFixture.start(this);
        // 86_400_000 ms is one day, so the stored expiry lies a day before now.
        long past = System.currentTimeMillis() - 86_400_000L;
        // The preferences store the expiry as a Base36 string.
        PreferencesManager.getInstance().setExpiryDate(Base36.toBase36(past));
        interact(() -> LicenseManager.getInstance().checkLicense(stage));

        ActivationForm form = lookup(n -> n instanceof ActivationForm).queryAs(ActivationForm.class);
        Window dialog = form.getScene().getWindow();
        assertTrue(dialog instanceof MessageDialog && dialog.isShowing());
        ResourceBundle bundle = BaufiModel.getInstance().getBundle();
        // Collects the texts of all labeled nodes next to the form into a set, so the checks do
        // not depend on their order.
        Set<String> texts = from(form.getParent()).lookup((Node n) -> n instanceof Labeled).queryAllAs(Labeled.class).stream()
                .map(Labeled::getText).collect(Collectors.toSet());
        // The first line is formatted with the argument 20.
        assertTrue(texts.contains(MessageFormat.format(bundle.getString("licenseManager.licenseExpired.line1"), 20)), texts.toString());
        // The model's date pattern is applied to the expiry millis with String.format.
        String datum = String.format(BaufiModel.getInstance().getDateString(), past);
        assertTrue(texts.contains(MessageFormat.format(bundle.getString("licenseManager.licenseExpired.line2"), datum)), texts.toString());
        assertEquals(bundle.getString("licenseManager.licenseExpired.line6"),
                from(form.getParent()).lookup((Node n) -> n instanceof Hyperlink).queryAs(Hyperlink.class).getText());
        assertEquals(LicenseType.DEMO.toString(), from(form).lookup("#lblLicenseType").queryLabeled().getText());

        // closing without a valid license calls System.exit: hide it without a close request
        interact(dialog::hide);
        // Overwrites the stored expiry so the past date is not left in the preferences.
        PreferencesManager.getInstance().setExpiryDate(Base36.toBase36(0L));
    }
}
