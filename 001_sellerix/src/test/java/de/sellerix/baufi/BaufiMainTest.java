/*
 * Checks the first start through AppFixture. The license page matching the model's language was
 * shown, the agreement is stored, the main window shows name, version and three trailing spaces as
 * its title, and the demo license expires in 20 days.
 */
package de.sellerix.baufi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.sellerix.baufi.client.model.BaufiModel;
import de.sellerix.baufi.client.model.Language;
import de.sellerix.baufi.client.model.PreferencesManager;
import de.sellerix.baufi.license.LicenseType;

import java.util.concurrent.TimeUnit;

import javafx.stage.Stage;

import org.junit.jupiter.api.Test;
import org.testfx.api.FxRobot;

/** The first start shows the license agreement, then the main window with its title; the trial runs 20 days. */
class BaufiMainTest extends FxRobot {

    @Test
    void firstStartShowsLicenseAgreementThenMainWindow() throws Exception {
        Stage stage = AppFixture.start(this);
        BaufiModel model = BaufiModel.getInstance();

        // The German page is expected only when the model's language is DE; every other language
        // expects the default page.
        String page = model.getLanguage() == Language.DE ? "/licenseAgreement_de.html" : "/licenseAgreement.html";
        assertTrue(AppFixture.licensePage.endsWith(page), AppFixture.licensePage);
        assertEquals("yes", PreferencesManager.getInstance().getLicenseAgreed());
        assertTrue(stage.isShowing());
        assertEquals(model.getApplicationName() + " - " + model.getApplicationVersion() + "   ", stage.getTitle());

        assertEquals(LicenseType.DEMO, model.getLicenseType());
        // toDays truncates, so this holds while between 20 and 21 full days remain.
        long days = TimeUnit.MILLISECONDS.toDays(model.getExpirationDate().getTime() - System.currentTimeMillis());
        assertEquals(20, days);
    }
}
