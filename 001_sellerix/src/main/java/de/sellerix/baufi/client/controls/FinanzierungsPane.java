/*
 * Lays out one DarlehenBar per loan of a FinanzierungModel as equal-height rows, each indented by
 * its loan's level. It keeps the children in step with the model's observable loan list. A list
 * listener inserts a bar at the matching position for each added loan and slides out the bar of
 * each removed loan before dropping it, and both paths reset the cached sizes. Sizes are cached in
 * fields that hold -1 until computePrefSize fills them from the bars' CSS-applied sizes;
 * layoutChildren reads these caches and animates any bar whose row changed. The buttons on the
 * bars remove a loan from the model or add a follow-up loan one level deeper, and these changes
 * come back through the listener.
 */
package de.sellerix.baufi.client.controls;

import de.sellerix.baufi.client.model.BaufiModel;
import de.sellerix.baufi.client.model.DarlehenModel;
import de.sellerix.baufi.client.model.FinanzierungModel;
import de.sellerix.baufi.client.util.ApplicationService;
import de.sellerix.baufi.model.Darlehen;
import de.sellerix.baufi.rechner.Tilgungsrechner;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javafx.animation.TranslateTransition;
import javafx.collections.ListChangeListener;
import javafx.geometry.HPos;
import javafx.geometry.VPos;
import javafx.scene.Node;
import javafx.scene.layout.Pane;
import javafx.util.Duration;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FinanzierungsPane extends Pane {

    /**
     * -1 marks a cache as "not computed"; the compute* methods test for exactly -1.
     */
    private double minWidth = -1;

    private double prefWidth = -1;

    private double prefHeight = -1;

    private double minHeight = -1;

    /**
     * The indent step, which is also the row height, is the largest preferred height among the
     * bars.
     */
    private double indentationWidth = -1;

    private static Log log = LogFactory.getLog(FinanzierungsPane.class);

    private final FinanzierungModel model;

    public FinanzierungsPane() {
        this(BaufiModel.getInstance().getCurrentFinanzierung());
    }

    public FinanzierungsPane(final FinanzierungModel model) {
        this.model = model;
        this.initModelBindings();

        if (model.getDarlehenListe().size() > 0) {
            for (final DarlehenModel darlehenModel : model.getDarlehenListe()) {
                // createNewPanel leaves each bar's layoutY above the pane, so the first layout
                // pass slides the initial bars down into their rows.
                final DarlehenBar newPanel = this.createNewPanel(darlehenModel);
                this.getChildren().add(newPanel);
            }
        }
    }

    /**
     * This holds the highest level among all children, recomputed after each change. It includes
     * bars still sliding out, because they stay children until their animation ends.
     */
    int maxLevel = 0;

    private void initModelBindings() {
        this.model.getDarlehenListe().addListener(new ListChangeListener<DarlehenModel>() {

            @Override
            public void onChanged(final javafx.collections.ListChangeListener.Change<? extends DarlehenModel> change) {
                // A single change can hold several sub-changes, and a replacement reports both
                // added and removed, so both branches are checked for each one.
                while (change.next()) {
                    if (change.wasAdded()) {
                        final List<? extends DarlehenModel> addedSubList = change.getAddedSubList();
                        // getFrom is the position of the first added loan in the new list.
                        // Incrementing it keeps a block of added loans in order; for example, two
                        // loans added at 3 go to 3 and 4 before outgoing bars are skipped.
                        int indexOffset = change.getFrom();
                        for (final DarlehenModel darlehenModel : addedSubList) {
                            FinanzierungsPane.this.insertDarlehen(indexOffset++, darlehenModel);
                        }
                        FinanzierungsPane.this.invalidateSizes();
                    }
                    if (change.wasRemoved()) {
                        final List<? extends DarlehenModel> removed = change.getRemoved();
                        final List<? extends DarlehenModel> reversed = new ArrayList<DarlehenModel>(removed);
                        Collections.reverse(reversed);
                        // Each removed loan only starts its slide-out here; the bar leaves the
                        // children later, in the transition's finish handler.
                        for (final DarlehenModel darlehenModel : reversed) {
                            FinanzierungsPane.this.removeDarlehen(darlehenModel);
                        }
                        FinanzierungsPane.this.invalidateSizes();
                    }

                    FinanzierungsPane.this.maxLevel = 0;
                    for (final Node node : FinanzierungsPane.this.getChildren()) {
                        // Every child must be a DarlehenBar; any other node here throws
                        // ClassCastException.
                        final DarlehenBar panel = (DarlehenBar) node;
                        FinanzierungsPane.this.maxLevel = Math.max(FinanzierungsPane.this.maxLevel, panel.getLevel()
                                .intValue());
                    }
                }
            }
        });
    }

    private void invalidateSizes() {
        this.prefHeight = -1;
        this.minHeight = -1;
        this.minWidth = -1;
        this.prefWidth = -1;
        this.indentationWidth = -1;
        log.debug("sizes invalidated");
    }

    @Override
    protected double computeMinWidth(final double height) {
        // computePrefSize fills all five caches in one pass, so whichever compute method runs
        // first pays the cost. With no bars, the widths stay -1 and every call recomputes.
        if (this.minWidth == -1) {
            this.computePrefSize();
        }
        return this.minWidth;
    }

    @Override
    protected double computeMinHeight(final double width) {
        if (this.minHeight == -1) {
            this.computePrefSize();
        }
        return this.minHeight;
    }

    @Override
    protected double computePrefWidth(final double height) {
        if (this.prefWidth == -1) {
            this.computePrefSize();
        }
        return this.prefWidth;
    }

    @Override
    protected double computePrefHeight(final double width) {
        if (this.prefHeight == -1) {
            this.computePrefSize();
        }
        return this.prefHeight;
    }

    /**
     * Row height and indent step both use the largest bar pref height, as layoutChildren does.
     * Width is the bar width plus its indent; e.g. a level-2 bar 200 wide with indentation 30
     * needs 260. With no bars, both heights become 0 and the widths stay -1.
     */
    private void computePrefSize() {
        double height = 0;
        for (final Node node : this.getChildren()) {
            final DarlehenBar darlehenBar = (DarlehenBar) node;
            // Applying CSS first makes the preferred sizes include stylesheet padding and fonts
            // even before a normal CSS pass.
            darlehenBar.applyCss();
            this.indentationWidth = Math.max(darlehenBar.prefHeight(-1), this.indentationWidth);
        }
        for (final Node node : this.getChildren()) {
            final DarlehenBar darlehenBar = (DarlehenBar) node;
            height += this.indentationWidth;
            // The widest requirement wins, counting indentation: width plus level times the indent
            // step.
            this.minWidth = Math.max(this.minWidth,
                    darlehenBar.minWidth(-1) + darlehenBar.getLevel().intValue() * this.indentationWidth);
            this.prefWidth = Math.max(this.prefWidth,
                    darlehenBar.prefWidth(-1) + darlehenBar.getLevel().intValue() * this.indentationWidth);
            log.debug("minWidth=" + this.minWidth);
            log.debug("prefWidth=" + this.prefWidth);
        }
        this.prefHeight = height;
        this.minHeight = height;
        log.debug("final minWidth=" + this.minWidth);
        log.debug("final prefWidth=" + this.prefWidth);
        log.debug("final prefHeight=" + this.prefHeight);
        log.debug("final indentationWidth=" + this.indentationWidth);
    }

    @Override
    protected void layoutChildren() {
        // With no bars there is nothing to place, and the size caches may never have been filled.
        if (this.getChildren().size() == 0) {
            return;
        }

        // The pane never narrows below minWidth. If the pane is 250 wide and minWidth is 260, the
        // bars are laid out over 260 and overflow.
        final double totalWidth = Math.max(this.getWidth(), this.minWidth);
        int index = 0;
        for (final Node node : this.getChildren()) {
            final DarlehenBar darlehenPanel = (DarlehenBar) node;

            final int currentLevel = darlehenPanel.getLevel();
            // For example, a level-2 bar in row 3 with an indent step of 30 goes to x 60, y 90 and
            // gets the total width minus 60.
            final double xPosition = currentLevel * this.indentationWidth;
            final double yPosition = index * this.indentationWidth;
            final double areaHeight = this.indentationWidth;
            final double areaWidth = totalWidth - xPosition;
            if (node.getLayoutY() == yPosition) {
                // The baseline argument is ignored because the vertical alignment is TOP, not
                // BASELINE.
                layoutInArea(darlehenPanel, xPosition, yPosition, areaWidth, areaHeight, Double.NEGATIVE_INFINITY,
                        HPos.LEFT, VPos.TOP);
            } else {
                // animate the panel from its old vertical position to the new one
                final double oldYPosition = node.getLayoutY();
                // The translation cancels the jump so the bar stays visually where it was. For
                // example, old y 90 and new y 60 give translateY 30, which the transition then
                // brings to 0 over 800 ms.
                node.setTranslateY(oldYPosition - yPosition);
                layoutInArea(darlehenPanel, xPosition, yPosition, areaWidth, this.indentationWidth,
                        Double.NEGATIVE_INFINITY, HPos.LEFT, VPos.TOP);
                final TranslateTransition transition = new TranslateTransition(new Duration(800), node);
                transition.setToY(0);
                transition.play();
            }
            index++;
        }
    }

    /**
     * A bar slides left by the scene's width, so the pane must be in a scene when this runs. It is
     * removed, and sizes invalidated, only after the slide, and until then it still takes part in
     * layout and size computation.
     */
    private void removePanel(final Node node) {
        final TranslateTransition transition = new TranslateTransition(new Duration(800), node);
        transition.setFromX(0);
        transition.setToX(-this.getScene().getWidth());
        transition.setOnFinished(event -> {
            // Removing the child triggers layout, and the bars below it take the animated branch
            // and move up.
            FinanzierungsPane.this.getChildren().remove(node);
            FinanzierungsPane.this.invalidateSizes();
        });
        transition.play();
    }

    private DarlehenBar createNewPanel(final DarlehenModel darlehenModel) {
        final DarlehenBar newNode = new DarlehenBar(darlehenModel);
        newNode.getDelete()
                .setOnAction(event -> this.model.removeDarlehen(darlehenModel));
        newNode.getForward()
                .setOnAction(event -> {
                    final Tilgungsrechner rechner = new Tilgungsrechner(darlehenModel.getDarlehen());
                    // A follow-up loan is created only if debt remains when the fixed-interest
                    // period ends; otherwise a localized message is shown.
                    if (rechner.getRestschuldNachAblaufDerZinsbindung().compareTo(BigDecimal.ZERO) > 0) {
                        final Darlehen anschlussDarlehen = rechner.createAnschlussDarlehen();
                        // One level deeper means the follow-up bar is indented one extra step
                        // below its parent loan.
                        anschlussDarlehen.setLevel(darlehenModel.getLevel().intValue() + 1);
                        final DarlehenModel anschlussDarlehenModel = new DarlehenModel(anschlussDarlehen);
                        // The bar is not added here; the model change reaches insertDarlehen
                        // through the list listener.
                        this.model.addAnschlussDarlehen(anschlussDarlehenModel, darlehenModel);
                    } else {
                        ApplicationService.getInstance()
                                .showMessage(BaufiModel.getInstance().getBundle().getString("finanzierungsPane.msg.noFollowUpLoanPossible"));
                    }
                });
        // temporarily add the panel to measure its height and place it above the visible area
        newNode.applyCss();
        this.getChildren().addAll(newNode);
        final double height = newNode.prefHeight(-1);
        // This y differs from every row's y, so the first layoutChildren pass takes the animated
        // branch. For example, height 30 and target row 60 give translateY -90, animated to 0.
        newNode.setLayoutY(-height);
        // The bar is taken out again so the caller decides where it is inserted.
        this.getChildren().remove(newNode);
        return newNode;
    }

    private void insertDarlehen(final int index, final DarlehenModel darlehen) {
        final DarlehenBar newPanel = this.createNewPanel(darlehen);
        // Bars still sliding out show loans no longer in the list; they are skipped in the count.
        int childIndex = index;
        // For example, inserting at model index 2 into the children [A, X, B], where X is sliding
        // out, raises childIndex to 3 when X is met, so the new bar lands after B. The loop bound
        // grows with childIndex.
        for (int i = 0; i < childIndex; i++) {
            if (!this.model.getDarlehenListe().contains(((DarlehenBar) this.getChildren().get(i)).getModel())) {
                childIndex++;
            }
        }
        this.getChildren().add(childIndex, newPanel);
    }

    private void removeDarlehen(final DarlehenModel darlehen) {
        // Bars are matched by identity of their loan model, and every matching bar is removed. The
        // loop only starts animations; the children list changes later in the finish handlers.
        for (final Node node : this.getChildren()) {
            final DarlehenBar panel = (DarlehenBar) node;
            if (panel.getModel() == darlehen) {
                this.removePanel(panel);
            }
        }
    }
}
