/*
 * Summary pane for one loan, loaded from DarlehenInfoPane.fxml. It places a DarlehenDaten and a
 * DarlehenKennzahlen in the hbox with a growing spacer between them. It then appends a titled
 * read-only table of contract changes, and after it one of special repayments, each only when its
 * list is not empty. Each table's height is bound to its row count, so the table shows all rows
 * without scrolling.
 */
package de.sellerix.baufi.client.controls;

import de.sellerix.baufi.client.model.BaufiModel;
import de.sellerix.baufi.client.model.DarlehenModel;
import de.sellerix.baufi.client.model.SondertilgungModel;
import de.sellerix.baufi.client.model.VertragsAenderungModel;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Calendar;

import javafx.beans.binding.Bindings;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;

public class DarlehenInfoPane extends VBox {
	
	@FXML
	private HBox hbox;
	@FXML
	private Label lblDarlehenDescription;
	
	private DarlehenModel darlehen;
	
	public DarlehenInfoPane() {
		this(DarlehenModel.getDefaultModel());
	}

	/**
     * Creates a new instance of FXML custom control. 
     */
    public DarlehenInfoPane(DarlehenModel darlehen) {
       
        // Load FXML.
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("DarlehenInfoPane.fxml"));
        fxmlLoader.setController(this);
        fxmlLoader.setRoot(this);
        fxmlLoader.setResources(BaufiModel.getInstance().getBundle());
        try {
            fxmlLoader.load();
        } catch (IOException exception) {
            throw new RuntimeException(exception);
        }
        
