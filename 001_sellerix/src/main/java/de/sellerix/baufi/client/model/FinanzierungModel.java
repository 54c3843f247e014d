/*
 * Holds the loans shown by the interface as an observable list of DarlehenModel and converts them
 * to and from a Finanzierung. Loans are appended, inserted right after another loan, or removed,
 * and setFinanzierung replaces the whole list. createAnalyseTask walks the same list in a
 * background task and recomputes each loan. It builds each loan's repayment plan up to the end of
 * its fixed-interest period, merges all plans into one and publishes the result through the
 * read-only gesamttilgungsplan property on the FX application thread.
 */
package de.sellerix.baufi.client.model;

import de.sellerix.baufi.Finanzierung;
import de.sellerix.baufi.model.Darlehen;
import de.sellerix.baufi.model.Tilgungsplan;
import de.sellerix.baufi.rechner.Tilgungsrechner;

import java.math.BigDecimal;
import java.text.MessageFormat;

import javafx.application.Platform;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Finanzierungsmodell, welches von der Oberfläche konsumiert wird.
 *
 */
public class FinanzierungModel {

    private static Log log = LogFactory.getLog(FinanzierungModel.class);

    /**
     * Liste aller Darlehen.
     */
    private final ObservableList<DarlehenModel> darlehenListe = FXCollections.observableArrayList();

    /**
     * Returns the live list itself, so changes made through it reach the same listeners and the
     * analysis task as the add and remove methods do.
     */
    public ObservableList<DarlehenModel> getDarlehenListe() {
        return darlehenListe;
    }

    /**
     * Only this class can set the plan; callers get the read-only view, which holds null until an
     * analysis has run.
     */
    private final ReadOnlyObjectWrapper<Tilgungsplan> gesamttilgungsplan = new ReadOnlyObjectWrapper<>();

    public Tilgungsplan getGesamttilgungsplan() {
        return gesamttilgungsplan.get();
    }

    public ReadOnlyObjectProperty<Tilgungsplan> gesamttilgungsplanProperty() {
        return gesamttilgungsplan.getReadOnlyProperty();
    }

    public FinanzierungModel() {
    }

    public void addDarlehen(DarlehenModel newDarlehen) {
        darlehenListe.add(newDarlehen);
    }

    /**
     * Inserts directly after the given loan, so the newest follow-up loan ends up first; if the
     * loan is not in the list, indexOf yields -1 and the follow-up goes to position 0.
     */
    public void addAnschlussDarlehen(DarlehenModel anschlussDarlehen, DarlehenModel darlehen) {
        int index = darlehenListe.indexOf(darlehen);
        darlehenListe.add(index + 1, anschlussDarlehen);
    }

    public void removeDarlehen(DarlehenModel darlehen) {
        darlehenListe.remove(darlehen);
    }

    public void removeAllDarlehen() {
        darlehenListe.clear();
    }

    /**
     * Prints each loan's amount to standard output, indented by one tab per level reported by the
     * loan model.
     */
    public void dumpDarlehenTree() {
        for (DarlehenModel darlehenModel : darlehenListe) {

            for (int i = 0; i < darlehenModel.getLevel(); i++) {
                System.out.print("\t");
            }

            System.out.println(darlehenModel.getBetrag());
        }
    }

