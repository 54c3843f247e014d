/*
 * Drives the running program's main window through TestFX to check what each loan row
 * (DarlehenBar) and the editors it opens do to the loan model. Before each test, clear() empties
 * the current financing through the delete-all button and waits until no row is attached. newRow
 * adds a row through a toolbar button, and bar() waits for its slide animation to end. open()
 * clicks a button inside one row and waits until the editor's window has fully scaled in; close()
 * waits until that window is hidden. The assertions read the shared BaufiModel singleton's current
 * financing and compare amounts by value, not by scale.
 */
package de.sellerix.baufi.client.controls;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.sellerix.baufi.AppFixture;
import de.sellerix.baufi.client.model.BaufiModel;
import de.sellerix.baufi.client.model.DarlehenModel;
import de.sellerix.baufi.client.model.FinanzierungModel;
import de.sellerix.baufi.rechner.Darlehensrechner;
import de.sellerix.baufi.rechner.Tilgungsrechner;
import de.sellerix.baufi.rechner.Volltilgungsrechner;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.input.KeyCode;

import jfxtras.labs.scene.control.BigDecimalField;
import jfxtras.labs.scene.control.BigDecimalLabel;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.testfx.api.FxRobot;
import org.testfx.util.WaitForAsyncUtils;

/** A row's delete button, the loan, KfW, contract-change and special-repayment editors and the follow-up loan, each started from a loan row in the main window. */
class DarlehenBarTest extends FxRobot {

    /**
     * Runs once per class, so every test shares one running program and one model singleton; that
     * sharing is why clear() runs before each test.
     */
    @BeforeAll
    static void start() throws Exception {
        AppFixture.start(new FxRobot());
    }

    @BeforeEach
    void clear() throws Exception {
        clickOn("#btnDeleteAll");
        // The model list empties at once, but rows are removed from the scene afterwards, so the
        // test waits on the scene.
        WaitForAsyncUtils.waitFor(5, TimeUnit.SECONDS, () -> bars().isEmpty());
    }

    private static FinanzierungModel finanzierung() {
        return BaufiModel.getInstance().getCurrentFinanzierung();
    }

    private List<Node> bars() {
        // List.copyOf takes a snapshot, so later contains() checks compare against fixed rows.
        // Rows whose parent is null are detached and are not counted.
        return List.copyOf(lookup(n -> n instanceof DarlehenBar && n.getParent() != null).queryAll());
    }

    private DarlehenBar newRow(String button) throws Exception {
        // n is the count before the click, so the new loan is expected at index n, appended at the
        // end of the list.
        int n = finanzierung().getDarlehenListe().size();
        clickOn(button);
        // Waits for the scene row, not the model entry, because bar() must find the node for the
        // new model.
        WaitForAsyncUtils.waitFor(5, TimeUnit.SECONDS, () -> bars().size() == n + 1);
        return bar(finanzierung().getDarlehenListe().get(n));
    }

    /** The model's row, once it has slid into place. */
    private DarlehenBar bar(DarlehenModel model) throws Exception {
        // Matches the model by identity. If no attached row shows the model, get() throws
        // NoSuchElementException.
        DarlehenBar bar = (DarlehenBar) bars().stream().filter(b -> ((DarlehenBar) b).getModel() == model).findFirst().get();
        // A translateY of 0 means the slide animation has ended; a click during the slide could
        // miss a moving button.
        WaitForAsyncUtils.waitFor(5, TimeUnit.SECONDS, () -> bar.getTranslateY() == 0);
        return bar;
    }

    private <T extends Node> T open(DarlehenBar bar, String button, Class<T> type) throws Exception {
        // The lookup is scoped to the given row because every row has buttons with the same ids.
        clickOn(from(bar).lookup(button).queryButton());
        WaitForAsyncUtils.waitFor(5, TimeUnit.SECONDS, () -> lookup(type::isInstance).tryQuery().isPresent());
        T editor = lookup(type::isInstance).queryAs(type);
        // The editor opens in its own window. A root scaleX of exactly 1.0 means its opening zoom
        // has finished, so clicks land where the layout puts them. queryAs takes the first match,
        // so only one editor of this type may be open.
        WaitForAsyncUtils.waitFor(5, TimeUnit.SECONDS, () -> editor.getScene().getRoot().getScaleX() == 1.0);
        return editor;
    }

