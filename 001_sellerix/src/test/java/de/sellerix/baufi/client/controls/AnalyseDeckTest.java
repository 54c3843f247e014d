/*
 * Opens the analysis dialog from the main window and compares what it shows with figures computed
 * directly by Tilgungsrechner for the same loans: both charts per year, the overview pane per loan
 * and the row count of the full plan page. The application starts once for the class, and each
 * test first deletes all loans, so every test sets up its own loans. Amounts are compared as plain
 * strings or with compareTo, so differing BigDecimal scales do not break a check.
 */
package de.sellerix.baufi.client.controls;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.sellerix.baufi.AppFixture;
import de.sellerix.baufi.client.model.BaufiModel;
import de.sellerix.baufi.client.model.DarlehenModel;
import de.sellerix.baufi.model.Tilgungsrate;
import de.sellerix.baufi.rechner.Tilgungsrechner;
import de.sellerix.javafx.CardLayout;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.chart.XYChart;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.web.WebView;

import jfxtras.labs.scene.control.BigDecimalLabel;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.testfx.api.FxRobot;
import org.testfx.util.WaitForAsyncUtils;

/** The analysis dialog as the main window's "analysis" split button opens it. */
class AnalyseDeckTest extends FxRobot {

    @BeforeAll
    static void start() throws Exception {
        AppFixture.start(new FxRobot());
    }

    private static List<DarlehenModel> loans() {
        return BaufiModel.getInstance().getCurrentFinanzierung().getDarlehenListe();
    }

    /**
     * Runs before each test so loans left by another test do not leak into its sums.
     */
    @BeforeEach
    void deleteAll() {
        clickOn("#btnDeleteAll");
        assertTrue(loans().isEmpty());
    }

    /**
     * Only decks in a showing window count, so a closed deck still present in the scene graph is
     * ignored.
     */
    private List<AnalyseDeck> openDecks() {
        return lookup((Node n) -> n instanceof AnalyseDeck && n.getScene().getWindow().isShowing()).queryAllAs(AnalyseDeck.class)
                .stream().toList();
    }

    /** Per year and figure, the sum over the loans of the calculator's plan up to the end of the fixed period. */
    private static Map<Integer, List<String>> expectedPerYear(Function<Tilgungsrate, List<BigDecimal>> figures) {
        // Sums per year the three figures position by position. The merge lambda reads indexes 0
        // to 2, so figures must return exactly three values, in the order of the chart series.
        Map<Integer, List<BigDecimal>> sums = new TreeMap<>();
        for (DarlehenModel loan : loans()) {
            new Tilgungsrechner(loan.getDarlehen()).getTilgungsplanBisAblaufZinsbindung().getTilgungsratenPerYear()
                    .forEach((year, rate) -> sums.merge(year, figures.apply(rate), (a, b) -> List.of(a.get(0).add(b.get(0)),
                            a.get(1).add(b.get(1)), a.get(2).add(b.get(2)))));
        }
        Map<Integer, List<String>> result = new TreeMap<>();
        sums.forEach((year, values) -> result.put(year, values.stream().map(AnalyseDeckTest::plain).toList()));
        return result;
    }

    /**
     * Collects each year's y values in series order, so a year's list follows the chart's series
     * order; the x values are year strings.
     */
    private static Map<Integer, List<String>> shown(XYChart<String, Number> chart) {
        Map<Integer, List<String>> result = new TreeMap<>();
        for (XYChart.Series<String, Number> series : chart.getData()) {
            for (XYChart.Data<String, Number> point : series.getData()) {
                result.computeIfAbsent(Integer.valueOf(point.getXValue()), y -> new ArrayList<>())
                        .add(plain((BigDecimal) point.getYValue()));
            }
        }
        return result;
    }

    /**
     * stripTrailingZeros then toPlainString: 250.50 and 250.500 both give 250.5, and exponent
     * notation is avoided.
     */
    private static String plain(BigDecimal value) {
        return value.stripTrailingZeros().toPlainString();
    }

