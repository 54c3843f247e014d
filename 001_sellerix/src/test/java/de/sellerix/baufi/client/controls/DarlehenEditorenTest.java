/*
 * Tests the special-repayment, contract-change and partial-drawdown editors one at a time, each
 * outside the main window. show() builds a fresh default DarlehenModel on the FX thread, hands it
 * to the given editor constructor and puts the editor in a new Stage; close() hides that window
 * after each test. The model and editor fields keep this pair for the helpers, which type input as
 * a user would and read status labels, fields and table rows inside the editor only. Dates are
 * typed relative to the model's disbursement date, and amounts are typed in the program's own
 * formats. Error checks compare the status text with the resource bundle entry for a key.
 */
package de.sellerix.baufi.client.controls;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.sellerix.baufi.AppFixture;
import de.sellerix.baufi.client.model.BaufiModel;
import de.sellerix.baufi.client.model.DarlehenModel;
import de.sellerix.baufi.client.model.SondertilgungModel;
import de.sellerix.baufi.model.Teilbereitstellung;
import de.sellerix.baufi.rechner.BurndownRechner;
import de.sellerix.baufi.rechner.Tilgungsrechner;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.function.Function;

import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.IndexedCell;
import javafx.scene.control.Label;
import javafx.scene.control.TableRow;
import javafx.scene.input.KeyCode;
import javafx.stage.Stage;

import jfxtras.labs.scene.control.BigDecimalField;
import jfxtras.scene.control.CalendarTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.testfx.api.FxRobot;
import org.testfx.util.WaitForAsyncUtils;

/**
 * Partial drawdowns and the rules of the special-repayment, contract-change and drawdown editors, each editor
 * on a default loan model in its own window of the running program.
 */
class DarlehenEditorenTest extends FxRobot {

    /**
     * Both fields are written on the FX thread in show() and read on the test thread afterwards.
     * JUnit creates a new instance for each test, so they are null until show() runs.
     */
    private DarlehenModel model;
    private Parent editor;

    @BeforeAll
    static void start() throws Exception {
        AppFixture.start(new FxRobot());
    }

    private void show(Function<DarlehenModel, Parent> editorFactory) {
        // interact() waits until the block has run. The Stage must be created on the FX thread.
        interact(() -> {
            model = DarlehenModel.getDefaultModel();
            editor = editorFactory.apply(model);
            Stage stage = new Stage();
            stage.setScene(new Scene(editor));
            stage.show();
        });
    }

    @AfterEach
    void close() {
        // Hides only the window of this test's editor. Every test calls show() first, or editor
        // would be null here.
        interact(() -> editor.getScene().getWindow().hide());
    }

    private void enter(String field, String text) {
        clickOn(from(editor).lookup(field).queryAs(Node.class));
        press(KeyCode.CONTROL).type(KeyCode.A).release(KeyCode.CONTROL);
        // Backspace removes the selected text, so an empty text leaves the field truly empty.
        // Several tests use that to trigger the "missing value" errors.
        type(KeyCode.BACK_SPACE);
        write(text);
        type(KeyCode.ENTER);
        WaitForAsyncUtils.waitForFxEvents();
    }

    private void click(String button) {
        clickOn(from(editor).lookup(button).queryButton());
    }

    /** Clicks the button and checks the status message named by the key (null: no message). */
    private void assertMessage(String button, String statusLabel, String key) {
        click(button);
        String text = from(editor).lookup(statusLabel).queryAs(Label.class).getText();
        // A null key and a null label text both become "", so "no message" passes whether the
        // label is empty or unset.
        assertEquals(key == null ? "" : BaufiModel.getInstance().getBundle().getString(key), text == null ? "" : text);
    }

    private BigDecimal number(String field) {
        return from(editor).lookup(field).queryAs(BigDecimalField.class).getNumber();
    }

    private static void assertAmount(String expected, BigDecimal actual) {
        assertEquals(0, new BigDecimal(expected).compareTo(actual), expected + " <> " + actual);
    }

    private Node row(int index) {
        // Rows are matched by their table index, so row(0) is the first row as displayed,
        // whichever cell object shows it.
        return from(editor).lookup((Node n) -> n instanceof TableRow && ((TableRow<?>) n).getIndex() == index).queryAs(Node.class);
    }

    /** Edits the table cell of the given class in the given row like a user: double click, type, Enter. */
    private void editCell(Class<?> cellType, int row, String text) {
        // The cast to IndexedCell follows the type check, so cellType must be a cell class.
        // Double-clicking starts the cell's edit mode.
        doubleClickOn(from(editor).lookup((Node n) -> cellType.isInstance(n) && ((IndexedCell<?>) n).getIndex() == row)
                .queryAs(Node.class));
        press(KeyCode.CONTROL).type(KeyCode.A).release(KeyCode.CONTROL);
        write(text);
        type(KeyCode.ENTER);
        WaitForAsyncUtils.waitForFxEvents();
    }

