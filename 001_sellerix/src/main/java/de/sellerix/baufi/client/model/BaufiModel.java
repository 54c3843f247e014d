/*
 * Holds application-wide state as JavaFX properties: number and date formats, locale, language,
 * resource bundle, license data, report header and footer settings and the current financing.
 * Setup runs in stages. getInstance creates the instance and reads name, version and release date
 * from baufi.properties, initLocaleSpecificStuff picks the language, builds the locale-dependent
 * values and wires the listeners, and initLicenseInformation classifies the stored serial. The
 * listeners chain changes: a new language sets the locale, which reloads the bundle and the
 * formats. Print flags are always written back to PreferencesManager, while footer text and header
 * icon path are written back only under a BUSINESS license.
 */
package de.sellerix.baufi.client.model;

import de.sellerix.baufi.license.LicenseManager;
import de.sellerix.baufi.license.LicenseType;
import de.sellerix.baufi.reporting.dynamicreports.ReportConfiguration;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;

import javafx.beans.InvalidationListener;
import javafx.beans.Observable;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.ReadOnlyStringProperty;
import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.embed.swing.SwingFXUtils;
import javafx.scene.image.Image;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This is a singleton. Most properties are null until initLocaleSpecificStuff runs, and the license
 * fields stay empty until initLicenseInformation runs.
 */
public final class BaufiModel {

    private static Log log = LogFactory.getLog(BaufiModel.class);

    /**
     * Grouped format with exactly two fraction digits, rebuilt on every locale change.
     */
    private ObjectProperty<NumberFormat> amountFormat;

    /**
     * Same grouping as amountFormat but with no fraction digits; outside this class it is exposed
     * only read-only.
     */
    private ReadOnlyObjectWrapper<NumberFormat> shortAmountFormat;

    private ObjectProperty<DateFormat> dateFormat;

    /**
     * initLocaleSpecificStuff swaps in a new property object, so localeProperty() must be fetched
     * after that call; listeners attached to this first object never fire.
     */
    private ObjectProperty<Locale> locale = new SimpleObjectProperty<>();

    /**
     * createNewDarlehenDescription and createNewKfwDarlehenDescription number new loans from the
     * size of this financing's loan list.
     */
    private ObjectProperty<FinanzierungModel> currentFinanzierung;

    /**
     * Date and amount patterns read from the bundle; initFormatStrings refreshes them after every
     * bundle load.
     */
    private StringProperty dateString;

    private StringProperty amountFormatString;

    private ReadOnlyStringWrapper applicationName = new ReadOnlyStringWrapper();

    private ReadOnlyStringWrapper applicationVersion = new ReadOnlyStringWrapper();

    private ReadOnlyStringWrapper releaseDate = new ReadOnlyStringWrapper();

    /**
     * The footerText and headerIconPath listeners call equals on this value, so it has to be set
     * before those properties change.
     */
    private ReadOnlyObjectWrapper<LicenseType> licenseType = new ReadOnlyObjectWrapper<>();

    private ReadOnlyStringWrapper serialNumber = new ReadOnlyStringWrapper();

    private SimpleObjectProperty<Date> expirationDate = new SimpleObjectProperty<>();

    /**
     * Loaded under base name Bundle for the JVM default locale, not for the locale property.
     */
    private SimpleObjectProperty<ResourceBundle> bundle = new SimpleObjectProperty<>();

    /**
     * A change is persisted to preferences and replaces the locale through the language listener.
     */
    private SimpleObjectProperty<Language> language = new SimpleObjectProperty<>();

    private SimpleBooleanProperty printFooter = new SimpleBooleanProperty();

    private SimpleBooleanProperty printHeader = new SimpleBooleanProperty();

    private SimpleStringProperty footerText = new SimpleStringProperty();

    /**
     * A file-system path, not a classpath resource; every change reloads headerIconImage.
     */
    private StringProperty headerIconPath;

    /**
     * Either the custom icon from headerIconPath or, failing that, the bundled banner.
     */
    private ObjectProperty<Image> headerIconImage;

    private StringProperty filename = new SimpleStringProperty("");

    private static BaufiModel instance;

    public NumberFormat getAmountFormat() {
        return amountFormat.get();
    }

    public void setAmountFormat(NumberFormat value) {
        amountFormat.set(value);
    }

    public ObjectProperty<NumberFormat> amountFormatProperty() {
        return amountFormat;
    }