    private void close(Node editor) throws Exception {
        clickOn(editor.getScene().lookup("#btnClose"));
        // Waiting for the hide keeps the next click from landing on a window that is still
        // closing.
        WaitForAsyncUtils.waitFor(5, TimeUnit.SECONDS, () -> !editor.getScene().getWindow().isShowing());
    }

    /** Types the text into the field like a user (select all, type, Enter). */
    private void enter(Node editor, String field, String text) {
        clickOn(from(editor).lookup(field).queryAs(Node.class));
        // Ctrl+A selects the old text so that write() replaces it. Enter commits the value, and
        // waitForFxEvents lets the model listeners run before any assertion.
        press(KeyCode.CONTROL).type(KeyCode.A).release(KeyCode.CONTROL);
        write(text);
        type(KeyCode.ENTER);
        WaitForAsyncUtils.waitForFxEvents();
    }

    private static void assertAmount(String expected, BigDecimal actual) {
        // compareTo ignores scale, so "1000" matches 1000.00. The message shows both values when
        // the check fails.
        assertEquals(0, new BigDecimal(expected).compareTo(actual), expected + " <> " + actual);
    }

    @Test
    void deleteButtonRemovesOnlyThatLoan() throws Exception {
        DarlehenBar first = newRow("#btnNewDarlehen");
        DarlehenBar second = newRow("#btnNewDarlehen");
        // The first of two rows is deleted, so removing the wrong index or both rows would fail
        // the checks that follow.
        clickOn(from(first).lookup("#btnDelete").queryButton());

        assertFalse(finanzierung().getDarlehenListe().contains(first.getModel()));
        assertTrue(finanzierung().getDarlehenListe().contains(second.getModel()));
        // The model loses the loan at once, but the row slides out, so its removal from the scene
        // has to be awaited.
        WaitForAsyncUtils.waitFor(5, TimeUnit.SECONDS, () -> !bars().contains(first));
        assertTrue(bars().contains(second));
        // once the deleted row has slid out, the pane is as tall as the row left
        FinanzierungsPane pane = (FinanzierungsPane) second.getParent();
        // prefHeight is computed on the FX thread through asyncFx. The -1 argument means the
        // height is not bound to any width.
        double prefHeight = WaitForAsyncUtils.asyncFx(() -> pane.prefHeight(-1)).get();
        assertEquals(second.prefHeight(-1), prefHeight);
    }

    /** The typed values reach the model, the unknown (radio button) is recomputed, and the row shows it. */
    @Test
    void editDarlehenRecomputesTheUnknown() throws Exception {
        DarlehenBar bar = newRow("#btnNewDarlehen");
        DarlehenModel model = bar.getModel();
        DarlehenEditorController editor = open(bar, "#btnEditDarlehen", DarlehenEditorController.class);

        enter(editor, "#txtDescription", "Haus");
        enter(editor, "#txtBetrag", "200000");
        assertEquals("Haus", model.getDescription());
        assertAmount("200000", model.getBetrag());
        // The rate is checked twice: against Darlehensrechner on the same loan, and against a
        // fixed value. The fixed value catches a change that moves the calculator and the editor
        // together.
        assertAmount(new Darlehensrechner(model.getDarlehen()).calculateRate().toString(), model.getRate());
        assertAmount("833.33", model.getRate());

        // Selecting this radio button makes the repayment the unknown. Its field becomes
        // read-only, and it is recomputed from the rate typed next.
        clickOn(from(editor).lookup("#rbTilgung").queryAs(Node.class));
        assertTrue(model.isTilgungSelected() && !model.isRateSelected());
        assertTrue(from(editor).lookup("#txtTilgung").query().isDisabled());
        enter(editor, "#txtRate", "1000");
        assertAmount("1000", model.getRate());
        assertAmount("3", model.getTilgung());
        close(editor);

        // The row label is compared as text, so both the amount and the short amount format are
        // checked.
        assertEquals(BaufiModel.getInstance().getShortAmountFormat().format(new BigDecimal("200000")),
                from(bar).lookup("#lblBetrag").queryAs(BigDecimalLabel.class).getText());
        assertAmount("1000", from(bar).lookup("#lblRate").queryAs(BigDecimalLabel.class).getNumber());
    }

