/*
 * Drives the running application window with a TestFX robot and checks the current financing in
 * the BaufiModel instance against what the window shows. The tests add normal and KfW loans,
 * delete rows, save and reload through the file chooser, and provoke error dialogs with a broken
 * file and a failing export. One stage is started for the whole class, so every test shares it and
 * the model, and no test assumes an empty loan list. The file chooser is driven from the keyboard
 * with the target path pasted from the system clipboard. XStream XML of the financing serves as
 * the snapshot compared before saving and after loading.
 */
package de.sellerix.baufi.client.controls;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.thoughtworks.xstream.XStream;

import de.sellerix.baufi.AppFixture;
import de.sellerix.baufi.client.model.BaufiModel;
import de.sellerix.baufi.client.model.DarlehenModel;
import de.sellerix.baufi.client.model.FinanzierungModel;
import de.sellerix.baufi.client.model.SondertilgungModel;
import de.sellerix.baufi.client.model.VertragsAenderungModel;
import de.sellerix.baufi.model.Teilbereitstellung;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.MessageFormat;
import java.util.Calendar;
import java.util.Comparator;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javafx.scene.Node;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SplitMenuButton;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.KeyCode;
import javafx.stage.Popup;
import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.testfx.api.FxRobot;
import org.testfx.util.WaitForAsyncUtils;

/** Through MainGui: new loan, new KfW loan, delete all, save and load. */
class MainGuiTest extends FxRobot {

    /**
     * Kept so the save test can read the window title, which gains the file name after a save.
     */
    private static Stage stage;

    @BeforeAll
    static void start() throws Exception {
        // Runs once before all tests, so loans and status text left by one test are still there in
        // the next, whatever the order.
        stage = AppFixture.start(new FxRobot());
    }

    /**
     * Looked up on every call rather than cached, so a test sees whichever financing the model
     * holds at that moment.
     */
    private static FinanzierungModel finanzierung() {
        return BaufiModel.getInstance().getCurrentFinanzierung();
    }

    private static ResourceBundle bundle() {
        return BaufiModel.getInstance().getBundle();
    }

    /**
     * Each loan row in the scene is a DarlehenBar, so the size of this set is the number of rows
     * shown.
     */
    private Set<Node> bars() {
        return lookup(n -> n instanceof DarlehenBar).queryAll();
    }

    /**
     * Compared with bundle strings, so the checks hold in whichever language is active.
     */
    private String status() {
        return lookup("#lblStatus").queryAs(Label.class).getText();
    }

    @Test
    void newDarlehenAddsRowWithDescriptionAndMessage() throws Exception {
        // Counted before the click because earlier tests may have left loans. The new loan is
        // expected at index n and numbered n + 1 in its description, e.g. with 2 loans present it
        // sits at index 2 and is described with 3.
        int n = finanzierung().getDarlehenListe().size();
        clickOn("#btnNewDarlehen");
        // The row appears asynchronously, so the test waits for it before reading the model.
        WaitForAsyncUtils.waitFor(5, TimeUnit.SECONDS, () -> bars().size() == n + 1);

        DarlehenModel darlehen = finanzierung().getDarlehenListe().get(n);
        assertEquals(MessageFormat.format(bundle().getString("finanzierungModel.newDarlehenDescription"), n + 1),
                darlehen.getDescription());
        assertEquals(Boolean.FALSE, darlehen.isKfwDarlehen());
        assertEquals(bundle().getString("newLoanAdded"), status());
    }

    @Test
    void newKfwDarlehenAddsRowWithKfwImage() throws Exception {
        int n = finanzierung().getDarlehenListe().size();
        clickOn("#btnNewKfwDarlehen");
        WaitForAsyncUtils.waitFor(5, TimeUnit.SECONDS, () -> bars().size() == n + 1);

        DarlehenModel darlehen = finanzierung().getDarlehenListe().get(n);
        assertEquals(MessageFormat.format(bundle().getString("finanzierungModel.newKfwDarlehenDescription"), n + 1),
                darlehen.getDescription());
        assertEquals(Boolean.TRUE, darlehen.isKfwDarlehen());
        long kfwLoans = finanzierung().getDarlehenListe().stream().filter(DarlehenModel::isKfwDarlehen).count();
        // Counts the rows whose KfW image is visible; this must equal the number of KfW loans, so
        // the image shows on KfW rows and on no others.
        assertEquals(kfwLoans, bars().stream().filter(bar -> from(bar).lookup("#imgKfw").query().isVisible()).count());
        assertEquals(bundle().getString("newLoanAdded"), status());
    }

