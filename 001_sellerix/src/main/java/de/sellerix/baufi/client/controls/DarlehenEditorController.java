/*
 * Edits one DarlehenModel in a form loaded from FXML, with this object as root and controller.
 * loadFXML rebuilds the children, then addBindings ties description, amounts, term, start date and
 * the four radio buttons to the model in both directions and disables each amount field whose
 * radio button is selected. addActionListeners then adds a change listener to each of the four
 * amount fields. A listener on the shared bundle property reloads the whole form when the bundle
 * changes, and runOnClose removes it again. A button shows or hides a VertragsAenderungEditor in
 * the bottom of the border pane.
 */
package de.sellerix.baufi.client.controls;

import de.sellerix.baufi.client.model.BaufiModel;
import de.sellerix.baufi.client.model.DarlehenModel;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.beans.property.ObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.control.Button;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;
import javafx.scene.control.TitledPane;
import javafx.scene.layout.BorderPane;

import jfxtras.labs.scene.control.BigDecimalField;
import jfxtras.scene.control.CalendarTextField;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DarlehenEditorController extends DarlehenEditor {

    private static Log log = LogFactory.getLog(DarlehenEditorController.class);

    
    
    @FXML
	private RadioButton rbBetrag;
    
    @FXML
    private RadioButton rbTilgung;
    
    @FXML
    private RadioButton rbZins;
    
    @FXML
    private RadioButton rbRate;
    
    
    
    @FXML
    private TextField txtDescription;
    
    @FXML
    private BigDecimalField txtBetrag;
    
    @FXML
    private BigDecimalField txtTilgung;
    
    @FXML
    private BigDecimalField txtZins;
    
    @FXML
    private BigDecimalField txtRate;
    
    @FXML
    private BigDecimalField txtLaufzeit;
    
    @FXML
    private CalendarTextField calStartDatum;
    
    @FXML
    public Button btnClose;
    
    @FXML
    private TitledPane pnlRatenaenderungen;
    
    @FXML
    private Button btnVertragsAenderungen;
    
    @FXML
    private BorderPane borderPane;
    /**
     * True while the contract-change editor is hidden, so the next button press shows it; each
     * press flips it.
     */
    private boolean vertragsAenderungenSwitch = true;
    
    
    /**
     * Read by NumberFieldChangeListener to skip field changes.
     */
    private boolean calculating = false;
    
    private DarlehenModel model;
    
    

    /**
     * Built once in the constructor and kept across form reloads, so the same editor can be
     * reattached to the new border pane.
     */
    private VertragsAenderungEditor editor;

    /** Registered on the shared bundle property until the editor is closed. */
    private ChangeListener<ResourceBundle> bundleListener;

    
    public DarlehenEditorController() {
        this(DarlehenModel.getDefaultModel());
	}
    
    /**
     * The model must be set before loadFXML, because addBindings reads it.
     */
    public DarlehenEditorController(DarlehenModel model) {
        this.model = model;
        loadFXML();
        
        
        //über eine Aenderung der Bundle Property die FXML Oberfläche neuladen
        BaufiModel.getInstance().bundleProperty().addListener(bundleListener = new ChangeListener<ResourceBundle>() {
			@Override
			public void changed(ObservableValue<? extends ResourceBundle> observable, ResourceBundle oldValue,
					ResourceBundle newValue) {
					// Rebuilding the form reruns addBindings and addActionListeners against the
					// newly injected controls, so the relabelled fields show the same model
					// values. The contract-change button keeps its action and a shown
					// contract-change editor stays shown.
					EventHandler<ActionEvent> onAction = btnVertragsAenderungen.getOnAction();
					// The handler is read before this call because the load injects a new button
					// that has no action.
					loadFXML();
					btnVertragsAenderungen.setOnAction(onAction);
					// A false switch means the editor was shown before the reload, so it is put
					// into the new border pane.
					if (!vertragsAenderungenSwitch) {
						borderPane.setBottom(editor);
					}
				
			}
        });
        
        // The editor is created after the first load, so it exists when the button is first
        // pressed.
        this.editor = new VertragsAenderungEditor(model);
        // A bundle reload copies this handler onto the new button, so the toggle keeps working
        // after a language change.
        this.btnVertragsAenderungen.setOnAction(event -> {
        	if (vertragsAenderungenSwitch) {
				borderPane.setBottom(editor);
				// The window is resized to fit the added or removed editor, which needs the
				// control to be in a shown window.
				getScene().getWindow().sizeToScene();
			} 
			else {
				borderPane.setBottom(null);
				getScene().getWindow().sizeToScene();
			}
        	vertragsAenderungenSwitch = !vertragsAenderungenSwitch;
        });  // setOnAction
        
       
        // The focus request is deferred to a later pulse, after the constructor has returned and
        // the control can be in a scene.
        Platform.runLater(new Runnable() {
			@Override
			public void run() {
				
				txtDescription.requestFocus();
			}
			
		});
        
	}
    
    private void loadFXML() {
        // Load FXML.
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("DarlehenEditorController.fxml"));
        fxmlLoader.setController(this);
        fxmlLoader.setRoot(this);
        fxmlLoader.setResources(BaufiModel.getInstance().getBundle());
        
        try {
           // With setRoot(this) the load adds its nodes to this pane, so without clearing a reload
           // would stack a second form on the first.
           this.getChildren().clear();
        	fxmlLoader.load();
        } catch (IOException exception) {
            throw new RuntimeException(exception);
        }
    	// Bindings and listeners are attached after the load because they act on the freshly
    	// injected fields.
    	addBindings();
    	addActionListeners();
	}
    
    private void addActionListeners() {

    	// Each field gets its own listener, fired on every number change, including changes coming
    	// from the model through the two-way binding.
    	txtBetrag.numberProperty().addListener(new NumberFieldChangeListener());
    	txtZins.numberProperty().addListener(new NumberFieldChangeListener());
    	txtTilgung.numberProperty().addListener(new NumberFieldChangeListener());
    	txtRate.numberProperty().addListener(new NumberFieldChangeListener());
	}
    
    /**
     * Switches the edited model without reloading the FXML; the field listeners stay in place.
     */
    public void setModel(DarlehenModel model) {
        // The fields are released from the previous model before they are bound to the new one.
        txtDescription.textProperty().unbindBidirectional(this.model.descriptionProperty());
        txtBetrag.numberProperty().unbindBidirectional(this.model.betragProperty());
        txtZins.numberProperty().unbindBidirectional(this.model.zinsProperty());
        txtTilgung.numberProperty().unbindBidirectional(this.model.tilgungProperty());
        txtRate.numberProperty().unbindBidirectional(this.model.rateProperty());
        txtLaufzeit.numberProperty().unbindBidirectional(this.model.laufzeitProperty());
        calStartDatum.calendarProperty().unbindBidirectional(this.model.datumAuszahlungProperty());
        rbBetrag.selectedProperty().unbindBidirectional(this.model.betragSelectedProperty());
        rbZins.selectedProperty().unbindBidirectional(this.model.zinsSelectedProperty());
        rbTilgung.selectedProperty().unbindBidirectional(this.model.tilgungSelectedProperty());
        rbRate.selectedProperty().unbindBidirectional(this.model.rateSelectedProperty());
        // The new model is stored before addBindings, which reads this field.
        this.model = model;
        
        addBindings();
	}

    private void addBindings() {
    	
    	// When a two-way binding is made, the field takes the model's current value first, so the
    	// form shows the model rather than clearing it.
    	txtDescription.textProperty().bindBidirectional(model.descriptionProperty());
        
        txtBetrag.numberProperty().bindBidirectional(model.betragProperty());
        txtZins.numberProperty().bindBidirectional(model.zinsProperty());
        txtTilgung.numberProperty().bindBidirectional(model.tilgungProperty());
        txtRate.numberProperty().bindBidirectional(model.rateProperty());
        
        txtLaufzeit.numberProperty().bindBidirectional(model.laufzeitProperty());
        calStartDatum.calendarProperty().bindBidirectional(model.datumAuszahlungProperty());
        
        // All four amount fields share one format property, so changing it reformats them
        // together.
        ObjectProperty<NumberFormat> amountFormat = BaufiModel.getInstance().amountFormatProperty();
        
        
        txtBetrag.formatProperty().bind(amountFormat);
        txtRate.formatProperty().bind(amountFormat);
        txtTilgung.formatProperty().bind(amountFormat);
        txtZins.formatProperty().bind(amountFormat);
        
        calStartDatum.localeProperty().bind(BaufiModel.getInstance().localeProperty());
		calStartDatum.dateFormatProperty().bind(BaufiModel.getInstance().dateFormatProperty());
		
		// A selected radio button makes its field read-only; for example, with rbZins selected,
		// txtZins cannot be typed into.
		txtBetrag.disableProperty().bind(rbBetrag.selectedProperty());
		txtTilgung.disableProperty().bind(rbTilgung.selectedProperty());
		txtZins.disableProperty().bind(rbZins.selectedProperty());
		txtRate.disableProperty().bind(rbRate.selectedProperty());
		
		// The choice of radio button is kept in the model, so it survives a reload or a model
		// switch.
		rbBetrag.selectedProperty().bindBidirectional(model.betragSelectedProperty());
		rbZins.selectedProperty().bindBidirectional(model.zinsSelectedProperty());
		rbTilgung.selectedProperty().bindBidirectional(model.tilgungSelectedProperty());
		rbRate.selectedProperty().bindBidirectional(model.rateSelectedProperty());
		
	}

	/**
	 * Once removed, a bundle change no longer rebuilds this form.
	 */
	@Override
	public void runOnClose() {
		// A closed editor no longer follows bundle changes.
		BaufiModel.getInstance().bundleProperty().removeListener(bundleListener);
	}
	
	/**
	 * Inner class, so it reads the outer calculating flag of the editor that created it.
	 */
	private class NumberFieldChangeListener implements ChangeListener<BigDecimal> {
		
		public NumberFieldChangeListener() {
			
		}

		@Override
		public void changed(ObservableValue<? extends BigDecimal> observable, BigDecimal oldValue, BigDecimal newValue) {

    		// Logs every change before the guard is checked.
    		log.debug("Recalculating");
    		
    		// Changes that arrive while calculating is true are ignored.
    		if (calculating)
    			return;

    		
		}
    	
    }

}