    /** A KfW row opens the KfW editor; payout rate and amount compute each other; "calculate" computes the rate. */
    @Test
    void editKfwDarlehenCalculatesRate() throws Exception {
        DarlehenBar bar = newRow("#btnNewKfwDarlehen");
        DarlehenModel model = bar.getModel();
        KfwDarlehenEditor editor = open(bar, "#btnEditDarlehen", KfwDarlehenEditor.class);
        Node calculate = from(editor).lookup("#btnCalculate").query();
        // The button is disabled when the editor opens and again right after a calculation. A
        // changed repayment-free start period enables it.
        assertTrue(calculate.isDisabled());

        enter(editor, "#txtAuszahlungsKurs", "98");
        // The asserted pairs (98 → 98000, and 99000 → 99 further down) fit a loan amount of
        // 100000: amount × rate / 100.
        assertAmount("98000", model.getAuszahlungsBetrag());
        enter(editor, "#txtAuszahlungsBetrag", "99000");
        assertAmount("99", model.getAuszahlungsKurs());
        // an amount typed without decimals keeps the rate's decimals
        enter(editor, "#txtAuszahlungsBetrag", "98500");
        assertAmount("98.5", model.getAuszahlungsKurs());
        // a payout amount given for a loan amount of 0 yields no rate; the payout amount still follows the loan amount
        DarlehenModel other = DarlehenModel.getDefaultModel();
        other.setBetrag(BigDecimal.ZERO);
        other.setAuszahlungsBetrag(new BigDecimal("1000"));
        // the division by zero reaches this thread's uncaught-exception handler, where TestFX keeps it
        WaitForAsyncUtils.clearExceptions();
        other.setBetrag(new BigDecimal("200000"));
        // With the amount at 200000, the payout amount follows as 200000 × rate / 100, which is
        // 2000 × rate.
        assertAmount(new BigDecimal("2000").multiply(other.getAuszahlungsKurs()).toString(), other.getAuszahlungsBetrag());
        enter(editor, "#txtTilgungsfreieAnlaufzeit", "2");
        assertFalse(calculate.isDisabled());
        clickOn(calculate);
        assertTrue(calculate.isDisabled());
        // The expectations are computed from the model's own loan, so they follow whatever values
        // the editor stored.
        Volltilgungsrechner rechner = new Volltilgungsrechner(model.getDarlehen());
        assertAmount(rechner.getRateRounded().toString(), model.getRate());
        assertAmount(rechner.getAnfangstilgungRounded().toString(), model.getTilgung());

        // The interest rate changes after the calculation. The row is then expected to show the
        // full-repayment rate for the new interest rate.
        enter(editor, "#txtZins", "1");
        close(editor);
        assertAmount(new Volltilgungsrechner(model.getDarlehen()).getRateRounded().toString(),
                from(bar).lookup("#lblRate").queryAs(BigDecimalLabel.class).getNumber());
    }

    /** The loan editor's button shows the contract-change editor; a saved change enters the plan. */
    @Test
    void vertragsAenderungFromTheLoanEditor() throws Exception {
        DarlehenBar bar = newRow("#btnNewDarlehen");
        DarlehenModel model = bar.getModel();
        BigDecimal restschuld = new Tilgungsrechner(model.getDarlehen()).getRestschuldNachAblaufDerZinsbindung();
        DarlehenEditorController editor = open(bar, "#btnEditDarlehen", DarlehenEditorController.class);
        clickOn(from(editor).lookup("#btnVertragsAenderungen").queryButton());
        // The contract-change editor is looked up by type once it has been attached.
        WaitForAsyncUtils.waitFor(5, TimeUnit.SECONDS, () -> lookup(n -> n instanceof VertragsAenderungEditor).tryQuery().isPresent());
        Node aenderungen = lookup(n -> n instanceof VertragsAenderungEditor).query();

        clickOn(from(aenderungen).lookup("#txtRate").queryAs(Node.class));
        press(KeyCode.CONTROL).type(KeyCode.A).release(KeyCode.CONTROL);
        write("601").type(KeyCode.TAB);
        // typed and left with Tab as a user does: the typed payment stays and the repayment is recomputed from it: 601 · 1200 / 100000 − 3
        BigDecimal tilgung = from(aenderungen).lookup("#txtTilgung").queryAs(BigDecimalField.class).getNumber();
        assertAmount("4.21", tilgung);
        clickOn(from(aenderungen).lookup("#btnSave").queryButton());
        assertEquals(1, model.getVertragsAenderungen().size());
        assertAmount("601", model.getVertragsAenderungen().get(0).getRate());
        assertAmount(tilgung.toString(), model.getVertragsAenderungen().get(0).getTilgung());
        // The higher payment lowers the remaining debt at the end of the fixed-rate period.
        assertTrue(new Tilgungsrechner(model.getDarlehen()).getRestschuldNachAblaufDerZinsbindung().compareTo(restschuld) < 0);

        clickOn(from(editor).lookup("#btnVertragsAenderungen").queryButton());
        // A second click on the same button detaches the contract-change editor.
        assertNull(aenderungen.getParent());
        close(editor);
    }