    /** The date so many units after the given one, as a user types it. */
    private static String datum(Calendar datum, int field, int amount) {
        // The date is cloned so the caller's Calendar, usually the model's disbursement date,
        // stays unchanged.
        Calendar cal = (Calendar) datum.clone();
        cal.add(field, amount);
        // For example, datum(auszahlung, Calendar.YEAR, 1) gives the date one year after
        // disbursement, as the date field expects it.
        return BaufiModel.getInstance().getDateFormat().format(cal.getTime());
    }

    /** The amount as a user types it. */
    private static String betrag(String value) {
        // The program's amount format keeps the typed separators the same as the ones the field
        // parses.
        return BaufiModel.getInstance().getAmountFormat().format(new BigDecimal(value));
    }

    @Test
    void sondertilgungNeedsDateAndAmount() {
        show(SondertilgungenEditor::new);
        enter("#txtBetrag", betrag("5000"));
        // An amount without a date is refused with the "enter date" message.
        assertMessage("#btnAdd", "#lblStatus", "sondertilgungenEditor.lbl.enterDate");
        enter("#txtDatum", datum(model.getDatumAuszahlung(), Calendar.YEAR, 1));
        // With the date set and the amount emptied, the "enter amount" message is expected
        // instead.
        enter("#txtBetrag", "");
        assertMessage("#btnAdd", "#lblStatus", "sondertilgungenEditor.lbl.enterAmount");
        assertTrue(model.getSondertilgungen().isEmpty());
    }

    /** Yearly adds one per year up to the last rate of the fixed period; duplicate, table edits and delete. */
    @Test
    void sondertilgungYearlyDuplicateTableEditDelete() {
        show(SondertilgungenEditor::new);
        Date letzteRate = new Tilgungsrechner(model.getDarlehen()).getDatumLetzteRate();
        clickOn(from(editor).lookup("#chkYearly").queryAs(Node.class));
        enter("#txtDatum", datum(model.getDatumAuszahlung(), Calendar.YEAR, 1));
        enter("#txtBetrag", betrag("1000"));
        click("#btnAdd");
        List<SondertilgungModel> liste = model.getSondertilgungen();
        // The yearly checkbox makes one Add create several entries, one for each year.
        assertTrue(liste.size() > 1);
        for (int i = 0; i < liste.size(); i++) {
            // The i-th entry is expected i + 1 years after disbursement. The dates are compared as
            // formatted strings, which leaves out the time of day.
            assertEquals(datum(model.getDatumAuszahlung(), Calendar.YEAR, i + 1), datum(liste.get(i).getDatum(), Calendar.YEAR, 0));
        }
        Calendar last = liste.get(liste.size() - 1).getDatum();
        Calendar next = (Calendar) last.clone();
        next.add(Calendar.YEAR, 1);
        // The last entry is not after the last rate of the fixed-rate period, and one more year
        // would be. The message prints both dates.
        assertTrue(!last.getTime().after(letzteRate) && next.getTime().after(letzteRate), letzteRate + " " + last.getTime());
        // Each entry is 1000, so five entries, for example, must add up to 5000.
        assertAmount(String.valueOf(1000 * liste.size()), model.getSondertilgungGesamtsumme());

        clickOn(row(1));
        // Shift+End extends the selection from row 1 to the last row, so the deletion leaves only
        // row 0.
        press(KeyCode.SHIFT).type(KeyCode.END).release(KeyCode.SHIFT);
        click("#deleteButton");
        assertEquals(1, liste.size());
        clickOn(row(0));
        click("#duplicateButton");
        // The duplicate is placed one year after its source: the source is at +1 year, the copy at
        // +2.
        assertEquals(datum(model.getDatumAuszahlung(), Calendar.YEAR, 2), datum(liste.get(1).getDatum(), Calendar.YEAR, 0));

        editCell(AmountTableCell.class, 0, betrag("2500"));
        assertAmount("2500", liste.get(0).getBetrag());
        // The total is 2500 + 1000 from the duplicate, which makes 3500.
        assertAmount("3500", model.getSondertilgungGesamtsumme());
        editCell(DateTableCell.class, 0, datum(model.getDatumAuszahlung(), Calendar.YEAR, 3));
        assertAmount("1000", liste.get(0).getBetrag());
        // After row 0 moves to +3 years, the table is in date order again: the +2 entry worth 1000
        // moves to index 0, and the edited entry moves to index 1.
        assertEquals(datum(model.getDatumAuszahlung(), Calendar.YEAR, 3), datum(liste.get(1).getDatum(), Calendar.YEAR, 0));
    }

