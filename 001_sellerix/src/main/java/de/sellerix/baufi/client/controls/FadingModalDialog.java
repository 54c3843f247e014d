/*
 * A modal stage that shows a given region in a scene with the application stylesheet and can be
 * dragged by pressing and dragging the region. Opening and closing are animated with scale
 * transitions, and the corner-based pair also slides the region. The constructor must call
 * initModality and initStyle before the first show, because JavaFX rejects them on a stage that
 * has been shown. It calls initAnimations only after show, so the width and height that the slide
 * transitions capture once are the laid-out size of the region. The show methods position the
 * stage and play an opening animation; close and closeCentered call the real Stage.close only when
 * their animation finishes.
 */
package de.sellerix.baufi.client.controls;

import de.sellerix.baufi.BaufiMain;

import javafx.animation.Interpolator;
import javafx.animation.ParallelTransition;
import javafx.animation.ScaleTransition;
import javafx.animation.Transition;
import javafx.animation.TranslateTransition;
import javafx.geometry.Bounds;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Region;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.stage.Window;
import javafx.util.Duration;

public class FadingModalDialog extends Stage {
    /**
     * Paired with open: used by close, while the centered pair serves showOnThirds, showCentered
     * and closeCentered. All four are null until the constructor has run initAnimations.
     */
    private ParallelTransition close;

    private ParallelTransition open;

    private Transition openFromCenter;

    private Transition closeToCenter;

    private final Region root;

    public FadingModalDialog(final Region root) {
        this(root, StageStyle.TRANSPARENT);
    }

    public FadingModalDialog(final Region root, final StageStyle stageStyle) {
        super();
        this.root = root;
        this.initModality(Modality.APPLICATION_MODAL);
        this.initStyle(stageStyle);
        this.construct();
        this.initHandlers();
        this.show();
        this.initAnimations();
    }

    private void construct() {
        final Scene scene = new Scene(this.root);
        // A null fill paints no scene background, so only what the root region paints is visible
        // (with the default TRANSPARENT style, the window itself is see-through).
        scene.setFill(null);
        // The stylesheet name is resolved relative to the package of BaufiMain, not of this class.
        final String path = BaufiMain.class.getResource("baufiStyles.css").toExternalForm();
        scene.getStylesheets().add(path);
        this.setScene(scene);
    }

    private void initAnimations() {
        // All four animations last 500 ms.
        final Duration duration = new Duration(500);
        // The region starts at scale 0, offset by its own width and height up and to the left, and
        // grows while sliding to its resting place. For example, a 200x100 region starts
        // translated by (-200, -100).
        this.open = new ParallelTransition(
                this.createScaleUpTransition(duration), this.createTranslateUpTransition(duration));
        // ScaleTransition scales about the node's center, so this variant grows in place without
        // sliding.
        this.openFromCenter = this.createScaleUpTransition(duration);
        this.close = new ParallelTransition(this.createScaleDownTransition(duration),
                this.createTranslateDownTransition(duration));
        this.closeToCenter = this.createScaleDownTransition(duration);

    }

    private TranslateTransition createTranslateDownTransition(final Duration duration) {
        final TranslateTransition translateDown = new TranslateTransition(duration);
        translateDown.setNode(this.root);
        translateDown.setFromX(0.0);
        // This mirrors the slide-up transition. The target offset is fixed when the transition is
        // built, so a later resize of the region is not reflected.
        translateDown.setToX(-this.root.getWidth());
        translateDown.setFromY(0.0);
        translateDown.setToY(-this.root.getHeight());
        translateDown.setInterpolator(Interpolator.LINEAR);
        return translateDown;
    }

    private ScaleTransition createScaleDownTransition(final Duration duration) {
        final ScaleTransition scaleDown = new ScaleTransition(duration, this.root);
        scaleDown.setInterpolator(Interpolator.LINEAR);
        scaleDown.setFromX(1.0);
        scaleDown.setFromY(1.0);
        scaleDown.setToX(0);
        scaleDown.setToY(0);
        return scaleDown;
    }

