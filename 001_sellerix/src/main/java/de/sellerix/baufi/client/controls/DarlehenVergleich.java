/*
 * A JavaFX grid pane that compares two loans, "lang" and "kurz", sharing one amount and rate, and
 * shows a follow-up loan ("anschluss") and comparison figures computed by DarlehenVergleichModel.
 * The constructor loads the FXML layout into the pane and then fixes the order of work: bind
 * display formats, bind the fields to the model's loans, register change listeners, then compute
 * once. Editable fields are bound both ways to the model, and derived values are bound one way
 * into labels. Each input listener calls berechneAnschluss, which asks the model to recompute and
 * copies the four comparison results into their labels.
 */
package de.sellerix.baufi.client.controls;

import de.sellerix.baufi.client.model.BaufiModel;
import de.sellerix.baufi.client.model.DarlehenVergleichModel;

import java.io.IOException;
import java.math.BigDecimal;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.control.RadioButton;
import javafx.scene.layout.GridPane;

import jfxtras.labs.scene.control.BigDecimalField;
import jfxtras.labs.scene.control.BigDecimalLabel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DarlehenVergleich extends GridPane {

	@FXML
	BigDecimalField betrag;

	@FXML
	BigDecimalField rate;

	@FXML
	BigDecimalField laufzeitLang;

	@FXML
	BigDecimalField laufzeitKurz;

	@FXML
	BigDecimalField zinsLang;

	@FXML
	BigDecimalField zinsKurz;

	@FXML
	BigDecimalField tilgungLang;

	@FXML
	BigDecimalLabel tilgungKurz;

	@FXML
	BigDecimalLabel betragAnschluss;

	@FXML
	BigDecimalLabel rateAnschluss;

	@FXML
	BigDecimalLabel laufzeitAnschluss;

	@FXML
	BigDecimalLabel zinsAnschluss;

	@FXML
	BigDecimalLabel tilgungAnschluss;

	@FXML
	BigDecimalLabel restschuldLang;

	@FXML
	BigDecimalLabel restschuldAnschluss;

	@FXML
	BigDecimalLabel zinsKostenLang;

	@FXML
	BigDecimalLabel zinsKostenAnschluss;

	@FXML
	RadioButton rbRate;

	@FXML
	RadioButton rbTilgung;

	
	/**
	 * Holds the three loans returned by getLang, getKurz and getAnschluss, and the comparison data
	 * from getVergleich that feeds the result labels.
	 */
	private final DarlehenVergleichModel model;
	
	private static Log log = LogFactory.getLog(DarlehenVergleich.class);

	public DarlehenVergleich() {
		// Delegates to the main constructor with the model from getDefaultModel.
		this(DarlehenVergleichModel.getDefaultModel());
	}

	public DarlehenVergleich(final DarlehenVergleichModel model) {
		this.model = model;
		// The FXML is resolved next to this class, with this pane as both root and controller, so
		// the @FXML fields are only non-null once load returns; the bundle resolves the layout's
		// localized texts.
		final FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("DarlehenVergleich.fxml"));
		fxmlLoader.setController(this);
		fxmlLoader.setRoot(this);
		fxmlLoader.setResources(BaufiModel.getInstance().getBundle());
		try {
			fxmlLoader.load();
		} catch (final IOException exception) {
			// A missing or broken layout is rethrown unchecked, so the control cannot be created
			// half-initialised.
			throw new RuntimeException(exception);
		}

		// The order matters: bindings need the injected fields, and registering the listeners
		// after bindModel keeps the initial value copying from triggering recomputes, so the
		// explicit berechneAnschluss call fills the result labels once.
		bindFormats();
		bindModel();
		initActionListeners();
		berechneAnschluss();
	}

	private void initActionListeners() {

		this.betrag.numberProperty().addListener((final ObservableValue<? extends BigDecimal> obsValue, final BigDecimal oldValue,
				final BigDecimal newValue) -> {
			// BigDecimal.equals also compares scale, so 2.0 to 2.00 counts as a change and
			// triggers a recompute.
			if (!oldValue.equals(newValue)) {
				log.debug("betrag changed");
				berechneAnschluss();
			}
		});

		this.rate.numberProperty().addListener((final ObservableValue<? extends BigDecimal> obsValue, final BigDecimal oldValue,
				final BigDecimal newValue) -> {
			// While rbRate is selected this field is disabled, and changes reaching it from the
			// model are not treated as user input.
			if (!this.rate.isDisabled() && !oldValue.equals(newValue)) {
				log.debug("rate changed");
				berechneAnschluss();
			}
		});

		this.laufzeitLang.numberProperty().addListener((final ObservableValue<? extends BigDecimal> obsValue, final BigDecimal oldValue,
				final BigDecimal newValue) -> {
			if (!oldValue.equals(newValue)) {
				log.debug("laufzeitLang changed");
				berechneAnschluss();
			}
		});
		this.laufzeitKurz.numberProperty().addListener((final ObservableValue<? extends BigDecimal> obsValue, final BigDecimal oldValue,
				final BigDecimal newValue) -> {
			if (!oldValue.equals(newValue)) {
				log.debug("laufzeitKurz changed");
				berechneAnschluss();
			}
		});

		// Tilgung kurz = Tilgung lang + (Zins lang - Zins kurz)
		this.tilgungLang.numberProperty().addListener((final ObservableValue<? extends BigDecimal> obsValue, final BigDecimal oldValue,
				final BigDecimal newValue) -> {
			if (!this.tilgungLang.isDisabled() && !oldValue.equals(newValue)) {
				log.debug("tilgungLang changed");
				// Keeps the sum of interest and repayment equal for both loans; for example, lang
				// tilgung 2, lang zins 3 and kurz zins 2.5 give kurz tilgung 2 + (3 − 2.5) = 2.5,
				// so both sums are 5.
				this.model.getKurz().setTilgung(this.model.getLang().getTilgung().add(this.model.getLang().getZins().subtract(this.model.getKurz().getZins())));
				berechneAnschluss();
			}
		});
		this.zinsLang.numberProperty().addListener((final ObservableValue<? extends BigDecimal> obsValue, final BigDecimal oldValue,
				final BigDecimal newValue) -> {
			if (!oldValue.equals(newValue)) {
				log.debug("zinsLang changed");
				this.model.getKurz().setTilgung(this.model.getLang().getTilgung().add(this.model.getLang().getZins().subtract(this.model.getKurz().getZins())));
				berechneAnschluss();
			}
		});

		this.zinsKurz.numberProperty().addListener((final ObservableValue<? extends BigDecimal> obsValue, final BigDecimal oldValue,
				final BigDecimal newValue) -> {
			if (!oldValue.equals(newValue)) {
				log.debug("zinsKurz changed");
				this.model.getKurz().setTilgung(this.model.getLang().getTilgung().add(this.model.getLang().getZins().subtract(this.model.getKurz().getZins())));
				berechneAnschluss();
			}
		});
	}

	private void dumpDarlehen() {
		log.debug("lang=" + this.model.getLang().getDarlehen());
		log.debug("kurz=" + this.model.getKurz().getDarlehen());
		log.debug("anschluss=" + this.model.getAnschluss().getDarlehen());
	}

	/**
	 * Every numeric field and label uses the application-wide amount format, so a format change
	 * there reformats this whole control.
	 */
	private void bindFormats() {
		this.betrag.formatProperty().bind(BaufiModel.getInstance().amountFormatProperty());
		this.rate.formatProperty().bind(BaufiModel.getInstance().amountFormatProperty());
		this.zinsLang.formatProperty().bind(BaufiModel.getInstance().amountFormatProperty());
		this.zinsKurz.formatProperty().bind(BaufiModel.getInstance().amountFormatProperty());
		this.tilgungLang.formatProperty().bind(BaufiModel.getInstance().amountFormatProperty());
		this.tilgungKurz.formatProperty().bind(BaufiModel.getInstance().amountFormatProperty());
		this.betragAnschluss.formatProperty().bind(BaufiModel.getInstance().amountFormatProperty());
		this.rateAnschluss.formatProperty().bind(BaufiModel.getInstance().amountFormatProperty());
		this.zinsAnschluss.formatProperty().bind(BaufiModel.getInstance().amountFormatProperty());
		this.tilgungAnschluss.formatProperty().bind(BaufiModel.getInstance().amountFormatProperty());
		this.restschuldLang.formatProperty().bind(BaufiModel.getInstance().amountFormatProperty());
		this.restschuldAnschluss.formatProperty().bind(BaufiModel.getInstance().amountFormatProperty());
		this.zinsKostenLang.formatProperty().bind(BaufiModel.getInstance().amountFormatProperty());
		this.zinsKostenAnschluss.formatProperty().bind(BaufiModel.getInstance().amountFormatProperty());
	}

	private void bindModel() {

		this.betrag.numberProperty().bindBidirectional(this.model.getLang().betragProperty());
		this.rate.numberProperty().bindBidirectional(this.model.getLang().rateProperty());
		this.betrag.numberProperty().bindBidirectional(this.model.getKurz().betragProperty());
		this.rate.numberProperty().bindBidirectional(this.model.getKurz().rateProperty());
		this.zinsLang.numberProperty().bindBidirectional(this.model.getLang().zinsProperty());
		this.zinsKurz.numberProperty().bindBidirectional(this.model.getKurz().zinsProperty());
		this.tilgungLang.numberProperty().bindBidirectional(this.model.getLang().tilgungProperty());
		// The short loan's repayment is a read-only label because the listeners derive it from the
		// other fields.
		this.tilgungKurz.numberProperty().bind(this.model.getKurz().tilgungProperty());

		// The follow-up loan is display-only; its values come from the model's computation.
		this.betragAnschluss.numberProperty().bind(this.model.getAnschluss().betragProperty());
		this.rateAnschluss.numberProperty().bind(this.model.getAnschluss().rateProperty());
		this.zinsAnschluss.numberProperty().bind(this.model.getAnschluss().zinsProperty());
		this.tilgungAnschluss.numberProperty().bind(this.model.getAnschluss().tilgungProperty());

		this.laufzeitKurz.numberProperty().bindBidirectional(this.model.getKurz().laufzeitProperty());
		this.laufzeitLang.numberProperty().bindBidirectional(this.model.getLang().laufzeitProperty());
		this.laufzeitAnschluss.numberProperty().bind(this.model.getAnschluss().laufzeitProperty());

		// The cross bounds keep the short term no longer than the long term, and below keep the
		// short rate no higher than the long rate.
		this.laufzeitLang.minValueProperty().bind(this.laufzeitKurz.numberProperty());
		this.laufzeitKurz.maxValueProperty().bind(this.laufzeitLang.numberProperty());

		this.zinsLang.minValueProperty().bind(this.zinsKurz.numberProperty());
		this.zinsKurz.maxValueProperty().bind(this.zinsLang.numberProperty());

		// The selected radio button decides which of rate and repayment is disabled and tells both
		// loans which of the two is selected.
		this.rate.disableProperty().bind(this.rbRate.selectedProperty());
		this.tilgungLang.disableProperty().bind(this.rbTilgung.selectedProperty());
		this.model.getLang().rateSelectedProperty().bind(this.rbRate.selectedProperty());
		this.model.getKurz().rateSelectedProperty().bind(this.rbRate.selectedProperty());
		this.model.getLang().tilgungSelectedProperty().bind(this.rbTilgung.selectedProperty());
		this.model.getKurz().tilgungSelectedProperty().bind(this.rbTilgung.selectedProperty());
		// Repayment mode is the default, which disables tilgungLang; this runs before any listener
		// exists.
		this.rbTilgung.setSelected(true);
	}

	private void berechneAnschluss() {
		log.info("Berechne Anschlussdarlehen neu");

		// The comparison figures are not bound properties, so they have to be copied into their
		// labels after every recompute.
		this.model.berechneAnschluss();
		this.restschuldLang.setNumber(this.model.getVergleich().getRestschuldLang());
		this.restschuldAnschluss.setNumber(this.model.getVergleich().getRestschuldAnschluss());
		this.zinsKostenLang.setNumber(this.model.getVergleich().getZinsKostenLang());
		this.zinsKostenAnschluss.setNumber(this.model.getVergleich().getZinsKostenAnschluss());
	}

}
