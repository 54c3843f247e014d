/*
 * Tests the loan comparison dialog (DarlehenVergleich) with its default long and short loans.
 * Before each test, open() fires the menu item and waits until the dialog has scaled in; close()
 * clicks its close button and waits until the window is hidden. The comparison model is read
 * through reflection, and the dialog's fields are accessed directly.
 * assertShowsCalculatorResults() computes the expected labels with DarlehenVergleichRechner and
 * Tilgungsrechner on the same two loans the model holds.
 */
package de.sellerix.baufi.client.controls;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.sellerix.baufi.AppFixture;
import de.sellerix.baufi.client.model.BaufiModel;
import de.sellerix.baufi.client.model.DarlehenVergleichModel;
import de.sellerix.baufi.model.Darlehen;
import de.sellerix.baufi.rechner.DarlehenVergleichRechner;
import de.sellerix.baufi.rechner.Tilgungsrechner;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.concurrent.TimeUnit;

import javafx.scene.Node;
import javafx.scene.control.SplitMenuButton;
import javafx.scene.input.KeyCode;

import jfxtras.labs.scene.control.BigDecimalField;
import jfxtras.labs.scene.control.BigDecimalLabel;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.testfx.api.FxRobot;
import org.testfx.util.WaitForAsyncUtils;

/** The loan comparison as the main window's "calculators" menu item opens it, on the default comparison. */
class DarlehenVergleichTest extends FxRobot {

    private DarlehenVergleich vergleich;

    @BeforeAll
    static void start() throws Exception {
        AppFixture.start(new FxRobot());
    }

    @BeforeEach
    void open() throws Exception {
        // The menu item fires as a user's choice would: under Xvfb without a window manager a popup menu gets no robot clicks.
        SplitMenuButton split = lookup("#splitMenuAnalyticsOperations").queryAs(SplitMenuButton.class);
        String text = BaufiModel.getInstance().getBundle().getString("calculatorsButton");
        // The menu item is fired on the FX thread. get() throws if no item carries the bundle's
        // calculators text.
        interact(() -> split.getItems().stream().filter(item -> text.equals(item.getText())).findFirst().get().fire());
        WaitForAsyncUtils.waitFor(5, TimeUnit.SECONDS, () -> lookup((Node n) -> n instanceof DarlehenVergleich).tryQuery().isPresent());
        vergleich = lookup((Node n) -> n instanceof DarlehenVergleich).queryAs(DarlehenVergleich.class);
        // A root scaleX of 1.0 means the dialog's opening zoom has finished.
        WaitForAsyncUtils.waitFor(5, TimeUnit.SECONDS, () -> vergleich.getScene().getRoot().getScaleX() == 1.0);
    }

    @AfterEach
    void close() throws Exception {
        clickOn(vergleich.getScene().lookup("#btnClose"));
        // Waiting for the hide keeps the next test's open() from finding the old dialog.
        WaitForAsyncUtils.waitFor(5, TimeUnit.SECONDS, () -> !vergleich.getScene().getWindow().isShowing());
    }

    private DarlehenVergleichModel model() throws Exception {
        // The private field is read by its name, so renaming "model" in DarlehenVergleich breaks
        // this lookup.
        Field field = DarlehenVergleich.class.getDeclaredField("model");
        field.setAccessible(true);
        return (DarlehenVergleichModel) field.get(vergleich);
    }

    /** Types the value like a user (in the field's own number format) and confirms with Enter. */
    private void enter(BigDecimalField field, String value) {
        clickOn(field);
        press(KeyCode.CONTROL).type(KeyCode.A).release(KeyCode.CONTROL);
        // Each character of the formatted value becomes one key press: digits press their digit
        // key, a comma presses COMMA, and any other character presses PERIOD. For example, "2,5"
        // is typed as 2, COMMA, 5.
        for (char c : field.getFormat().format(new BigDecimal(value)).toCharArray()) {
            type(Character.isDigit(c) ? KeyCode.getKeyCode(String.valueOf(c)) : c == ',' ? KeyCode.COMMA : KeyCode.PERIOD);
        }
        type(KeyCode.ENTER);
        WaitForAsyncUtils.waitForFxEvents();
        // Checks that the field parsed exactly the intended value, so a mistyped key fails here
        // and not in a later assertion.
        assertEquals(0, new BigDecimal(value).compareTo(field.getNumber()), value);
    }

    private static void assertShows(BigDecimal expected, BigDecimalLabel label) {
        assertEquals(0, expected.compareTo(label.getNumber()), label.getId() + ": " + expected + " <> " + label.getNumber());
    }