    private TranslateTransition createTranslateUpTransition(final Duration duration) {
        final TranslateTransition transUp = new TranslateTransition(duration);
        transUp.setNode(this.root);
        transUp.setFromX(-this.root.getWidth());
        transUp.setToX(0.0);
        transUp.setFromY(-this.root.getHeight());
        transUp.setToY(0.0);
        transUp.setInterpolator(Interpolator.LINEAR);
        return transUp;
    }

    private ScaleTransition createScaleUpTransition(final Duration duration) {
        final ScaleTransition scaleUp = new ScaleTransition(duration, this.root);
        scaleUp.setInterpolator(Interpolator.LINEAR);
        scaleUp.setFromX(0.0);
        scaleUp.setFromY(0.0);
        scaleUp.setToX(1.0);
        scaleUp.setToY(1.0);
        return scaleUp;
    }

    /**
     * Opens the dialog at the screen position of the middle of the given node.
     */
    public void showRelativeTo(final Node node) {
        // The node's bounds in scene coordinates get the scene's offset inside its window and the
        // window's screen position added. For example, minX 100, width 40, scene x 8 and window x
        // 300 give 100 + 20 + 8 + 300 = 428.
        final Bounds nodeBounds = node.localToScene(node.getBoundsInLocal());
        final double posX = nodeBounds.getMinX() + nodeBounds.getWidth() / 2 + node.getScene().getX()
                + node.getScene().getWindow().getX();
        final double posY = nodeBounds.getMinY() + nodeBounds.getHeight() / 2 + node.getScene().getY()
                + node.getScene().getWindow().getY();
        // The stage's top-left corner, not its center, goes to the node's midpoint; the open
        // animation then slides the dialog in from the upper left toward it.
        this.setX(posX);
        this.setY(posY);
        this.show();
        this.open.play();

    }

    public void showOnThirds(final Window window) {
        // The dialog is centered horizontally and placed at one third of the window height. For
        // example, a window at y 0 and 900 high with a 200-high dialog gives y = 300 - 100 = 200.
        // The stage's own size is known because the constructor already showed it.
        final double posX = window.getX() + window.getWidth() / 2;
        final double posY = window.getY() + window.getHeight() / 3;
        this.setX(posX - this.getWidth() / 2);
        this.setY(posY - this.getHeight() / 2);
        this.show();
        this.openFromCenter.play();
    }

    public void showCentered(final Window window) {
        final double posX = window.getX() + window.getWidth() / 2;
        final double posY = window.getY() + window.getHeight() / 2;
        this.setX(posX - this.getWidth() / 2);
        this.setY(posY - this.getHeight() / 2);
        this.show();
        this.openFromCenter.play();
    }

    public void closeCentered() {
        // Inside the lambda, super.close() is Stage.close. Calling the overridden close there
        // would start the slide-out animation again instead of closing the window.
        this.closeToCenter.setOnFinished(event -> super.close());
        this.closeToCenter.play();
    }

    @Override
    public void close() {
        // Every close() call first plays the scale-and-slide animation; the window only goes away
        // in the finish handler.
        this.close.setOnFinished(event -> super.close());
        this.close.play();
    }

    /**
     * This is the pointer's offset from the stage's top-left corner in screen pixels, recorded on
     * press.
     */
    double dragAnchorX;

    double dragAnchorY;

    private void initHandlers() {
        // Keeping the press offset constant while dragging makes the stage follow the pointer. For
        // example, a press at screen x 500 with the stage at 400 stores 100; dragging to 650 moves
        // the stage to 550.
        this.root.setOnMousePressed(mouseEvent -> {
            this.dragAnchorX = mouseEvent.getScreenX() - this.getX();
            this.dragAnchorY = mouseEvent.getScreenY() - this.getY();
        });
        this.root.setOnMouseDragged(mouseEvent -> {
            this.setX(mouseEvent.getScreenX() - this.dragAnchorX);
            this.setY(mouseEvent.getScreenY() - this.dragAnchorY);
        });
    }

}