    /** Opens the file chooser with the shortcut and enters the path like a user: Ctrl+L, paste, Enter. */
    private void chooseFile(KeyCode key, Path file) throws Exception {
        chooseFile(() -> shortcut(key), file);
    }

    private void chooseFile(Runnable open, Path file) throws Exception {
        // The clipboard is filled on the FX thread before the chooser opens, because the later
        // paste reads it.
        interact(() -> {
            ClipboardContent content = new ClipboardContent();
            content.putString(file.toString());
            Clipboard.getSystemClipboard().setContent(content);
        });
        open.run();
        // Fixed wait for the chooser window to appear; a slower machine may need more.
        Thread.sleep(4000);
        shortcut(KeyCode.L);
        // Ctrl+A selects whatever the location field already holds, so the paste replaces it
        // instead of appending to it.
        shortcut(KeyCode.A);
        shortcut(KeyCode.V);
        // Short pause so the pasted text is in the field before Enter confirms it.
        Thread.sleep(500);
        type(KeyCode.ENTER);
    }

    private void shortcut(KeyCode key) {
        // Control is pressed first and released last, so the key counts as a shortcut.
        press(KeyCode.CONTROL).press(key).release(key).release(KeyCode.CONTROL);
    }

    private String xml() throws Exception {
        // Serialises the model's underlying Finanzierung on the FX thread and blocks until the
        // string is ready.
        return WaitForAsyncUtils.asyncFx(() -> new XStream().toXML(finanzierung().getFinanzierung())).get();
    }

    /** Save (Ctrl+S, chooser; again without chooser), load (Ctrl+L) and a broken file. */
    @Test
    void saveAndLoadRoundTripsEveryLoan(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("plan.xml");
        clickOn("#btnNewDarlehen");
        clickOn("#btnNewKfwDarlehen");
        // Gives every loan one special repayment and one contract change a year after its payout
        // date, plus a partial disbursement of 10000.00 on the payout date, so each list takes
        // part in the round trip.
        interact(() -> {
            for (DarlehenModel darlehen : finanzierung().getDarlehenListe()) {
                // Cloned so that adding a year does not move the loan's own payout date.
                Calendar datum = (Calendar) darlehen.getDatumAuszahlung().clone();
                datum.add(Calendar.YEAR, 1);
                SondertilgungModel sondertilgung = new SondertilgungModel();
                sondertilgung.setDatum(datum);
                sondertilgung.setBetrag(new BigDecimal("5000.00"));
                darlehen.getSondertilgungen().add(sondertilgung);
                VertragsAenderungModel aenderung = new VertragsAenderungModel(darlehen);
                // Cloned again so the contract change and the special repayment do not share one
                // Calendar object.
                aenderung.setDatum((Calendar) datum.clone());
                // The changed rate is the loan's rate plus 10.
                aenderung.setRate(darlehen.getRate().add(BigDecimal.TEN));
                darlehen.getVertragsAenderungen().add(aenderung);
                Teilbereitstellung teilbereitstellung = new Teilbereitstellung();
                teilbereitstellung.setDatum(darlehen.getDatumAuszahlung().getTime());
                teilbereitstellung.setBetrag(new BigDecimal("10000.00"));
                teilbereitstellung.setBeschreibung("Rohbau");
                darlehen.getTeilbereitstellungen().add(teilbereitstellung);
            }
        });
        String saved = xml();
        // Checks the snapshot really holds all three kinds of entry, so an equal snapshot after
        // loading proves they came back.
        assertTrue(saved.contains("model.Sondertilgung>") && saved.contains("model.VertragsAenderung>")
                && saved.contains("Rohbau"), saved);
        String title = stage.getTitle();

        chooseFile(KeyCode.S, file);
        // After the first save the title is the old title with the file name appended.
        WaitForAsyncUtils.waitFor(10, TimeUnit.SECONDS, () -> stage.getTitle().equals(title + "plan.xml"));
        assertEquals(bundle().getString("file.saved"), status());
        // a write that fails (the stored name now names a folder) keeps its error message
        Files.delete(file);
        Files.createDirectory(file);
        // The second Ctrl+S opens no chooser and writes to the stored name.
        shortcut(KeyCode.S);
        WaitForAsyncUtils.waitFor(5, TimeUnit.SECONDS, () -> bundle().getString("error.while.saving").equals(status()));
        // With the folder gone the same shortcut writes the file again; the wait ends once it
        // exists and is not empty.
        Files.delete(file);
        shortcut(KeyCode.S);
        WaitForAsyncUtils.waitFor(10, TimeUnit.SECONDS, () -> Files.exists(file) && Files.size(file) > 0);

        // Deleting every loan first means a non-empty list afterwards can only come from the load.
        clickOn("#btnDeleteAll");
        chooseFile(KeyCode.L, file);
        WaitForAsyncUtils.waitFor(10, TimeUnit.SECONDS, () -> !finanzierung().getDarlehenListe().isEmpty());
        // An equal XML string shows that every loan with its special repayments, contract changes
        // and disbursements was restored.
        assertEquals(saved, xml());
        assertEquals(bundle().getString("file.loaded"), status());

        // Truncated XML that cannot be parsed.
        Path broken = Files.writeString(file.resolveSibling("broken.xml"), "<de.sellerix.baufi.Finanzierung><x");
        chooseFile(KeyCode.L, broken);
        // The error dialog counts as shown once one of its buttons can be found.
        WaitForAsyncUtils.waitFor(10, TimeUnit.SECONDS, () -> lookup(".dialog-pane .button").tryQuery().isPresent());
        DialogPane alert = lookup(".dialog-pane").queryAs(DialogPane.class);
        assertEquals(bundle().getString("error.detailedErrorDialog.header"), alert.getHeaderText());
        clickOn(lookup(".dialog-pane .button").queryButton());
        WaitForAsyncUtils.waitFor(5, TimeUnit.SECONDS, () -> lookup(".dialog-pane").tryQuery().isEmpty());
        // After the failed load the financing and the title are still those of the last good file.
        assertEquals(saved, xml());
        assertEquals(title + "plan.xml", stage.getTitle());
    }