    /** A negative rate leaves a non-negative repayment only at a negative interest rate, so the loan has one here. */
    @Test
    void vertragsAenderungRefusesEmptyEarlyOrNegativeInput() {
        show(darlehen -> {
            darlehen.setZins(new BigDecimal("-1"));
            return new VertragsAenderungEditor(darlehen);
        });
        // Each error is provoked while the fields checked before it hold valid values; repayment
        // is set to 2 before the rate checks.
        enter("#txtTilgung", betrag("-1"));
        assertMessage("#btnSave", "#statusBar", "vertragsAenderungenEditor.error.tilgung_negative");
        enter("#txtTilgung", "");
        assertMessage("#btnSave", "#statusBar", "vertragsAenderungenEditor.error.tilgung_null");
        enter("#txtTilgung", betrag("2"));
        enter("#txtRate", betrag("-1"));
        assertMessage("#btnSave", "#statusBar", "vertragsAenderungenEditor.error.rate_negative");
        enter("#txtRate", "");
        assertMessage("#btnSave", "#statusBar", "vertragsAenderungenEditor.error.rate_null");
        // A change dated on the disbursement day itself counts as too early. The partial-drawdown
        // editor, by contrast, accepts that day.
        enter("#txtDatum", datum(model.getDatumAuszahlung(), Calendar.DAY_OF_MONTH, 0));
        assertMessage("#btnSave", "#statusBar", "vertragsAenderungenEditor.error.date_too_early");
        enter("#txtDatum", "");
        assertMessage("#btnSave", "#statusBar", "vertragsAenderungenEditor.error.datum_null");
        // None of the refused saves stored a change.
        assertTrue(model.getVertragsAenderungen().isEmpty());
    }

    /** Burndown fills the rate that repays the loan by the end of the fixed period, within the date bounds. */
    @Test
    void vertragsAenderungBurndownEditAndEscape() throws Exception {
        show(VertragsAenderungEditor::new);
        // A date eleven years after disbursement is refused as too late; the five-year date typed
        // later is accepted.
        enter("#txtDatum", datum(model.getDatumAuszahlung(), Calendar.YEAR, 11));
        assertMessage("#btnBurndown", "#statusBar", "vertragsAenderungenEditor.error.date_too_late");
        enter("#txtDatum", datum(model.getDatumAuszahlung(), Calendar.DAY_OF_MONTH, 0));
        assertMessage("#btnBurndown", "#statusBar", "vertragsAenderungenEditor.error.date_too_early");
        enter("#txtDatum", datum(model.getDatumAuszahlung(), Calendar.YEAR, 5));
        // The date is read back from the field, so the expectation uses exactly the date the field
        // parsed.
        Calendar datum = from(editor).lookup("#txtDatum").queryAs(CalendarTextField.class).getCalendar();
        BigDecimal burndown = new BurndownRechner(model.getDarlehen(), datum.getTime()).getBurndownRate();
        click("#btnBurndown");
        assertAmount(burndown.toString(), number("#txtRate"));
        BigDecimal tilgung = number("#txtTilgung");
        click("#btnSave");
        assertEquals(1, model.getVertragsAenderungen().size());
        assertAmount(burndown.toString(), model.getVertragsAenderungen().get(0).getRate());
        assertAmount(tilgung.toString(), model.getVertragsAenderungen().get(0).getTilgung());
        assertEquals(datum.getTime(), model.getVertragsAenderungen().get(0).getDatum().getTime());
        // With the burndown rate, the remaining debt at the end of the fixed-rate period is zero
        // or less.
        assertTrue(new Tilgungsrechner(model.getDarlehen()).getRestschuldNachAblaufDerZinsbindung().signum() <= 0);

        // A double click puts the row into edit mode, and the button's label switches from "add"
        // to the save-edit label.
        doubleClickOn(row(0));
        assertEquals(BaufiModel.getInstance().getBundle().getString("saveEditButton"),
                from(editor).lookup("#btnSave").queryButton().getText());
        enter("#txtRate", betrag("700"));
        click("#btnSave");
        // The edited change replaces the old one, so the count stays at 1.
        assertEquals(1, model.getVertragsAenderungen().size());
        assertAmount("700", model.getVertragsAenderungen().get(0).getRate());
        // a row only selected, not edited: "add" appends a new change
        clickOn(row(0));
        enter("#txtRate", betrag("800"));
        click("#btnSave");
        assertEquals(2, model.getVertragsAenderungen().size());
        // The newly added change is listed before the edited one.
        assertAmount("800", model.getVertragsAenderungen().get(0).getRate());
        assertAmount("700", model.getVertragsAenderungen().get(1).getRate());
        clickOn(row(0));
        click("#btnDelete");

        clickOn(row(0));
        click("#btnEdit");
        // Escape cancels edit mode, and the button shows the "add" label again.
        type(KeyCode.ESCAPE);
        assertEquals(BaufiModel.getInstance().getBundle().getString("addButton"),
                from(editor).lookup("#btnSave").queryButton().getText());
        clickOn(row(0));
        click("#btnDelete");
        assertTrue(model.getVertragsAenderungen().isEmpty());
    }

