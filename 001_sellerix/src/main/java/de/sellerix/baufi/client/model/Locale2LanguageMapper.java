package de.sellerix.baufi.client.model;

import java.util.Locale;

/**
 * Mapped eine {@link Locale} auf {@link Language}.
 *
 */
public class Locale2LanguageMapper {

    /**
     * Liefert anhand der Locale die passende Sprache.
     *
     * @param locale Locale, welche eine Sprache repräsentiert.
     * @return Sprache im Format des Modells
     */
    public static Language getLanguage(Locale locale) {
        // Only exactly "de" and "de_DE" give German. Other German variants such as de_AT, every
        // other locale, and null all give English.
        if (!Locale.GERMAN.equals(locale) && !Locale.GERMANY.equals(locale)) {
            return Language.EN;
        }

        return Language.DE;
    }
}