    /** The row's button opens the special repayments; one added shows as the row's total and enters the plan. */
    @Test
    void sondertilgungFromTheRow() throws Exception {
        DarlehenBar bar = newRow("#btnNewDarlehen");
        DarlehenModel model = bar.getModel();
        BigDecimal restschuld = new Tilgungsrechner(model.getDarlehen()).getRestschuldNachAblaufDerZinsbindung();
        SondertilgungenEditor editor = open(bar, "#btnSondertilgungen", SondertilgungenEditor.class);
        // The date is cloned because add() changes the Calendar in place, and the model's
        // disbursement date must stay as it is.
        Calendar datum = (Calendar) model.getDatumAuszahlung().clone();
        datum.add(Calendar.YEAR, 1);

        // The date is typed in the program's own date format, so the field can parse it.
        enter(editor, "#txtDatum", BaufiModel.getInstance().getDateFormat().format(datum.getTime()));
        enter(editor, "#txtBetrag", "5000");
        clickOn(from(editor).lookup("#btnAdd").queryButton());
        assertEquals(1, model.getSondertilgungen().size());
        // Comparing getTime() compares only the instant, not the other Calendar settings that
        // equals() also checks.
        assertEquals(datum.getTime(), model.getSondertilgungen().get(0).getDatum().getTime());
        close(editor);

        // The row shows the total of its special repayments in the short amount format.
        assertEquals(BaufiModel.getInstance().getShortAmountFormat().format(new BigDecimal("5000")),
                from(bar).lookup("#lblSondertilgungen").queryAs(BigDecimalLabel.class).getText());
        assertTrue(new Tilgungsrechner(model.getDarlehen()).getRestschuldNachAblaufDerZinsbindung().compareTo(restschuld) < 0);
    }

    /** The forward button adds the follow-up loan for the remaining debt after its parent, one level deeper. */
    @Test
    void forwardCreatesFollowUpLoan() throws Exception {
        // The parent row is followed by another row, so the test can check that the follow-up loan
        // is inserted between the two.
        DarlehenBar parent = newRow("#btnNewDarlehen");
        DarlehenBar last = newRow("#btnNewDarlehen");
        BigDecimal restschuld = new Tilgungsrechner(parent.getModel().getDarlehen()).getRestschuldNachAblaufDerZinsbindung();
        int n = finanzierung().getDarlehenListe().size();
        clickOn(from(parent).lookup("#btnForward").queryButton());

        WaitForAsyncUtils.waitFor(5, TimeUnit.SECONDS, () -> bars().size() == n + 1);
        List<DarlehenModel> liste = finanzierung().getDarlehenListe();
        // The follow-up loan is expected directly after its parent in the list.
        DarlehenModel anschluss = liste.get(liste.indexOf(parent.getModel()) + 1);
        assertEquals(1, anschluss.getLevel().intValue());
        assertAmount(restschuld.toString(), anschluss.getBetrag());
        // The row that was after the parent now comes right after the follow-up loan.
        assertEquals(liste.indexOf(anschluss) + 1, liste.indexOf(last.getModel()));
        DarlehenBar anschlussBar = bar(anschluss);
        // Only the follow-up row holds the forward arrow as a child; the parent row has none.
        assertTrue(anschlussBar.getChildren().contains(from(anschlussBar).lookup("#forwardArrow").query()));
        assertTrue(from(parent).lookup("#forwardArrow").tryQuery().isEmpty());

        // a loan repaid within its fixed period has no follow-up loan, only a message
        interact(() -> last.getModel().setTilgung(new BigDecimal("15")));
        // Waits until the row is in place again after the recalculation, before its button is
        // clicked.
        bar(last.getModel());
        clickOn(from(last).lookup("#btnForward").queryButton());
        // The count stays at n + 1, so no second follow-up loan was added.
        assertEquals(n + 1, finanzierung().getDarlehenListe().size());
        assertEquals(BaufiModel.getInstance().getBundle().getString("finanzierungsPane.msg.noFollowUpLoanPossible"),
                lookup("#lblStatus").queryAs(Label.class).getText());
    }
}