    /** Add, edit (double click), delete; the amount is preset to the rest not drawn; the loan keeps them. */
    @Test
    void teilbereitstellungenAddEditDelete() {
        show(TeilbereitstellungEditor::new);
        // The amount field is preset to what is not yet drawn. With no drawdowns yet, that is the
        // default loan's full 100000.
        assertAmount("100000", number("#txtBetrag"));
        enter("#txtBetrag", betrag("30000"));
        enter("#txtNotizen", "Rohbau");
        click("#btnSave");
        assertEquals(1, model.getTeilbereitstellungen().size());
        // After a drawdown of 30000, the preset becomes 100000 − 30000 = 70000.
        assertAmount("70000", number("#txtBetrag"));
        // A new DarlehenModel built on the same loan reads back what was written to the loan
        // itself, not only to the model's list.
        List<Teilbereitstellung> gespeichert = new DarlehenModel(model.getDarlehen()).getTeilbereitstellungen();
        assertEquals("Rohbau", gespeichert.get(0).getBeschreibung());
        assertAmount("30000", gespeichert.get(0).getBetrag());

        doubleClickOn(row(0));
        assertAmount("30000", number("#txtBetrag"));
        enter("#txtBetrag", betrag("40000"));
        click("#btnSave");
        assertEquals(1, model.getTeilbereitstellungen().size());
        assertAmount("40000", model.getTeilbereitstellungen().get(0).getBetrag());
        // The edited 40000 replaces the 30000, so the rest not drawn is 100000 − 40000 = 60000.
        assertAmount("60000", number("#txtBetrag"));

        // another row clicked while editing: the edited row is the one checked and replaced
        enter("#txtBetrag", betrag("10000"));
        // This adds a second drawdown of 10000, which becomes row 1.
        click("#btnSave");
        doubleClickOn(row(0));
        assertAmount("40000", number("#txtBetrag"));
        enter("#txtBetrag", betrag("85000"));
        clickOn(row(1));
        // 85000 replacing row 0 plus row 1's 10000 makes 95000, which is within 100000. Replacing
        // row 1 instead would make 40000 + 85000 = 125000 and be refused as too high.
        assertMessage("#btnSave", "#statusBar", null);
        assertAmount("85000", model.getTeilbereitstellungen().get(0).getBetrag());
        assertAmount("10000", model.getTeilbereitstellungen().get(1).getBetrag());

        clickOn(row(0));
        click("#btnDelete");
        clickOn(row(0));
        click("#btnDelete");
        assertTrue(model.getTeilbereitstellungen().isEmpty());
        // The drawdowns are gone from the underlying loan as well as from the model.
        assertTrue(model.getDarlehen().getTeilbereitstellungen().isEmpty());
    }

    @Test
    void teilbereitstellungRefusesMissingOrTooHighAmountAndEarlyDate() {
        show(TeilbereitstellungEditor::new);
        enter("#txtBetrag", "");
        assertMessage("#btnSave", "#statusBar", "teilbereitstellungEditor.error.betrag_null");
        enter("#txtBetrag", betrag("100000.01"));
        // One cent above the loan amount is already too high.
        assertMessage("#btnSave", "#statusBar", "teilbereitstellungEditor.error.betrag_too_high");
        enter("#txtBetrag", betrag("100000"));
        enter("#txtDatum", datum(model.getDatumAuszahlung(), Calendar.DAY_OF_MONTH, -1));
        // This editor reports date errors with the contract-change editor's message keys.
        assertMessage("#btnSave", "#statusBar", "vertragsAenderungenEditor.error.date_too_early");
        enter("#txtDatum", "");
        assertMessage("#btnSave", "#statusBar", "vertragsAenderungenEditor.error.datum_null");
        assertTrue(model.getTeilbereitstellungen().isEmpty());
        // A drawdown dated on the disbursement day is accepted, and it is the first one stored.
        enter("#txtDatum", datum(model.getDatumAuszahlung(), Calendar.DAY_OF_MONTH, 0));
        assertMessage("#btnSave", "#statusBar", null);
        assertEquals(1, model.getTeilbereitstellungen().size());
    }
}
