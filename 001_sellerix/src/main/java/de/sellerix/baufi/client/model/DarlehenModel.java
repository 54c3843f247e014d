/*
 * Holds one loan as JavaFX properties for a form and converts it to and from the domain Darlehen.
 * The term fields are kept in months in the domain object and in whole years here. Built from a
 * Darlehen, the model first copies every value and only then registers listeners, so loading
 * neither recalculates nor marks the model dirty. After that, editing Betrag, Zins, Tilgung or
 * Rate recomputes whichever of the four unknown() names through Darlehensrechner, Betrag and
 * Auszahlungskurs keep Auszahlungsbetrag in step, and most input fields set the dirty flag.
 * recalcKennzahlen derives the read-only results from a snapshot and publishes them on the JavaFX
 * application thread.
 */
package de.sellerix.baufi.client.model;

import de.sellerix.baufi.model.Darlehen;
import de.sellerix.baufi.model.DarlehenFactory;
import de.sellerix.baufi.model.Sondertilgung;
import de.sellerix.baufi.model.Teilbereitstellung;
import de.sellerix.baufi.model.Tilgungsplan;
import de.sellerix.baufi.model.VertragsAenderung;
import de.sellerix.baufi.model.Zahlweise;
import de.sellerix.baufi.rechner.Darlehensrechner;
import de.sellerix.baufi.rechner.EffektivzinsRechner;
import de.sellerix.baufi.rechner.Tilgungsrechner;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javafx.application.Platform;
import javafx.beans.InvalidationListener;
import javafx.beans.Observable;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class DarlehenModel {

	private static Log log = LogFactory.getLog(DarlehenModel.class);
	
	/**
	 * Reentrancy guard shared by calculateAndSetAuszahlungsbetrag and
	 * calculateAndSetAuszahlungskurs and used nowhere else; it is a plain field without
	 * synchronization, so those conversions are expected to run on one thread at a time.
	 */
	private Boolean calculating = false;

	private StringProperty description = new SimpleStringProperty();
	public String getDescription() { return description.get(); }
	public void setDescription(String value) { description.set(value); }
	public StringProperty descriptionProperty() { return description;	}

    private ObjectProperty<BigDecimal> betrag = new SimpleObjectProperty<BigDecimal>();
    public BigDecimal getBetrag() { return betrag.get(); }
    public void setBetrag(BigDecimal value) { betrag.set(value); }
    public ObjectProperty<BigDecimal> betragProperty() { return betrag; }

    private ObjectProperty<BigDecimal> zins = new SimpleObjectProperty<BigDecimal>();
    public BigDecimal getZins() { return zins.get(); }
    public void setZins(BigDecimal value) { zins.set(value); }
    public ObjectProperty<BigDecimal> zinsProperty() { return zins; }
    
    private ObjectProperty<BigDecimal> tilgung = new SimpleObjectProperty<BigDecimal>();
    public BigDecimal getTilgung() { return tilgung.get(); }
    public void setTilgung(BigDecimal value) { tilgung.set(value); }
    public ObjectProperty<BigDecimal> tilgungProperty() { return tilgung; }
    
    private ObjectProperty<BigDecimal> rate = new SimpleObjectProperty<BigDecimal>();
    public BigDecimal getRate() { return rate.get(); }
    public void setRate(BigDecimal value) { rate.set(value); }
    public ObjectProperty<BigDecimal> rateProperty() { return rate; }
    
    /**
     * Term in whole years; initFromDarlehen divides the domain months by 12 with integer division
     * and getDarlehen multiplies back, so 125 months loads as 10 and is written back as 120.
     */
    private ObjectProperty<BigDecimal> laufzeit = new SimpleObjectProperty<BigDecimal>();
    public BigDecimal getLaufzeit() { return laufzeit.get(); }
    public void setLaufzeit(BigDecimal value) { laufzeit.set(value); }
    public ObjectProperty<BigDecimal> laufzeitProperty() { return laufzeit; }

    private ObjectProperty<Calendar> datumAuszahlung = new SimpleObjectProperty<Calendar>();
    public Calendar getDatumAuszahlung() { return datumAuszahlung.get(); }
    public void setDatumAuszahlung(Calendar value) { datumAuszahlung.set(value); }
    public ObjectProperty<Calendar> datumAuszahlungProperty() { return datumAuszahlung; }
    
    /**
     * Payout rate in percent of Betrag, e.g. 98.50; once listeners are registered, the two
     * conversion methods keep it consistent with auszahlungsBetrag.
     */
    private ObjectProperty<BigDecimal> auszahlungsKurs = new SimpleObjectProperty<BigDecimal>();
    public BigDecimal getAuszahlungsKurs() { return auszahlungsKurs.get(); }
    public void setAuszahlungsKurs(BigDecimal value) { auszahlungsKurs.set(value); }
    public ObjectProperty<BigDecimal> auszahlungsKursProperty() { return auszahlungsKurs; }

    private ObjectProperty<BigDecimal> auszahlungsBetrag = new SimpleObjectProperty<BigDecimal>();
    public BigDecimal getAuszahlungsBetrag() { return auszahlungsBetrag.get(); }
    public void setAuszahlungsBetrag(BigDecimal value) { auszahlungsBetrag.set(value); }
    public ObjectProperty<BigDecimal> auszahlungsBetragProperty() { return auszahlungsBetrag; }
    
    private ObjectProperty<BigDecimal> kreditKosten = new SimpleObjectProperty<BigDecimal>();
    public BigDecimal getKreditKosten() { return kreditKosten.get(); }
    public void setKreditKosten(BigDecimal value) { kreditKosten.set(value); }
    public ObjectProperty<BigDecimal> kreditKostenProperty() { return kreditKosten; }

    /**
     * Also stored in years, with the same divide-by-12 and times-12 conversion as laufzeit, so
     * leftover months are dropped.
     */
    private ObjectProperty<BigDecimal> laufzeitBisVolltilgung = new SimpleObjectProperty<BigDecimal>();
    public BigDecimal getLaufzeitBisVolltilgung() { return laufzeitBisVolltilgung.get(); }
    public void setLaufzeitBisVolltilgung(BigDecimal value) { laufzeitBisVolltilgung.set(value); }
    public ObjectProperty<BigDecimal> laufzeitBisVolltilgungProperty() { return laufzeitBisVolltilgung; }
    
    /**
     * Unlike the two term fields, this is passed through as a count with no factor of 12.
     */
    private ObjectProperty<BigDecimal> tilgungsfreieJahre = new SimpleObjectProperty<BigDecimal>();
    public BigDecimal getTilgungsfreieJahre() { return tilgungsfreieJahre.get(); }
    public void setTilgungsfreieJahre(BigDecimal value) { tilgungsfreieJahre.set(value); }
    public ObjectProperty<BigDecimal> tilgungsfreieJahreProperty() { return tilgungsfreieJahre; }
	
	/**
	 * The four selection flags only feed unknown(); several may be true at once, and the first in
	 * the order Betrag, Zins, Tilgung, Rate wins.
	 */
	private BooleanProperty betragSelected = new SimpleBooleanProperty();
	public Boolean isBetragSelected() { return betragSelected.get(); }
	public void setBetragSelected(Boolean value) { betragSelected.set(value); }
	public BooleanProperty betragSelectedProperty() { return betragSelected; }
	
	private BooleanProperty zinsSelected = new SimpleBooleanProperty();
	public Boolean isZinsSelected() { return zinsSelected.get(); }
	public void setZinsSelected(Boolean value) { zinsSelected.set(value); }
	public BooleanProperty zinsSelectedProperty() { return zinsSelected; }
	
	private BooleanProperty tilgungSelected = new SimpleBooleanProperty();
	public Boolean isTilgungSelected() { return tilgungSelected.get(); }
	public void setTilgungSelected(Boolean value) { tilgungSelected.set(value); }
	public BooleanProperty tilgungSelectedProperty() { return tilgungSelected; }
	
	private BooleanProperty rateSelected = new SimpleBooleanProperty();
	public Boolean isRateSelected() { return rateSelected.get(); }
	public void setRateSelected(Boolean value) { rateSelected.set(value); }
	public BooleanProperty rateSelectedProperty() { return rateSelected; }

	private SimpleObjectProperty<Zahlweise> zahlweise = new SimpleObjectProperty<Zahlweise>();
	public Zahlweise getZahlweise() { return zahlweise.get(); }
	public void setZahlweise(Zahlweise value) { zahlweise.set(value); }
	public SimpleObjectProperty<Zahlweise> zahlweiseProperty() { return zahlweise; }
    
    /**
     * Sum of the Betrag of every entry in sondertilgungen, rewritten by
     * berechneSondertilgungenGesamtsumme whenever that list changes.
     */
    private ObjectProperty<BigDecimal> sondertilgungGesamtsumme = new SimpleObjectProperty<BigDecimal>();
    public BigDecimal getSondertilgungGesamtsumme() { return sondertilgungGesamtsumme.get(); }
    public void setSondertilgungGesamtsumme(BigDecimal value) { sondertilgungGesamtsumme.set(value); }
    public ObjectProperty<BigDecimal> sondertilgungGesamtsummeProperty() { return sondertilgungGesamtsumme; }
    
	/**
	 * The result fields from here to zinskosten are written by recalcKennzahlen on the JavaFX
	 * application thread and are not copied into the Darlehen that getDarlehen builds.
	 */
	private ObjectProperty<BigDecimal> restschuld = new SimpleObjectProperty<BigDecimal>();
	public BigDecimal getRestschuld() { return restschuld.get(); }
	public void setRestschuld(BigDecimal value) { restschuld.set(value); }
	public ObjectProperty<BigDecimal> restschuldProperty() { return restschuld; }
	
	private ObjectProperty<BigDecimal> restschuldInProzent = new SimpleObjectProperty<BigDecimal>();
	public BigDecimal getRestschuldInProzent() { return restschuldInProzent.get(); }
	public void setRestschuldInProzent(BigDecimal value) { restschuldInProzent.set(value); }
	public ObjectProperty<BigDecimal> restschuldInProzentProperty() { return restschuldInProzent; }
	
	private ObjectProperty<BigDecimal> effektivzins = new SimpleObjectProperty<BigDecimal>();
	public BigDecimal getEffektivzins() { return effektivzins.get(); }
	public void setEffektivzins(BigDecimal value) { effektivzins.set(value); }
	public ObjectProperty<BigDecimal> effektivzinsProperty() { return effektivzins; }
	
	private ObjectProperty<Date> datumVollstaendigeRueckzahlung = new SimpleObjectProperty<Date>();
	public Date getDatumVollstaendigeRueckzahlung() { return datumVollstaendigeRueckzahlung.get(); }
	public void setDatumVollstaendigeRueckzahlung(Date value) { datumVollstaendigeRueckzahlung.set(value); }
	public ObjectProperty<Date> datumVollstaendigeRueckzahlungProperty() { return datumVollstaendigeRueckzahlung; }
	
	private ObjectProperty<Date> datumAnschlussfinanzierung = new SimpleObjectProperty<Date>();
	public Date getDatumAnschlussfinanzierung() { return datumAnschlussfinanzierung.get(); }
	public void setDatumAnschlussfinanzierung(Date value) { datumAnschlussfinanzierung.set(value); }
	public ObjectProperty<Date> datumAnschlussfinanzierungProperty() { return datumAnschlussfinanzierung; }
	
	private ObjectProperty<BigDecimal> gesamttilgung = new SimpleObjectProperty<BigDecimal>();
	public BigDecimal getGesamttilgung() { return gesamttilgung.get(); }
	public void setGesamttilgung(BigDecimal value) { gesamttilgung.set(value); }
	public ObjectProperty<BigDecimal> gesamttilgungProperty() { return gesamttilgung; }
	
	private ObjectProperty<BigDecimal> zinskosten = new SimpleObjectProperty<BigDecimal>();
	public BigDecimal getZinskosten() { return zinskosten.get(); }
	public void setZinskosten(BigDecimal value) { zinskosten.set(value); }
	public ObjectProperty<BigDecimal> zinskostenProperty() { return zinskosten; }

	/**
	 * The wrapper stays private so only recalcKennzahlen can set the plan; callers get the
	 * read-only view from tilgungsplanProperty.
	 */
	private final ReadOnlyObjectWrapper<Tilgungsplan> tilgungsplan = new ReadOnlyObjectWrapper<Tilgungsplan>();
	public Tilgungsplan getTilgungsplan() { return tilgungsplan.get(); }
	public ReadOnlyObjectProperty<Tilgungsplan> tilgungsplanProperty() { return tilgungsplan.getReadOnlyProperty(); }

	private IntegerProperty level = new SimpleIntegerProperty();
	public Integer getLevel() { return level.get(); }
	public void setLevel(Integer value) { level.set(value); }
	public IntegerProperty levelProperty() { return level; }
	
	/**
	 * The constructor creates this list with a listener that keeps sondertilgungGesamtsumme
	 * current; the list has no extractor, so adding, removing or replacing entries updates the
	 * sum, but changing a Betrag inside an existing entry does not.
	 */
	private ObservableList<SondertilgungModel> sondertilgungen;
	public ObservableList<SondertilgungModel> getSondertilgungen() { return sondertilgungen; }
	public void setSondertilgungen(ObservableList<SondertilgungModel> sondertilgungen) { this.sondertilgungen = sondertilgungen; }

	private ObservableList<VertragsAenderungModel> vertragsAenderungen;
	public ObservableList<VertragsAenderungModel> getVertragsAenderungen() { return vertragsAenderungen; }
	public void setVertragsAenderungen(ObservableList<VertragsAenderungModel> vertragsAenderungen) {
		this.vertragsAenderungen = vertragsAenderungen;
	}

	/**
	 * Holds the domain objects directly, not wrapped in models; getDarlehen copies the list but
	 * not its elements.
	 */
	private ObservableList<Teilbereitstellung> teilbereitstellungen = FXCollections.observableArrayList();
	public ObservableList<Teilbereitstellung> getTeilbereitstellungen() { return teilbereitstellungen; }

	/**
	 * When true, BaufiModelChangeListener skips every recalculation, so Betrag, Zins, Tilgung and
	 * Rate all stay as entered.
	 */
	private BooleanProperty kfwDarlehen = new SimpleBooleanProperty();
	public Boolean isKfwDarlehen() { return kfwDarlehen.get(); }
	public void setKfwDarlehen(Boolean value) { kfwDarlehen.set(value); }
	public BooleanProperty kfwDarlehenProperty() { return kfwDarlehen; }

	/**
	 * Inside this class only IsDirtyListener writes it, and only ever to true; clearing it is up
	 * to callers of setDirty.
	 */
	private BooleanProperty dirty = new SimpleBooleanProperty();
	public Boolean isDirty() { return dirty.get(); }
	public void setDirty(Boolean value) { dirty.set(value); }
	public BooleanProperty dirtyProperty() { return dirty; }

	/**
	 * Fluent setter that returns this model so calls can be chained.
	 */
	public DarlehenModel laufzeit(BigDecimal laufzeit) {
		setLaufzeit(laufzeit);
		return this;
	}
	
	/**
	 * Names which of the four linked loan values recalc derives from the other three.
	 */
	public enum Unknown {
		BETRAG,
		ZINS,
		TILGUNG,
		RATE
	}

	/**
	 * Checks the flags in a fixed priority, so with both zinsSelected and rateSelected true the
	 * result is ZINS; with no flag set it falls back to RATE, the same value initFromDarlehen
	 * selects.
	 */
	public Unknown unknown() {
		if (isBetragSelected()) {
			return Unknown.BETRAG;
		}
		
		if (isZinsSelected()) {
			return Unknown.ZINS;
		}
		
		if (isTilgungSelected()) {
			return Unknown.TILGUNG;
		}
		
		if (isRateSelected()) {
			return Unknown.RATE;
		}
		
		return Unknown.RATE;  // default
	}
	
	
	/**
	 * Creates the two model lists and registers only the list listener; no property listeners are
	 * added here, so a model made this way does no recalculation, no Auszahlungsbetrag sync and no
	 * dirty tracking.
	 */
	public DarlehenModel() {
		
		sondertilgungen = FXCollections.observableArrayList();
		// Fires on every structural change, including each add done by initSondertilgungen, so the
		// sum is rebuilt once per loaded entry.
		sondertilgungen.addListener(new InvalidationListener() {
			@Override
			public void invalidated(Observable observable) {
				berechneSondertilgungenGesamtsumme();
			}
		});

		vertragsAenderungen = FXCollections.observableArrayList();
	}
	
	/**
	 * Listeners are added after initFromDarlehen, so the copied-in values trigger no recalc and
	 * dirty stays false; swapping the two calls would run recalc and set dirty during loading.
	 */
	public DarlehenModel(Darlehen darlehen) {
		this();
		initFromDarlehen(darlehen);
		addChangeListeners();
	}

	/**
	 * Copies every field from the domain object; the collections are appended to, not cleared, so
	 * calling it again on the same model adds the entries a second time.
	 */
	public void initFromDarlehen(Darlehen darlehen) {
		
		setDescription(darlehen.getDescription());
		setBetrag(darlehen.getBetrag());
		// Integer division drops leftover months: 126 months becomes 10 years.
		setLaufzeit(new BigDecimal(darlehen.getLaufzeit().intValue() / 12));
		setRate(darlehen.getRate());
		Calendar cal = new GregorianCalendar();
		cal.setTime(darlehen.getDatumAuszahlung());
		setDatumAuszahlung(cal);
		setTilgung(darlehen.getTilgung());
		setZins(darlehen.getZins());
		// Makes Rate the unknown for a loaded loan, since in a fresh model the other flags are
		// still false.
		setRateSelected(Boolean.TRUE);
		initSondertilgungen(darlehen.getSondertilgungen());
		setAuszahlungsKurs(darlehen.getAuszahlungsKurs());  // before setAuszahlungsbetrag();
		// Reads getAuszahlungsKurs, which is why the Kurs has to be set first; with a null Kurs
		// the multiply inside calculateAndSetAuszahlungsbetrag throws NullPointerException.
		calculateAndSetAuszahlungsbetrag(getAuszahlungsKurs(), getBetrag());
		setKreditKosten(darlehen.getKreditKosten());
		setLaufzeitBisVolltilgung(new BigDecimal(darlehen.getLaufzeitBisVolltilgung().intValue() / 12));
		setTilgungsfreieJahre(new BigDecimal(darlehen.getTilgungsfreieJahre().intValue()));
		// Zahlweise lives on the Darlehen's Vertrag, not on the Darlehen itself.
		setZahlweise(darlehen.getVertrag().getZahlweise());
		setKfwDarlehen(darlehen.isKfwDarlehen());
		setLevel(darlehen.getLevel());
		initVertragsAenderungen(darlehen.getVertragsAenderungen());
		if (darlehen.getTeilbereitstellungen() != null) {
			teilbereitstellungen.addAll(darlehen.getTeilbereitstellungen());
		}
	}

	/**
	 * Wraps each domain change in its own model and treats a null list as empty.
	 */
	private void initVertragsAenderungen(List<VertragsAenderung> vertragsAenderungen) {
		if (vertragsAenderungen != null) {
			for (VertragsAenderung vertragsAenderung : vertragsAenderungen) {
				this.vertragsAenderungen.add(new VertragsAenderungModel(vertragsAenderung));
			}
		}
	}

	/**
	 * Betrag, Zins, Tilgung and Rate each get a recalc listener and a dirty listener, and Betrag
	 * gets a third for the payout amount; description, kreditKosten, kfwDarlehen, level and the
	 * lists get none here, so editing them leaves dirty unchanged.
	 */
	private void addChangeListeners() {
		betragProperty().addListener(new BaufiModelChangeListener<BigDecimal>());
		zinsProperty().addListener(new BaufiModelChangeListener<BigDecimal>());
		tilgungProperty().addListener(new BaufiModelChangeListener<BigDecimal>());
		rateProperty().addListener(new BaufiModelChangeListener<BigDecimal>());
		
		// A new Kurs recomputes the amount against the current Betrag, e.g. Kurs 98.50 on 200000
		// gives 197000.00.
		auszahlungsKursProperty().addListener(new ChangeListener<BigDecimal>() {
			
			@Override
			public void changed(ObservableValue<? extends BigDecimal> observableValue, BigDecimal oldValue, BigDecimal newValue) {
				calculateAndSetAuszahlungsbetrag(newValue, getBetrag());
			}
		});
		
		betragProperty().addListener(new ChangeListener<BigDecimal>() {
			
			@Override
			public void changed(ObservableValue<? extends BigDecimal> observableValue, BigDecimal oldValue, BigDecimal newValue) {
				calculateAndSetAuszahlungsbetrag(getAuszahlungsKurs(), newValue);
			}
		});
		
		// Edits to the amount run the other way and rewrite the Kurs, so whichever of the two
		// changed last wins while Betrag stays fixed.
		auszahlungsBetragProperty().addListener(new ChangeListener<BigDecimal>() {

			@Override
			public void changed(ObservableValue<? extends BigDecimal> observableValue, BigDecimal oldValue, BigDecimal newValue) {
				calculateAndSetAuszahlungskurs(newValue, getBetrag());
			}
		});

		// A field set to null never counts as dirty, because IsDirtyListener ignores null values.
		betragProperty().addListener(new IsDirtyListener<BigDecimal>());
		zinsProperty().addListener(new IsDirtyListener<BigDecimal>());
		tilgungProperty().addListener(new IsDirtyListener<BigDecimal>());
		rateProperty().addListener(new IsDirtyListener<BigDecimal>());
		laufzeitProperty().addListener(new IsDirtyListener<BigDecimal>());
		laufzeitBisVolltilgungProperty().addListener(new IsDirtyListener<BigDecimal>());
		tilgungsfreieJahreProperty().addListener(new IsDirtyListener<BigDecimal>());
		auszahlungsBetragProperty().addListener(new IsDirtyListener<BigDecimal>());
		auszahlungsKursProperty().addListener(new IsDirtyListener<BigDecimal>());

		datumAuszahlungProperty().addListener(new IsDirtyListener<Calendar>());
		zahlweiseProperty().addListener(new IsDirtyListener<Zahlweise>());


	}

	/**
	 * Starts at zero, so an empty list gives 0; an entry whose Betrag is null makes add throw
	 * NullPointerException.
	 */
	public void berechneSondertilgungenGesamtsumme() {
		log.debug("Sondertilgungen changed");
		BigDecimal summe = BigDecimal.ZERO;
		for (SondertilgungModel sondertilgungModel : sondertilgungen) {
			summe = summe.add(sondertilgungModel.getBetrag());
		}
		setSondertilgungGesamtsumme(summe);
		log.info("Neue Gesamtsumme der Sondertilgungen: " + summe);
	}
	
	
	/**
	 * Builds a fresh domain object from the factory default and overwrites its fields, so anything
	 * not copied here keeps its factory value. Requires non-null datumAuszahlung, laufzeit,
	 * laufzeitBisVolltilgung and tilgungsfreieJahre, since each one is dereferenced.
	 */
	public Darlehen getDarlehen() {
		Darlehen darlehen = DarlehenFactory.getDefaultDarlehen();
		darlehen.setDescription(getDescription());
		darlehen.setBetrag(betrag.get());
		darlehen.setDatumAuszahlung(datumAuszahlung.get().getTime());
		// Converts years back to months; a fractional value such as 10.5 is truncated by intValue
		// to 10 and becomes 120.
		darlehen.setLaufzeit(laufzeit.get().intValue() * 12);
		darlehen.setRate(rate.get());
		darlehen.setTilgung(tilgung.get());
		darlehen.setZins(zins.get());
		darlehen.setLevel(getLevel());
		darlehen.setAuszahlungsKurs(getAuszahlungsKurs());
		darlehen.setKreditKosten(getKreditKosten());
		darlehen.setLaufzeitBisVolltilgung(getLaufzeitBisVolltilgung().intValue() * 12);
		darlehen.setTilgungsfreieJahre(getTilgungsfreieJahre().intValue());
		darlehen.getVertrag().setZahlweise(getZahlweise());
		darlehen.setKfwDarlehen(isKfwDarlehen());
		
		// Each model yields its domain Sondertilgung through extractSondertilgung, keeping list
		// order.
		List<Sondertilgung> tilgungen = new ArrayList<Sondertilgung>();
		for (SondertilgungModel sondertilgungModel : sondertilgungen) {
			tilgungen.add(sondertilgungModel.extractSondertilgung());
		}
		darlehen.setSondertilgungen(tilgungen);
		// Copying into a new ArrayList keeps later edits to the model list out of the Darlehen;
		// the Teilbereitstellung objects themselves are shared.
		darlehen.setTeilbereitstellungen(new ArrayList<Teilbereitstellung>(teilbereitstellungen));

		for (VertragsAenderungModel aenderung : vertragsAenderungen) {
			darlehen.addVertragsAenderung(aenderung.extractVertragsAenderung());
		}

		return darlehen;
	}

	/**
	 * Goes through the listener-adding constructor, so the default model recalculates and tracks
	 * dirty like a loaded one.
	 */
	public static DarlehenModel getDefaultModel() {
		Darlehen darlehen = DarlehenFactory.getDefaultDarlehen();
		return new DarlehenModel(darlehen);
	}
	
	/**
	 * A null list throws NullPointerException here, so the Darlehen must supply at least an empty
	 * list.
	 */
	private void initSondertilgungen(List<Sondertilgung> tilgungen) {
		for (Sondertilgung sondertilgung : tilgungen) {
			sondertilgungen.add(new SondertilgungModel(sondertilgung));
		}
	}
	
	
	/**
	 * Concatenates the property objects themselves rather than their values, followed by the
	 * current unknown.
	 */
	@Override
	public String toString() {
		return betrag + ", " +
			zins + ", " +
			tilgung + ", " +
			rate + ", " +
			unknown();
	}
	
	/**
	 * Takes a snapshot with getDarlehen on the calling thread and builds both calculators from it.
	 * It then posts two runnables, which Platform.runLater runs in posting order on the JavaFX
	 * application thread, where bound properties may be changed. Edits made after the call don't
	 * reach these results because the snapshot is fixed. Platform.runLater requires a started
	 * JavaFX toolkit.
	 */
	public void recalcKennzahlen() {

		final Darlehen darlehen = getDarlehen();
		final Tilgungsrechner tilgungsrechner = new Tilgungsrechner(darlehen);

		Platform.runLater(new Runnable() {
			
			@Override
			public void run() {
				// The calculator getters are called inside the runnable, so whatever work they do
				// runs on the application thread; the restschuld getter is called three times in
				// this block.
				log.debug("restschuld=" + tilgungsrechner.getRestschuldNachAblaufDerZinsbindung());
				log.debug("restschuldInProzent=" + tilgungsrechner.getProzentualeRestschuldNachAblaufDerZinsbindung());
				log.debug("datumDerVollstaendigenRueckzahlung=" + tilgungsrechner.getDatumDerVollstaendigenRueckzahlung());
				log.debug("zinskostenBisLaufzeitEnde=" + tilgungsrechner.getZinskostenBisLaufzeitEnde());
				log.debug("datumLetzteRate=" + tilgungsrechner.getDatumLetzteRate());
				log.debug("tilgungsplanBisAblaufZinsbindung=" + tilgungsrechner.getTilgungsplanBisAblaufZinsbindung());
				
				setRestschuld(tilgungsrechner.getRestschuldNachAblaufDerZinsbindung());
				log.debug("1");
				setRestschuldInProzent(tilgungsrechner.getProzentualeRestschuldNachAblaufDerZinsbindung());
				log.debug("2");
				setDatumVollstaendigeRueckzahlung(tilgungsrechner.getDatumDerVollstaendigenRueckzahlung());
				log.debug("3");
				// Repaid principal is Betrag minus Restschuld, e.g. 200000 - 150000 = 50000; it
				// uses the snapshot's Betrag, not the current property.
				setGesamttilgung(darlehen.getBetrag().subtract(tilgungsrechner.getRestschuldNachAblaufDerZinsbindung()));
				log.debug("4");
				setZinskosten(tilgungsrechner.getZinskostenBisLaufzeitEnde());
				log.debug("5");
				setDatumAnschlussfinanzierung(tilgungsrechner.getDatumLetzteRate());
				log.debug("6");
				tilgungsplan.set(tilgungsrechner.getTilgungsplanBisAblaufZinsbindung());
				log.debug("7");
				
			}
		});
		
		// Created on the calling thread after the first runnable was posted; its result arrives in
		// a second, separate runnable.
		final EffektivzinsRechner effektivzinsRechner = new EffektivzinsRechner(darlehen);
		Platform.runLater(new Runnable() {
			
			@Override
			public void run() {
				log.debug("getEffektivZins=" + effektivzinsRechner.getEffektivZins());
				setEffektivzins(effektivzinsRechner.getEffektivZins());
			}
		});

	}
	
	/**
	 * Builds a Darlehen that still carries the old value of the unknown field and lets
	 * Darlehensrechner derive that one value from the others. Writing the result fires that
	 * property's own BaufiModelChangeListener, which runs recalc again; the chain stops once a
	 * pass produces a value equal to the stored one.
	 */
	private void recalc() {
		Darlehen darlehen = getDarlehen();
		log.debug("Berechung von " + unknown() + " in " + darlehen);
		Darlehensrechner calculator = new Darlehensrechner(darlehen);

		switch (unknown()) {
		case BETRAG:
			setBetrag(calculator.calculateBetrag());
			break;
		case ZINS:
			setZins(calculator.calculateZins());
			break;
		case TILGUNG:
			setTilgung(calculator.calculateTilgung());
			break;
		case RATE:
			setRate(calculator.calculateRate());
			break;
		// Every Unknown constant has a case above, so this branch throws only if a constant is
		// added without a matching case.
		default:
			throw new AssertionError();
		}
	}
	
	/**
	 * Triggers recalc when one of the four linked values is edited, with three gates: nothing for
	 * a KfW loan, nothing when the field was cleared to null, and nothing when equals reports no
	 * change. BigDecimal.equals compares scale, so replacing 2.0 with 2.00 still counts as a
	 * change and recalculates.
	 */
	private class BaufiModelChangeListener<T> implements ChangeListener<T> {

		@Override
		public void changed(ObservableValue<? extends T> observable, T oldValue, T newValue) {
			log.debug("BaufiModelChangeListener");
			if (isKfwDarlehen()) {return;}
			if (newValue != null) {
				if (!newValue.equals(oldValue)) {
					recalc();
				}

			}
		}
		
	}
	
	/**
	 * Marks the model dirty on any real change to a non-null value; clearing a field or setting an
	 * equal value leaves the flag alone. The same scale rule applies, so 1.0 to 1.00 marks dirty.
	 */
	private class IsDirtyListener<T> implements ChangeListener<T> {

		@Override
		public void changed(ObservableValue<? extends T> observable, T oldValue, T newValue) {
			if (newValue != null) {
				if (!newValue.equals(oldValue)) {
					setDirty(true);
					log.debug("dirty=" + isDirty());
				}
			}
		}
		
	}
	
	private void calculateAndSetAuszahlungsbetrag(BigDecimal auszahlungsKurs, BigDecimal betrag) {
		// Both conversions share this flag. setAuszahlungsBetrag below fires the auszahlungsBetrag
		// listener, which calls calculateAndSetAuszahlungskurs. That call returns here at once, so
		// the two values don't recompute each other in a loop. The flag is reset also when the body
		// throws.
		if (calculating) {return;}
		calculating = true;
		try {
			log.debug("betrag=" + betrag);
			log.debug("auszahlungsKurs=" + auszahlungsKurs);
			// The quotient keeps the scale of the product: 200000 × 98.50 is 19700000.00, and
			// dividing by 100 with HALF_UP gives 197000.00. A null Betrag or Kurs throws
			// NullPointerException, and the amount keeps its old value.
			BigDecimal auszahlungsBetrag = betrag.multiply(auszahlungsKurs).divide(new BigDecimal("100"), RoundingMode.HALF_UP);
			log.debug("auszahlungsbetrag=" + auszahlungsBetrag);
			setAuszahlungsBetrag(auszahlungsBetrag);
		} finally {
			calculating = false;
		}

	}
	
	/**
	 * Derives the Kurs from amount and Betrag, e.g. 197000.00 on 200000 gives 98.50. Setting the
	 * Kurs fires its listener, which calls calculateAndSetAuszahlungsbetrag; that call returns at
	 * once because the flag is still set, so the amount just entered is not rewritten.
	 */
	private void calculateAndSetAuszahlungskurs(BigDecimal auszahlungsBetrag, BigDecimal betrag) {
		if (calculating) {return;}
		calculating = true;
		try {
			log.debug("auszahlungsBetrag=" + auszahlungsBetrag);
			log.debug("betrag=" + betrag);
			// Multiplies before dividing and rounds to two decimals like the amount format, so 98500.00
			// and 98500 (scale 0) both give 98.50. A zero betrag throws ArithmeticException.
			BigDecimal auszahlungsKurs = auszahlungsBetrag.multiply(new BigDecimal("100")).divide(betrag, 2, RoundingMode.HALF_UP);
			log.debug("set=" + auszahlungsKurs);
			setAuszahlungsKurs(auszahlungsKurs);
		} finally {
			calculating = false;
		}

	}

}