    /** An export that can't be written (a folder has the file's name) ends in the error dialog, not in the progress popup. */
    @Test
    void failedPdfExportShowsError(@TempDir Path dir) throws Exception {
        clickOn("#btnNewDarlehen");
        Files.createDirectory(dir.resolve("plan.pdf"));
        // a second name starting with "plan" keeps the chooser from completing the typed name to the folder
        Files.createDirectory(dir.resolve("planung"));
        // the menu is chosen from with the keys: under Xvfb without a window manager a popup menu gets no robot clicks
        SplitMenuButton split = lookup("#splitMenuPrintAndExport").queryAs(SplitMenuButton.class);
        // The PDF entry is found by its translated text, so the search does not depend on its
        // position in the menu.
        MenuItem pdf = split.getItems().stream().filter(item -> bundle().getString("pdfButton").equals(item.getText())).findFirst().get();
        chooseFile(() -> {
            interact(split::show);
            // DOWN is pressed as often as the entry's index, e.g. twice for an entry at index 2.
            for (int i = 0; i < split.getItems().indexOf(pdf); i++) {
                type(KeyCode.DOWN);
            }
            type(KeyCode.ENTER);
        }, dir.resolve("plan"));
        WaitForAsyncUtils.waitFor(15, TimeUnit.SECONDS, () -> lookup(".dialog-pane .button").tryQuery().isPresent());
        assertEquals(bundle().getString("error.detailedErrorDialog.header"), lookup(".dialog-pane").queryAs(DialogPane.class).getHeaderText());
        // The progress popup is a private field of MainGui, so it is read by reflection from the
        // MainGui node in the scene.
        Field popup = MainGui.class.getDeclaredField("popup");
        popup.setAccessible(true);
        assertFalse(((Popup) popup.get(lookup((Node n) -> n instanceof MainGui).query())).isShowing());
        clickOn(lookup(".dialog-pane .button").queryButton());
    }

    /** A row's delete button removes its loan, "delete all" every loan. */
    @Test
    void deleteRemovesRows() throws Exception {
        clickOn("#btnNewDarlehen");
        clickOn("#btnNewKfwDarlehen");
        int n = finanzierung().getDarlehenListe().size();
        DarlehenModel first = finanzierung().getDarlehenListe().get(0);
        // Gives the rows time to be laid out, so their layoutY values are final before the top one
        // is picked.
        Thread.sleep(1000);
        // The topmost row, found by the smallest layoutY, is expected to belong to the first loan
        // in the list.
        Node top = bars().stream().min(Comparator.comparingDouble(Node::getLayoutY)).get();
        clickOn(from(top).lookup("#btnDelete").queryButton());
        assertEquals(n - 1, finanzierung().getDarlehenListe().size());
        assertTrue(!finanzierung().getDarlehenListe().contains(first));

        clickOn("#btnDeleteAll");
        assertTrue(finanzierung().getDarlehenListe().isEmpty());
        // The model is empty at once, while the rows disappear asynchronously, hence the wait.
        WaitForAsyncUtils.waitFor(5, TimeUnit.SECONDS, () -> bars().isEmpty());
        assertEquals(bundle().getString("allLoansDeleted"), status());
    }
}