    @Test
    void analysisOfTwoLoansShowsTheirSumPerYear() throws Exception {
        clickOn("#btnNewDarlehen");
        clickOn("#btnNewDarlehen");
        // The model is changed on the FX thread through interact.
        interact(() -> {
            loans().get(1).setBetrag(new BigDecimal("150000.00"));
            loans().get(1).setZins(new BigDecimal("2.50"));
        });
        // the total plan the screens listen to changes on the FX application thread only
        List<Boolean> onFxThread = new ArrayList<>();
        // Records for each change whether it arrived on the FX thread; the later check for exactly
        // one true also requires exactly one change while the analysis opens.
        BaufiModel.getInstance().getCurrentFinanzierung().gesamttilgungsplanProperty()
                .addListener(o -> onFxThread.add(Platform.isFxApplicationThread()));
        clickOn("#splitMenuAnalyticsOperations");
        WaitForAsyncUtils.waitFor(10, TimeUnit.SECONDS, () -> openDecks().size() == 1);
        assertEquals(List.of(true), onFxThread);
        AnalyseDeck deck = openDecks().get(0);
        // shown from a later FX event, the dialog is still at full scale until its opening animation's first frame
        WaitForAsyncUtils.waitFor(5, TimeUnit.SECONDS, () -> deck.getScene().getRoot().getScaleX() < 1.0);
        // Waiting first for a scale below 1.0 keeps this check from passing before the animation
        // has started.
        WaitForAsyncUtils.waitFor(5, TimeUnit.SECONDS, () -> deck.getScene().getRoot().getScaleX() == 1.0);

        // repayment chart: interest, repayment without special repayments, special repayments
        XYChart<String, Number> tilgung = from(deck).lookup((Node n) -> n instanceof Tilgungschart).lookup(".chart")
                .queryAs(XYChart.class);
        // Regular repayment is the row's repayment minus its special repayment, because the row's
        // repayment includes it.
        assertEquals(expectedPerYear(r -> List.of(r.getZins(), r.getTilgung().subtract(r.getSondertilgung()),
                r.getSondertilgung())), shown(tilgung));
        // remaining-debt chart: remaining debt, payments, interest
        XYChart<String, Number> restschuld = from(deck).lookup((Node n) -> n instanceof Restschuldchart).lookup(".chart")
                .queryAs(XYChart.class);
        assertEquals(expectedPerYear(r -> List.of(r.getRest(), r.getRate(), r.getZins())), shown(restschuld));

        // overview: per loan its data and key figures
        ScrollPane overview = from(deck).lookup((Node n) -> n instanceof FinanzierungOverviewPane).queryAs(ScrollPane.class);
        // Panes are matched to loans by description below, so the order in which they appear does
        // not matter.
        List<Node> panes = List.copyOf(from(overview.getContent()).lookup((Node n) -> n instanceof DarlehenInfoPane).queryAll());
        assertEquals(2, panes.size());
        for (DarlehenModel loan : loans()) {
            Node pane = panes.stream().filter(p -> loan.getDescription()
                    .equals(from(p).lookup("#lblDarlehenDescription").queryAs(Label.class).getText())).findFirst().get();
            Tilgungsrechner rechner = new Tilgungsrechner(loan.getDarlehen());
            // compareTo ignores scale, unlike equals.
            assertEquals(0, loan.getBetrag().compareTo(from(pane).lookup("#betrag").queryAs(BigDecimalLabel.class).getNumber()));
            assertEquals(0, rechner.getRestschuldNachAblaufDerZinsbindung()
                    .compareTo(from(pane).lookup("#restschuld").queryAs(BigDecimalLabel.class).getNumber()));
            assertEquals(0, rechner.getZinskostenBisLaufzeitEnde()
                    .compareTo(from(pane).lookup("#zinskosten").queryAs(BigDecimalLabel.class).getNumber()));
        }

        // the whole plan: one row per due date (both loans share them) below the heading row
        WebView web = from(deck).lookup((Node n) -> n instanceof WebView).queryAs(WebView.class);
        // Counts the rows of the first loan only; the heading row adds one more tr on the page.
        int dueDates = new Tilgungsrechner(loans().get(0).getDarlehen()).getTilgungsplanBisAblaufZinsbindung()
                .getTilgungsraten().size();
        WaitForAsyncUtils.waitFor(10, TimeUnit.SECONDS, () -> WaitForAsyncUtils.asyncFx(() -> web.getEngine()
                .executeScript("document.getElementsByTagName('tr').length")).get().equals(dueDates + 1));

        // the segmented buttons switch the cards
        CardLayout cards = (CardLayout) deck.getCenter();
        String[] keys = { "analysisDeck.button.restschuldverlauf", "analysisDeck.button.overview",
                "analysisDeck.button.fullTilgungsplan" };
        // Pressing the buttons in this order must select cards 1, 2 and 3.
        for (int i = 0; i < keys.length; i++) {
            // Copied to an effectively final local so the lambda below can use it.
            int card = i + 1;
            clickOn(BaufiModel.getInstance().getBundle().getString(keys[i]));
            WaitForAsyncUtils.waitFor(5, TimeUnit.SECONDS, () -> cards.selectedIndexProperty().get() == card);
        }

        clickOn(deck.getScene().lookup("#btnClose"));
        WaitForAsyncUtils.waitFor(5, TimeUnit.SECONDS, () -> openDecks().isEmpty());
        // the status line's progress indicator fades out once the analysis has ended
        WaitForAsyncUtils.waitFor(10, TimeUnit.SECONDS, () -> lookup("#progressIndicator").query().getOpacity() == 0);
    }

    @Test
    void analysisWithoutLoanOnlyShowsMessage() throws Exception {
        clickOn("#splitMenuAnalyticsOperations");
        // There is no condition to wait for, so a fixed pause lets the attempt finish before the
        // FX queue is drained and the status is read.
        Thread.sleep(1500);
        WaitForAsyncUtils.waitForFxEvents();
        // All loans were deleted before this test, so only the status message is expected and no
        // deck opens.
        assertEquals(BaufiModel.getInstance().getBundle().getString("noLoanAvailable"),
                lookup("#lblStatus").queryAs(Label.class).getText());
        assertTrue(openDecks().isEmpty());
    }
}