        // The model is set after the load, because initSubComponents needs the injected hbox and
        // label.
        this.darlehen = darlehen;
        initSubComponents();
    }
    
    
    private void initSubComponents() {
		DarlehenDaten darlehenDaten = new DarlehenDaten(darlehen);
		DarlehenKennzahlen darlehenKennzahlen = new DarlehenKennzahlen(darlehen);
		// The spacer grows with the hbox width, which pushes the figures pane to the right edge.
		Region overflowRegion = new Region();
		HBox.setHgrow(overflowRegion, Priority.ALWAYS);
		
		// The description is copied once, not bound, so later edits to it are not shown here.
		lblDarlehenDescription.setText(darlehen.getDescription());

		hbox.getChildren().addAll(darlehenDaten, overflowRegion, darlehenKennzahlen);
		
		// Both methods append to this VBox, so contract changes always come above special
		// repayments.
		initVertragsAenderungenTableView();
		initSondertilgungenTableView();
	}
	
	private void initSondertilgungenTableView() {
		// An empty list adds neither title nor table; the check runs only at build time, so
		// entries added later do not bring the table in.
		if (darlehen.getSondertilgungen().size() == 0)
			return;
		
		// Titles and column headers are read from the bundle once, when the table is built.
		Label lblTitle = new Label(BaufiModel.getInstance().getBundle().getString("sondertilgungenEditor.title"));
		lblTitle.getStyleClass().add("whiteHeader");
		getChildren().add(lblTitle);
		
		TableView<SondertilgungModel> tblSondertilgungen = new TableView<>();
		tblSondertilgungen.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
		
		TableColumn<SondertilgungModel, Calendar> dateColumn = new TableColumn<>(
				BaufiModel.getInstance().getBundle().getString("sondertilgungenEditor.title.date"));
		dateColumn.setCellValueFactory(new PropertyValueFactory<SondertilgungModel, Calendar>("datum"));
		
		// The date cell's commit hook is left empty because the table is not editable.
		dateColumn.setCellFactory(param -> new DateTableCell<SondertilgungModel>() {
			@Override
			protected void onCommit() {
				// read-only table, nothing to commit
			}
		} );
		
		TableColumn<SondertilgungModel, BigDecimal> betragColumn = new TableColumn<>(
				BaufiModel.getInstance().getBundle().getString("sondertilgungenEditor.title.amount"));
		
		betragColumn.setCellValueFactory(new PropertyValueFactory<SondertilgungModel, BigDecimal>("betrag"));
		
	    betragColumn.setCellFactory(param -> new AmountTableCell<SondertilgungModel> () {
			@Override
			protected void onCommit() {
				// read-only table, nothing to commit
			}
		});
		
		
		tblSondertilgungen.getColumns().setAll(dateColumn, betragColumn);
		
		// The table shows the model's own list, so rows added to or removed from it appear here.
		tblSondertilgungen.setItems(darlehen.getSondertilgungen());
		tblSondertilgungen.setFixedCellSize(25);
		
		// The height is 25 times the row count plus 1.2; for example, 3 rows give 25 × 4.2 = 105
		// pixels, with the extra 1.2 cell heights giving room beyond the data rows.
		tblSondertilgungen.prefHeightProperty().bind(tblSondertilgungen.fixedCellSizeProperty().multiply(Bindings.size((tblSondertilgungen.getItems())).add(1.2)));
		
		// Pinning min and max to the preferred height keeps the VBox from stretching or squeezing
		// the table.
		tblSondertilgungen.minHeightProperty().bind(tblSondertilgungen.prefHeightProperty());
		tblSondertilgungen.maxHeightProperty().bind(tblSondertilgungen.prefHeightProperty());
		
		tblSondertilgungen.setEditable(false);
		
		tblSondertilgungen.setFocusTraversable(false);
		tblSondertilgungen.getStyleClass().add("finanzierungOverviewTable");
		
		getChildren().add(tblSondertilgungen);
		
	}

	private void initVertragsAenderungenTableView() {
		if (darlehen.getVertragsAenderungen().size() == 0)
			return;
		
		Label lblTitle = new Label(BaufiModel.getInstance().getBundle().getString("base.vertragsAenderungen"));
		lblTitle.getStyleClass().add("whiteHeader");
		getChildren().add(lblTitle);
		
		TableView<VertragsAenderungModel> tblAenderungen = new TableView<>();
		tblAenderungen.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
		
		TableColumn<VertragsAenderungModel, Calendar> dateColumn = new TableColumn<>(
				BaufiModel.getInstance().getBundle().getString("base.datum"));
		dateColumn.setCellValueFactory(new PropertyValueFactory<VertragsAenderungModel, Calendar>("datum"));
		
		dateColumn.setCellFactory(param -> new DateTableCell<VertragsAenderungModel>() {
			@Override
			protected void onCommit() {
				// read-only table, nothing to commit
			}
		} );
		
		TableColumn<VertragsAenderungModel, BigDecimal> rateColumn = new TableColumn<>(
				BaufiModel.getInstance().getBundle().getString("base.rate"));
		
		rateColumn.setCellValueFactory(new PropertyValueFactory<VertragsAenderungModel, BigDecimal>("rate"));
		
	    rateColumn.setCellFactory(param -> new AmountTableCell<VertragsAenderungModel> () {
			@Override
			protected void onCommit() {
				// read-only table, nothing to commit
			}
		});
	    
	    TableColumn<VertragsAenderungModel, BigDecimal> tilgungColumn = new TableColumn<>(
				BaufiModel.getInstance().getBundle().getString("base.tilgung"));
		
		tilgungColumn.setCellValueFactory(new PropertyValueFactory<VertragsAenderungModel, BigDecimal>("tilgung"));
		
	    tilgungColumn.setCellFactory(param -> new AmountTableCell<VertragsAenderungModel> () {
			@Override
			protected void onCommit() {
				// read-only table, nothing to commit
			}
		});
	    
		// The columns are shown as date, tilgung, rate, not in the order they were created.
		tblAenderungen.getColumns().setAll(dateColumn, tilgungColumn, rateColumn);
		
		tblAenderungen.setItems(darlehen.getVertragsAenderungen());
		tblAenderungen.setFixedCellSize(25);
		
		// Same height rule as the special repayments table: 25 × (rows + 1.2).
		tblAenderungen.prefHeightProperty().bind(tblAenderungen.fixedCellSizeProperty().multiply(Bindings.size((tblAenderungen.getItems())).add(1.2)));
		
		tblAenderungen.minHeightProperty().bind(tblAenderungen.prefHeightProperty());
		tblAenderungen.maxHeightProperty().bind(tblAenderungen.prefHeightProperty());
		
		tblAenderungen.setEditable(false);
		
		tblAenderungen.setFocusTraversable(false);
		tblAenderungen.getStyleClass().add("finanzierungOverviewTable");
		
		getChildren().add(tblAenderungen);
		
	}
}