    public NumberFormat getShortAmountFormat() {
        return shortAmountFormat.get();
    }

    public ReadOnlyObjectProperty<NumberFormat> shortAmountFormatProperty() {
        return shortAmountFormat.getReadOnlyProperty();
    }

    public DateFormat getDateFormat() {
        return dateFormat.get();
    }

    public void setDateFormat(DateFormat value) {
        dateFormat.set(value);
    }

    public ObjectProperty<DateFormat> dateFormatProperty() {
        return dateFormat;
    }

    public Locale getLocale() {
        return locale.get();
    }

    public void setLocale(Locale value) {
        locale.set(value);
    }

    public ObjectProperty<Locale> localeProperty() {
        return locale;
    }

    public FinanzierungModel getCurrentFinanzierung() {
        return currentFinanzierung.get();
    }

    public void setCurrentFinanzierung(FinanzierungModel value) {
        currentFinanzierung.set(value);
    }

    public ObjectProperty<FinanzierungModel> currentFinanzierungProperty() {
        return currentFinanzierung;
    }

    public String getDateString() {
        return dateString.get();
    }

    public void setDateString(String value) {
        dateString.set(value);
    }

    public StringProperty dateStringProperty() {
        return dateString;
    }

    public String getAmountFormatString() {
        return amountFormatString.get();
    }

    public void setAmountFormatString(String value) {
        amountFormatString.set(value);
    }

    public StringProperty amountFormatStringProperty() {
        return amountFormatString;
    }

    public String getApplicationName() {
        return applicationName.get();
    }

    public ReadOnlyStringProperty applicationNameProperty() {
        return applicationName.getReadOnlyProperty();
    }

    public String getApplicationVersion() {
        return applicationVersion.get();
    }

    public ReadOnlyStringProperty applicationVersionProperty() {
        return applicationVersion.getReadOnlyProperty();
    }

    public String getReleaseDate() {
        return releaseDate.get();
    }

    public ReadOnlyStringProperty releaseDateProperty() {
        return releaseDate.getReadOnlyProperty();
    }

    public LicenseType getLicenseType() {
        return licenseType.get();
    }

    public ReadOnlyObjectProperty<LicenseType> licenseTypeProperty() {
        return licenseType.getReadOnlyProperty();
    }

    public String getSerialNumber() {
        return serialNumber.get();
    }

    public ReadOnlyStringProperty serialNumberProperty() {
        return serialNumber.getReadOnlyProperty();
    }

    public Date getExpirationDate() {
        return expirationDate.get();
    }

    public void setExpirationDate(Date value) {
        expirationDate.set(value);
    }

    public SimpleObjectProperty<Date> expirationDateProperty() {
        return expirationDate;
    }

    public ResourceBundle getBundle() {
        return bundle.get();
    }

    public void setBundle(ResourceBundle value) {
        bundle.set(value);
    }

    public SimpleObjectProperty<ResourceBundle> bundleProperty() {
        return bundle;
    }

    public Language getLanguage() {
        return language.get();
    }

    public void setLanguage(Language value) {
        language.set(value);
    }

    public SimpleObjectProperty<Language> languageProperty() {
        return language;
    }

    /**
     * getValue boxes the primitive, so the result is Boolean.TRUE or Boolean.FALSE, never null.
     */
    public Boolean isPrintFooter() {
        return printFooter.getValue();
    }

    public void setPrintFooter(Boolean value) {
        printFooter.set(value);
    }

    public SimpleBooleanProperty printFooterProperty() {
        return printFooter;
    }

    public Boolean isPrintHeader() {
        return printHeader.getValue();
    }

    public void setPrintHeader(Boolean value) {
        printHeader.set(value);
    }

    public SimpleBooleanProperty printHeaderProperty() {
        return printHeader;
    }

    public String getFooterText() {
        return footerText.get();
    }

    public void setFooterText(String value) {
        footerText.set(value);
    }

    public SimpleStringProperty footerTextProperty() {
        return footerText;
    }

    public StringProperty headerIconPathProperty() {
        return headerIconPath;
    }

    public void setHeaderIconPath(String path) {
        headerIconPath.set(path);
    }

    public ObjectProperty<Image> headerIconImageProperty() {
        return headerIconImage;
    }

    public String getFilename() {
        return filename.get();
    }

