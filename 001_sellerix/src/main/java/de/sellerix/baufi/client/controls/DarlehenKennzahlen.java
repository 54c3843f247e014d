/*
 * Shows a loan's remaining debt, effective interest, total repayment, interest cost,
 * full-repayment date and follow-up financing date as labels loaded from DarlehenKennzahlen.fxml.
 * The FXML is loaded first so the labels exist, then their formats are bound to the shared amount
 * format and their values to the DarlehenModel.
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

public class DarlehenKennzahlen extends AnchorPane {

	@FXML
	private Label datumAnschlussfinanzierung;
	@FXML
	private BigDecimalLabel effektivZins;

	@FXML
	private BigDecimalLabel gesamttilgung;
	@FXML
	private Label lblDatumVolltilgung;
	@FXML
	private BigDecimalLabel restschuld;
	@FXML
	private BigDecimalLabel zinskosten;
	private DarlehenModel model;

	public DarlehenKennzahlen() {
		this(DarlehenModel.getDefaultModel());
	}

	/**
	 * Creates a new instance of FXML custom control.
	 */
	public DarlehenKennzahlen(DarlehenModel darlehen) {

		// Load FXML.
		FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("DarlehenKennzahlen.fxml"));
		fxmlLoader.setController(this);
		fxmlLoader.setRoot(this);
		fxmlLoader.setResources(BaufiModel.getInstance().getBundle());

		try {
			fxmlLoader.load();
		} catch (IOException exception) {
			throw new RuntimeException(exception);
		}

		// The model is set after the load and before bindModel, which reads it.
		model = darlehen;
		initLabels();

		bindModel();
	}
	

	private void bindModel() {

		restschuld.numberProperty().bind(model.restschuldProperty());
		effektivZins.numberProperty().bind(model.effektivzinsProperty());
		gesamttilgung.numberProperty().bind(model.gesamttilgungProperty());
		zinskosten.numberProperty().bind(model.zinskostenProperty());

		// The date pattern is read once by get(), so a later pattern change does not reformat
		// these labels, while new dates from the model do.
		lblDatumVolltilgung.textProperty().bind(Bindings.format(BaufiModel.getInstance().dateStringProperty().get(), model.datumVollstaendigeRueckzahlungProperty()));
		datumAnschlussfinanzierung.textProperty().bind(Bindings.format(BaufiModel.getInstance().dateStringProperty().get(), model.datumAnschlussfinanzierungProperty()));

	}

	private void initLabels() {

		// All four amount labels share one format property, so changing it reformats them
		// together.
		effektivZins.formatProperty().bind(BaufiModel.getInstance().amountFormatProperty());

		gesamttilgung.formatProperty().bind(BaufiModel.getInstance().amountFormatProperty());

		restschuld.formatProperty().bind(BaufiModel.getInstance().amountFormatProperty());
		zinskosten.formatProperty().bind(BaufiModel.getInstance().amountFormatProperty());

	}

}
