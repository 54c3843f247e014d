/*
 * Shows one DarlehenInfoPane per loan of a FinanzierungModel, stacked top-centered with 20 px
 * spacing and padding, inside a scroll pane that prefers 800x600 and stretches its content to fit.
 */
package de.sellerix.baufi.client.controls;

import de.sellerix.baufi.client.model.DarlehenModel;
import de.sellerix.baufi.client.model.FinanzierungModel;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.VBox;

public class FinanzierungOverviewPane extends ScrollPane {

    private FinanzierungModel model;

    public FinanzierungOverviewPane(final FinanzierungModel model) {
        this.model = model;
        this.setFitToWidth(true);
        this.setFitToHeight(true);
        this.setPrefHeight(600);
        this.setPrefWidth(800);

        this.setContent(this.createRoot());
    }

    private Node createRoot() {
        final VBox root = new VBox();
        root.setSpacing(20);
        root.setPadding(new Insets(20));
        root.setAlignment(Pos.TOP_CENTER);

        // The loan list is read once, at construction, and no listener is attached, so later
        // changes to the list do not update this pane.
        for (final DarlehenModel darlehen : this.model.getDarlehenListe()) {
            final DarlehenInfoPane pane = new DarlehenInfoPane(darlehen);
            root.getChildren().add(pane);
        }
        return root;
    }

}