    /**
     * Builds a sample model in which each follow-up is inserted directly after its parent, giving
     * the amount order 100, 120, 110, 200, 220, 210, 222, 211, 300; for example 120 goes to index
     * 1 and pushes 110, inserted there earlier, to index 2.
     */
    public static FinanzierungModel getDefault() {
        FinanzierungModel model = new FinanzierungModel();

        DarlehenModel darlehen1 = DarlehenModel.getDefaultModel();
        darlehen1.setBetrag(new BigDecimal(100));
        model.addDarlehen(darlehen1);

        DarlehenModel darlehen11 = DarlehenModel.getDefaultModel();
        darlehen11.setBetrag(new BigDecimal(110));
        model.addAnschlussDarlehen(darlehen11, darlehen1);

        DarlehenModel darlehen12 = DarlehenModel.getDefaultModel();
        darlehen12.setBetrag(new BigDecimal(120));
        model.addAnschlussDarlehen(darlehen12, darlehen1);

        DarlehenModel darlehen2 = DarlehenModel.getDefaultModel();
        darlehen2.setBetrag(new BigDecimal(200));
        model.addDarlehen(darlehen2);

        DarlehenModel darlehen21 = DarlehenModel.getDefaultModel();
        darlehen21.setBetrag(new BigDecimal(210));
        model.addAnschlussDarlehen(darlehen21, darlehen2);

        DarlehenModel darlehen22 = DarlehenModel.getDefaultModel();
        darlehen22.setBetrag(new BigDecimal(220));
        model.addAnschlussDarlehen(darlehen22, darlehen2);

        DarlehenModel darlehen211 = DarlehenModel.getDefaultModel();
        darlehen211.setBetrag(new BigDecimal(211));
        model.addAnschlussDarlehen(darlehen211, darlehen21);

        DarlehenModel darlehen222 = DarlehenModel.getDefaultModel();
        darlehen222.setBetrag(new BigDecimal(222));
        model.addAnschlussDarlehen(darlehen222, darlehen21);

        DarlehenModel darlehen3 = DarlehenModel.getDefaultModel();
        darlehen3.setBetrag(new BigDecimal(300));
        model.addDarlehen(darlehen3);

        return model;
    }

    /**
     * Creates a new Finanzierung and fills its loan list with each model's Darlehen in list order.
     */
    public Finanzierung getFinanzierung() {
        final Finanzierung result = new Finanzierung();

        for (DarlehenModel darlehenModel : darlehenListe) {
            result.getDarlehensListe().add(darlehenModel.getDarlehen());
        }

        return result;
    }

    /**
     * Clears first and then adds one wrapper per loan, so list listeners see the removal followed
     * by single additions in the Finanzierung's order.
     */
    public void setFinanzierung(Finanzierung finanzierung) {
        darlehenListe.clear();

        for (Darlehen darlehen : finanzierung.getDarlehensListe()) {
            darlehenListe.add(new DarlehenModel(darlehen));
        }

    }

    /**
     * Each call returns a new, unstarted task that the caller must run; its progress goes from 0
     * to the number of loans.
     */
    public Task<Tilgungsplan> createAnalyseTask() {

        Task<Tilgungsplan> task = new Task<Tilgungsplan>() {

            @Override
            protected Tilgungsplan call() throws Exception {
                updateTitle(BaufiModel.getInstance().getBundle().getString("finanzierungModel.title"));
                updateMessage(BaufiModel.getInstance().getBundle().getString("finanzierungModel.msg1"));
                updateProgress(0, darlehenListe.size());

                Tilgungsplan t = null;

                int index = 0;
                for (DarlehenModel darlehen : darlehenListe) {
                    // The message gets the one-based position and the total, e.g. 2 and 3 for the
                    // second of three loans.
                    updateMessage(MessageFormat.format(
                            BaufiModel.getInstance().getBundle().getString("finanzierungModel.msg2"), (index + 1),
                            darlehenListe.size()));

                    // Recomputes the loan's figures. They reach the model only later on the FX
                    // thread, so the plan for the consolidation is computed here from current values.
                    darlehen.recalcKennzahlen();
                    Tilgungsplan plan = new Tilgungsrechner(darlehen.getDarlehen()).getTilgungsplanBisAblaufZinsbindung();

                    // The first plan is the start value and each further plan is merged into it,
                    // so an empty list leaves t null, and null is published and returned.
                    if (t == null) {
                        t = plan;
                    } else {
                        t = t.consolidate(plan);
                    }

                    // Cancelling the task with interruption makes this sleep throw
                    // InterruptedException, which ends call without publishing a plan.
                    Thread.sleep(250);

                    index++;
                    updateProgress(index, darlehenListe.size());
                }

                // The UI listens to this property, so it is set on the FX application thread, before
                // the task's success is reported there.
                final Tilgungsplan gesamt = t;
                Platform.runLater(() -> gesamttilgungsplan.set(gesamt));
                return t;
            }

            @Override
            protected void succeeded() {
                // Runs on the FX application thread after call has returned and replaces the last
                // progress message with the completion text.
                super.succeeded();
                updateMessage(BaufiModel.getInstance().getBundle().getString("finanzierungModel.msg3"));
            }
        };

        return task;
    }
}