    public StringProperty filenameProperty() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename.set(filename);
    }

    /**
     * The constructor only reads baufi.properties. Everything that depends on the locale waits for
     * initLocaleSpecificStuff.
     */
    private BaufiModel() {
        loadProperties();
    }

    /**
     * Runs after initListeners, so every setter here that changes a value also fires its listener.
     * The bundle's default footer text is passed to PreferencesManager as the fallback. Any
     * exception skips the remaining assignments and is only logged as a warning.
     */
    private void initReportConfigurationModelValues() {
        try {
            // parseBoolean returns false for null and for any text other than "true" in any case.
            setPrintFooter(Boolean.parseBoolean(PreferencesManager.getInstance().getPrintFooter()));
            setPrintHeader(Boolean.parseBoolean(PreferencesManager.getInstance().getPrintHeader()));
            setFooterText(PreferencesManager.getInstance().getFooterText(getBundle().getString("reportConfiguration.defaultFooterText")));
            setHeaderIconPath(PreferencesManager.getInstance().getHeaderIconPath());
        } catch (Exception e) {
            log.warn("Exception while parsing ReportConfiguration values from Preferences", e);
        }
    }

    /**
     * Order matters: language before locale, default locale before the bundle, bundle before the
     * date format and format strings. Listeners are attached before the stored preferences are
     * applied, so those assignments already pass through them.
     */
    public void initLocaleSpecificStuff() {
        initLanguage();

        // The language listener is not attached yet, so the locale is derived here directly.
        // Locale lowercases the enum name, so a constant named DE would give language de.
        locale = new SimpleObjectProperty<>(new Locale(getLanguage().name()));
        // loadBundle calls ResourceBundle.getBundle without a locale, which uses the JVM default.
        // The default therefore has to be the chosen locale before the bundle loads, and the
        // change applies to the whole JVM.
        Locale.setDefault(getLocale());

        loadBundle();
        // With a German locale, 1234.56 appears as 1.234,56 here and as 1.235 in the short format.
        amountFormat = new SimpleObjectProperty<>(createAmountFormat(locale.get(), 2));
        shortAmountFormat = new ReadOnlyObjectWrapper<>(createAmountFormat(locale.get(), 0));
        // SimpleDateFormat(String) takes the default locale set above for month and day names.
        dateFormat = new SimpleObjectProperty<>(new SimpleDateFormat(getBundle().getString("format.date.default.dateFormat")));
        currentFinanzierung = new SimpleObjectProperty<>(new FinanzierungModel());
        dateString = new SimpleStringProperty();
        amountFormatString = new SimpleStringProperty();
        headerIconPath = new SimpleStringProperty();
        headerIconImage = new SimpleObjectProperty<>();

        initListeners();
        initReportConfigurationModelValues();
        initFormatStrings();
        // If the stored path is null the headerIconPath listener never fires, so this explicit
        // call is what fills headerIconImage with the banner.
        initHeaderIconProperty();

    }

    /**
     * Checks run in precedence order. A cancelled serial is DEMO even if it would pass the later
     * checks, BUSINESS is tested before PROFESSIONAL, and any serial no check accepts is DEMO.
     * Setting the type fires the licenseType listener when the value changes.
     */
    public void initLicenseInformation() {
        String serialString = PreferencesManager.getInstance().getSerial();
        serialNumber.set(serialString);

        if (LicenseManager.getInstance().isLicenseStorniert(serialString)) {
            licenseType.set(LicenseType.DEMO);
        } else if (LicenseManager.getInstance().isValidSerialForBusiness(serialString)) {
            licenseType.set(LicenseType.BUSINESS);
        } else if (LicenseManager.getInstance().isValidSerialForProfessional(serialString)) {
            licenseType.set(LicenseType.PROFESSIONAL);
        } else {
            licenseType.set(LicenseType.DEMO);
        }
    }

    /**
     * Lazily creates the single instance on the first call. The constructor sets only the
     * baufi.properties values, so locale and license state need the two init methods.
     */
    public static BaufiModel getInstance() {
        if (instance == null) {
            instance = new BaufiModel();
        }
        return instance;
    }

    /**
     * Equal minimum and maximum fraction digits fix the count: with 2, 12 becomes 12,00 in a
     * German locale. With 0, NumberFormat's default HALF_EVEN rounding turns 2.5 into 2.
     */
    private NumberFormat createAmountFormat(Locale locale, int anzahlNachkommastellen) {
        NumberFormat result = NumberFormat.getNumberInstance(locale);
        result.setGroupingUsed(true);
        result.setMaximumFractionDigits(anzahlNachkommastellen);
        result.setMinimumFractionDigits(anzahlNachkommastellen);
        return result;
    }

    /**
     * Attaches to the properties created in initLocaleSpecificStuff, so it must run after they
     * exist.
     */
    private void initListeners() {
        // An invalidation listener stays silent until the value is read again; the locale.get()
        // calls below revalidate it, so the next change fires as well.
        locale.addListener(new InvalidationListener() {

            @Override
            public void invalidated(Observable value) {
                log.debug("Local changed=" + locale.get());
                // The default locale is updated before loadBundle for the same reason as in
                // initLocaleSpecificStuff.
                Locale.setDefault(getLocale());
                loadBundle();

                // The date pattern and format strings come from the newly loaded bundle, so they
                // follow loadBundle.
                setAmountFormat(createAmountFormat(locale.get(), 2));
                shortAmountFormat.set(createAmountFormat(locale.get(), 0));
                setDateFormat(new SimpleDateFormat(getBundle().getString("format.date.default.dateFormat")));

                initFormatStrings();
            }
        });

        // Persists the new language, then sets a locale built from its name, which fires the
        // locale listener. The listener dereferences newValue, so language must not be set to
        // null.
        language.addListener(new ChangeListener<Language>() {

            @Override
            public void changed(ObservableValue<? extends Language> ov, Language oldValue, Language newValue) {
                PreferencesManager.getInstance().setLanguage(newValue.name());
                log.debug("language changed " + newValue.name());

                // getLanguage() already returns newValue here, because the property holds the new
                // value before listeners run.
                setLocale(new Locale(getLanguage().name()));
            }
        });

        printFooter.addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                // Stored as "true" or "false", matching the parseBoolean read in
                // initReportConfigurationModelValues.
                PreferencesManager.getInstance().setPrintFooter(newValue.toString());
                log.debug("printFooterFlag changed " + newValue);
            }
        });

        printHeader.addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                PreferencesManager.getInstance().setPrintHeader(newValue.toString());
                log.debug("printHeaderFlag changed " + newValue);
            }
        });

        // Persisted only under a BUSINESS license; with other types the text changes for this
        // session only.
        footerText.addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> ov, String oldValue, String newValue) {
                if (BaufiModel.getInstance().getLicenseType().equals(LicenseType.BUSINESS)) {
                    PreferencesManager.getInstance().setFooterText(newValue);
                }
                log.debug("footerText changed " + newValue);
            }
        });

        // Same BUSINESS-only persistence as footerText, but the image is reloaded on every change
        // whatever the license.
        headerIconPath.addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> ov, String oldValue, String newValue) {
                System.out.println("icon path changed");
                if (getInstance().getLicenseType().equals(LicenseType.BUSINESS)) {
                    PreferencesManager.getInstance().setHeaderIconPath(newValue);
                    log.debug("headerIconPath change saved " + newValue);
                } else {
                    log.debug("headerIconPath change not saved (we are not in BUSINESS version ");
                }

                log.debug("headerIconPath changed " + newValue);

                initHeaderIconProperty();
            }
        });

        // Only PROFESSIONAL triggers work: the footer text is reset to the bundle default and both
        // print flags are forced on. Those setters fire their own listeners, so changed flags are
        // saved, while the footer text is not saved because the type is not BUSINESS.
        licenseType.addListener(new ChangeListener<LicenseType>() {
            @Override
            public void changed(ObservableValue<? extends LicenseType> ov, LicenseType oldValue, LicenseType newValue) {
                switch (newValue) {
                    case PROFESSIONAL:
                        setFooterText(getBundle().getString("reportConfiguration.defaultFooterText"));
                        setPrintHeader(true);
                        setPrintFooter(true);
                        break;
                    default:
                        break;
                }

            }
        });

    }

    /**
     * Builds a new Image on every call, so listeners on headerIconImage see a new object each
     * time.
     */
    private void initHeaderIconProperty() {
        Image iconImage = null;
        try {

            if (headerIconPath.get() != null && !headerIconPath.get().isEmpty()) {
                log.info("pfad=" + headerIconPath.get());
                // File.toURI turns a relative or absolute path into a file: URL that Image
                // accepts, so /home/x/logo.png becomes file:/home/x/logo.png.
                String url = new File(headerIconPath.get()).toURI().toString();
                // This constructor loads synchronously, so isError() below already reflects the
                // outcome.
                iconImage = new Image(url);
                // A missing or unreadable file gives an image in error state, not an exception.
                if (iconImage.isError()) {
                    iconImage = null;
                }
            }
        } finally {
            // fall back to the bundled banner when no custom icon could be loaded
            if (iconImage == null) {
                // The banner is used only when iconImage is still null, that is, when no path is
                // set or the custom icon could not be loaded. The leading slash makes this an
                // absolute classpath path.
                try (InputStream inputStream = getClass().getResourceAsStream("/images/banner_80.png")) {
                    iconImage = new Image(inputStream);
                } catch (IOException e) {
                    log.error("IOException while closing the banner", e);
                }
            }
        }
        headerIconImage.set(iconImage);
    }

    /**
     * Reads both patterns from the current bundle, so it must follow loadBundle.
     */
    private void initFormatStrings() {
        setDateString(getBundle().getString("format.date.default.string"));
        setAmountFormatString(getBundle().getString("format.amount.default.string"));
    }

    /**
     * baufi.properties is resolved relative to this class's package. On an IOException the error
     * is logged and the three values stay null, because getProperty returns null for absent keys.
     */
    private void loadProperties() {
        Properties props = new Properties();
        try (InputStream inputStream = getClass().getResourceAsStream("baufi.properties")) {
            props.load(inputStream);
        } catch (FileNotFoundException e) {
            log.error("properties file not found", e);
        } catch (IOException e) {
            log.error("IOException while loading baufi.properties", e);
        }
        applicationName.set(props.getProperty("applicationName"));
        applicationVersion.set(props.getProperty("applicationVersion"));
        releaseDate.set(props.getProperty("releaseDate"));
    }

    /**
     * The debug lookup of loadButton throws MissingResourceException if the loaded bundle lacks
     * that key.
     */
    private void loadBundle() {
        log.debug("locale=" + getLocale());
        log.debug("defaultLocale=" + Locale.getDefault());
        setBundle(ResourceBundle.getBundle("Bundle"));
        log.debug("load=" + getBundle().getString("loadButton"));

    }

    /**
     * A stored preference wins; without one the language is mapped from the JVM default locale.
     * valueOf throws IllegalArgumentException if the stored text matches no constant.
     */
    private void initLanguage() {
        String lang = PreferencesManager.getInstance().getLanguage();
        if (lang == null) {
            setLanguage(Locale2LanguageMapper.getLanguage(Locale.getDefault()));
        } else {
            setLanguage(Language.valueOf(lang));
        }
    }

    /**
     * Builds a fresh snapshot on each call, with the timestamp taken now. It needs
     * initLocaleSpecificStuff to have run, since headerIconImage is read directly.
     */
    public ReportConfiguration getReportConfiguration() {
        ReportConfiguration configuration = new ReportConfiguration();
        configuration.setFooterText(getFooterText());
        configuration.setPrintFooter(isPrintFooter());
        configuration.setPrintHeader(isPrintHeader());
        configuration.setAmountFormat(getAmountFormat());
        configuration.setDateFormat(getDateFormat());
        configuration.setResourceBundle(getBundle());
        configuration.setTimestamp(new Date());
        configuration.setFilename(getFilename());

        // Passing null lets SwingFXUtils allocate a new AWT BufferedImage for the converted icon.
        configuration.setHeaderIcon(SwingFXUtils.fromFXImage(headerIconImage.get(), null));
        return configuration;
    }

    public String createNewDarlehenDescription() {
        // The argument is the number the new loan would get: with two loans already in the list it
        // passes 3.
        String darlehenDescription = MessageFormat.format(getBundle().getString("finanzierungModel.newDarlehenDescription"), getCurrentFinanzierung().getDarlehenListe().size() + 1);
        log.debug("description of new darlehen " + darlehenDescription);
        return darlehenDescription;
    }

    public String createNewKfwDarlehenDescription() {
        // Numbered like createNewDarlehenDescription, counting every loan in the list, not only
        // KfW loans.
        String darlehenDescription = MessageFormat.format(getBundle().getString("finanzierungModel.newKfwDarlehenDescription"), getCurrentFinanzierung().getDarlehenListe().size() + 1);
        log.debug("description of new darlehen " + darlehenDescription);
        return darlehenDescription;
    }
}
