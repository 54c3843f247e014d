/*
 * Builds a titled dialog that shows a loan comparison. An inner BorderPane holds the comparison
 * control in its center and an export toolbar above it, and both are given the same model
 * instance. The no-argument constructor falls back to the default comparison model.
 */
package de.sellerix.baufi.client.dialog;

import de.sellerix.baufi.client.controls.DarlehenVergleich;
import de.sellerix.baufi.client.controls.DarlehenVergleichExportToolBar;
import de.sellerix.baufi.client.controls.ExportToolBar;
import de.sellerix.baufi.client.model.BaufiModel;
import de.sellerix.baufi.client.model.DarlehenVergleichModel;

import javafx.scene.layout.BorderPane;

public class DarlehenVergleichDialog extends TitledDialog {

    private final DarlehenVergleichModel model;

    public DarlehenVergleichDialog(final DarlehenVergleichModel model) {
        // The title is read from BaufiModel's bundle, so BaufiModel.initLocaleSpecificStuff must
        // have run first; before that getBundle() returns null.
        super(BaufiModel.getInstance().getBundle().getString("darlehenVergleich.dialogTitle"));
        this.model = model;
        BorderPane mainPanel = new BorderPane();

        DarlehenVergleich darlehenVergleich = new DarlehenVergleich(model);
        mainPanel.setCenter(darlehenVergleich);

        ExportToolBar exportToolBar = new DarlehenVergleichExportToolBar(model);
        mainPanel.setTop(exportToolBar);
        // setCenter puts the inner panel into the center region of this BorderPane, which
        // TitledDialog set up from its FXML.
        setCenter(mainPanel);
    }

    public DarlehenVergleichDialog() {
        this(DarlehenVergleichModel.getDefaultModel());
    }
}
