package com.ibm.ralsalor.admin.common.util;

import java.util.Locale;
import java.util.StringTokenizer;
import java.util.logging.Logger;

/**
 * Locale utility class.
 */
public class LocaleUtil {

    /**
     * Protected constructor to prevent instantiation.
     */
    protected LocaleUtil() {
    }

    /**
     * Convert a text specified locale into a locale object.
     * 
     * @param localeSpec The text specified locale.
     * @param separator The separator used in the text.
     * @return The locale object, or <code>null</code> if no locale could be found.
     */
    public static Locale localeFromString(final String localeSpec, final String separator) {
        // If localeSpec is null, it means we don't have any locale.
        if (localeSpec == null) return null;

        // Split the locale specification.
        final String[] localeArgs = new String[3];
        // Separators come back as tokens so empty parts keep their slot. For example, "en__X" with
        // "_" gives language en, no country, variant X.
        final StringTokenizer tokens = new StringTokenizer(localeSpec, separator, true);
        final String[] localeParams = new String[tokens.countTokens()];
        int separatorCount = 0;
        for (int i = 0; i < localeParams.length; i++) {
            localeParams[i] = tokens.nextToken();
            if (separator.compareTo(localeParams[i]) == 0) {
                separatorCount++;
            } else {
                // A fourth part, as in "en_US_X_Y", has no slot in localeArgs and yields null.
                if (separatorCount >= localeArgs.length) return null;
                localeArgs[separatorCount] = localeParams[i];
            }
        }

        // Verify that language exists.
        String language = localeArgs[0];
        final String country = localeArgs[1];
        final String variant = localeArgs[2];
        final String[] languages = Locale.getISOLanguages();
        boolean languageChecked = false;
        // Matching ignores case, and Locale.US keeps the case change independent of the default
        // locale. For example, "EN-us" with "-" gives en and US.
        for (int i = 0; i < languages.length && language != null; i++) {
            if (languages[i].compareToIgnoreCase(language) == 0) {
                language = language.toLowerCase(Locale.US);
                languageChecked = true;
                break;
            }
        }

        // Verify that country exists.
        String countryToCheck = country;
        final String[] countries = Locale.getISOCountries();
        boolean countryChecked = false;
        for (int i = 0; i < countries.length && countryToCheck != null; i++) {
            if (countries[i].compareToIgnoreCase(countryToCheck) == 0) {
                countryToCheck = countryToCheck.toUpperCase(Locale.US);
                countryChecked = true;
                break;
            }
        }

        // Create temporary locale object for comparison.
        Locale localeToCheck = null;
        // A variant is used only with a known country. An unknown country falls back to a
        // language-only locale, and an unknown language yields null.
        if (languageChecked && countryChecked && variant != null) {
            localeToCheck = new Locale(language, countryToCheck, variant);
        } else if (languageChecked && countryChecked) {
            localeToCheck = new Locale(language, countryToCheck);
        } else if (languageChecked) {
            localeToCheck = new Locale(language);
        }

        // Check if locales is available and return it if it is.
        if (localeToCheck != null) {
            // Only a locale the JVM provides is returned, as the JVM's own instance.
            final Locale[] existing = Locale.getAvailableLocales();
            for (int i = 0; i < existing.length; i++) {
                final Locale locale = existing[i];
                if (locale.equals(localeToCheck)) return locale;
            }
        }

        // If locale is not found, add message to the log and return null.
        final Logger logger = Logger.getLogger(LocaleUtil.class.getName());
        logger.warning("No available locale for language " + language + " and country " + countryToCheck
                       + (variant != null ? " and variant " + variant : ""));
        return null;
    }
    
}
