/*
 * Shows one loan's amount, interest, repayment, rate, term and payout date as read-only labels in
 * a pane loaded from DarlehenDaten.fxml, with this object as both root and controller. The
 * constructor loads the FXML first so the labels are injected, then binds their number formats to
 * the shared amount format and their values to the given DarlehenModel. Later changes to the model
 * or the format then show up without further calls.
 */
package de.sellerix.baufi.client.controls;

import de.sellerix.baufi.client.model.BaufiModel;
import de.sellerix.baufi.client.model.DarlehenModel;

import java.io.IOException;

import javafx.beans.binding.Bindings;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;

import jfxtras.labs.scene.control.BigDecimalLabel;

/**
 * javaFX UI Control arbeitet auf DarlehensModel
 *
 */
public class DarlehenDaten extends AnchorPane {
	
	@FXML
	private BigDecimalLabel betrag;
	@FXML
	private Label laufzeit;
	@FXML
	private BigDecimalLabel rate;
	@FXML
	private Label startDatum;
	@FXML
	private BigDecimalLabel tilgung;
	@FXML
	private BigDecimalLabel zins;
	private DarlehenModel model;

	public DarlehenDaten() {
		// With no model given, the pane shows DarlehenModel.getDefaultModel().
		this(DarlehenModel.getDefaultModel());
	}
	
    /**
     * Creates a new instance of FXML custom control. 
     */
    public DarlehenDaten(DarlehenModel darlehen) {
       
        // Load FXML.
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("DarlehenDaten.fxml"));
        fxmlLoader.setController(this);
        fxmlLoader.setRoot(this);
        fxmlLoader.setResources(BaufiModel.getInstance().getBundle());
        
        try {
            // The labels are null until this load injects them, so initLabels and bindModel must
            // run after it.
            fxmlLoader.load();
        } catch (IOException exception) {
            // A missing or broken FXML makes construction fail with an unchecked exception.
            throw new RuntimeException(exception);
        }
        
        model = darlehen;
        initLabels();
        bindModel();
    }
    
    private void initLabels() {
    	betrag.formatProperty()
		.bind( BaufiModel.getInstance().amountFormatProperty());
		zins.formatProperty()
		.bind(BaufiModel.getInstance().amountFormatProperty());
		tilgung.formatProperty()
		.bind(BaufiModel.getInstance().amountFormatProperty());
		
		rate.formatProperty()
		.bind(BaufiModel.getInstance().amountFormatProperty());
	}
    
    private void bindModel() {
		betrag.numberProperty().bind(model.betragProperty());
		zins.numberProperty().bind(model.zinsProperty());
		tilgung.numberProperty().bind(model.tilgungProperty());
		rate.numberProperty().bind(model.rateProperty());
		
		// Bindings.convert shows the term as its plain string form.
		laufzeit.textProperty().bind( Bindings.convert(model.laufzeitProperty()));
		// The date pattern is read once here, so a later pattern change does not reformat this
		// label, while a new payout date does.
		startDatum.textProperty().bind(Bindings.format(BaufiModel.getInstance().getDateString(), 
				 model.datumAuszahlungProperty()));
	}

}