    /** The follow-up loan and the results shown are those the calculators give for the long and the short loan. */
    private DarlehenVergleichRechner assertShowsCalculatorResults() throws Exception {
        Darlehen lang = model().getLang().getDarlehen();
        Darlehen kurz = model().getKurz().getDarlehen();
        DarlehenVergleichRechner rechner = new DarlehenVergleichRechner(lang, kurz);
        Darlehen anschluss = rechner.getAnschluss();
        // The short loan's remaining debt and the follow-up amount are checked against the same
        // label, so they must be equal.
        assertShows(new Tilgungsrechner(kurz).getRestschuldNachAblaufDerZinsbindung(), vergleich.betragAnschluss);
        assertShows(anschluss.getBetrag(), vergleich.betragAnschluss);
        assertShows(anschluss.getRate(), vergleich.rateAnschluss);
        assertShows(anschluss.getZins(), vergleich.zinsAnschluss);
        // The term in months is divided by 12 in integer arithmetic, so 60 months, for example, is
        // shown as 5 years.
        assertShows(new BigDecimal(anschluss.getLaufzeit() / 12), vergleich.laufzeitAnschluss);
        // The follow-up loan runs for the years the long loan has left after the short loan ends.
        assertShows(vergleich.laufzeitLang.getNumber().subtract(vergleich.laufzeitKurz.getNumber()), vergleich.laufzeitAnschluss);
        assertShows(new Tilgungsrechner(lang).getRestschuldNachAblaufDerZinsbindung(), vergleich.restschuldLang);
        assertShows(rechner.getRestschuldLang(), vergleich.restschuldLang);
        assertShows(rechner.getRestschuldAnschluss(), vergleich.restschuldAnschluss);
        assertShows(rechner.getZinsKostenLang(), vergleich.zinsKostenLang);
        assertShows(rechner.getZinsKostenAnschluss(), vergleich.zinsKostenAnschluss);
        return rechner;
    }

    @Test
    void defaultComparisonFollowsTheAmount() throws Exception {
        assertTrue(vergleich.rbTilgung.isSelected());
        // By default the repayment is the unknown, so the long loan's repayment field is
        // read-only.
        assertTrue(vergleich.tilgungLang.isDisabled());
        BigDecimal anschlussBefore = assertShowsCalculatorResults().getAnschluss().getBetrag();

        enter(vergleich.betrag, "200000");
        // The single amount field sets the short loan's amount.
        assertEquals(0, new BigDecimal("200000").compareTo(model().getKurz().getBetrag()));
        BigDecimal anschlussAfter = assertShowsCalculatorResults().getAnschluss().getBetrag();
        // A larger amount leaves more debt for the follow-up loan.
        assertTrue(anschlussAfter.compareTo(anschlussBefore) > 0, anschlussBefore + " -> " + anschlussAfter);
    }

    @Test
    void changedInterestRatesMoveTheFollowUpLoan() throws Exception {
        BigDecimal zinsBefore = vergleich.zinsAnschluss.getNumber();
        BigDecimal restBefore = vergleich.betragAnschluss.getNumber();

        // a lower short rate: the short loan repays the difference more, so less debt is left for the follow-up loan
        enter(vergleich.zinsKurz, "2.5");
        // The short loan's repayment is the long loan's repayment plus the long rate minus the
        // short rate, so both loans keep the same sum of interest and repayment.
        assertShows(vergleich.tilgungLang.getNumber().add(vergleich.zinsLang.getNumber()).subtract(new BigDecimal("2.5")),
                vergleich.tilgungKurz);
        assertShowsCalculatorResults();
        assertNotEquals(0, zinsBefore.compareTo(vergleich.zinsAnschluss.getNumber()));
        assertTrue(vergleich.betragAnschluss.getNumber().compareTo(restBefore) < 0);

        // with the rate as the unknown, the long loan's repayment can be typed and moves the short one's
        clickOn(vergleich.rbRate);
        assertTrue(vergleich.rate.isDisabled());
        enter(vergleich.tilgungLang, "3");
        assertShows(new BigDecimal("3.5"), vergleich.tilgungKurz);
        assertShowsCalculatorResults();

        // a higher long rate moves the short loan's repayment and the break-even rate again
        BigDecimal zinsAnschluss = vergleich.zinsAnschluss.getNumber();
        enter(vergleich.zinsLang, "3.5");
        // With the long rate at 3.5: 3 + 3.5 − 2.5 = 4.
        assertShows(new BigDecimal("4"), vergleich.tilgungKurz);
        assertShowsCalculatorResults();
        assertNotEquals(0, zinsAnschluss.compareTo(vergleich.zinsAnschluss.getNumber()));
    }
}
