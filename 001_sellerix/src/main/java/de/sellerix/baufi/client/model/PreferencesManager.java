/*
 * Keeps the application's persistent user settings in a java.util.prefs node under the user root,
 * reached through a lazily created single instance. Each setting is a string stored under a short
 * key constant, and getters return a fixed or caller-given default when the key is absent.
 */
package de.sellerix.baufi.client.model;

import java.util.prefs.Preferences;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Verwaltet persistente Preferenzen der Anwendung.
 *
 */
public final class PreferencesManager {

    /**
     * The keys below are the names stored in the preference node; changing one makes previously
     * saved values unreachable.
     */
    private static final String LAST_DIRECTORY = "ld";

    private static final String LICENSE_AGREED = "la";

    private static final String EXPIRY_DATE = "ed";

    private static final String SERIAL = "s";

    private static final String LANGUAGE = "ln";

    private static final String PRINT_FOOTER = "pf";

    private static final String PRINT_HEADER = "ph";

    private static final String FOOTER_TEXT = "ft";

    private static final String HEADER_ICON = "hi";

    private static Log log = LogFactory.getLog(PreferencesManager.class);

    private static PreferencesManager instance = null;

    /**
     * Preferences zur Speicherung persistenter Preferenzen.
     */
    private Preferences prefs;


    private PreferencesManager() {
        // The node name is the class name followed by the application version, so each version
        // reads and writes its own settings and a new version starts from defaults; BaufiModel
        // must be available when the first instance is created.
        prefs = Preferences.userRoot().node(getClass().getName() + BaufiModel.getInstance().getApplicationVersion());
    }

    public static PreferencesManager getInstance() {
        if (instance == null) {
            instance = new PreferencesManager();
        }

        return instance;
    }

    /**
     * Setzt das Verzeichnis der letzten Transaktion.
     *
     * @param absolutePath
     *            Verzeichnis
     */
    public void setLastDirectory(String absolutePath) {
        prefs.put(LAST_DIRECTORY, absolutePath);
    }

    /**
     * Liest den letzten benutzten Pfad aus.
     *
     * @return Pfad der letzten bearbeiteten Datei.
     */
    public String getLastDirectory() {
        // Falls back to the user's home directory when no directory has been stored yet.
        return prefs.get(LAST_DIRECTORY, System.getProperty("user.home"));
    }

    public String getExpiryDate(String defaultValue) {
        return prefs.get(EXPIRY_DATE, defaultValue);
    }

    public void setExpiryDate(String value) {
        prefs.put(EXPIRY_DATE, value);
    }

    public String getLicenseAgreed() {
        return prefs.get(LICENSE_AGREED, "");
    }

    public void setLicenseAgreed(String string) {
        prefs.put(LICENSE_AGREED, "yes");
    }

    public String getSerial() {
        return prefs.get(SERIAL, "");
    }

    public void setSerial(String string) {
        prefs.put(SERIAL, string);
    }

    /**
     * Returns null when no language was stored, which lets callers tell an unset choice from a
     * chosen one.
     */
    public String getLanguage() {
        return prefs.get(LANGUAGE, null);
    }

    public void setLanguage(String language) {
        prefs.put(LANGUAGE, language);
    }

    public void setPrintFooter(String value) {
        prefs.put(PRINT_FOOTER, value);
    }

    /**
     * The flag is stored as text and is "true" when unset; the header flag behaves the same way.
     */
    public String getPrintFooter() {
        return prefs.get(PRINT_FOOTER, "true");
    }

    public void setPrintHeader(String value) {
        prefs.put(PRINT_HEADER, value);
    }

    public String getPrintHeader() {
        return prefs.get(PRINT_HEADER, "true");
    }

    public void setFooterText(String value) {
        prefs.put(FOOTER_TEXT, value);
    }

    public String getFooterText(String defaultFooterText) {
        return prefs.get(FOOTER_TEXT, defaultFooterText);
    }

    public void setHeaderIconPath(String value) {
        prefs.put(HEADER_ICON, value);
    }

    /**
     * Returns null when no icon path was stored.
     */
    public String getHeaderIconPath() {
        return prefs.get(HEADER_ICON, null);
    }
}
