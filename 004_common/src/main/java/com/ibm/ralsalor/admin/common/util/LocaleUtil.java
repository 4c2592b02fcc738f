package com.ibm.ralsalor.admin.common.util;

import java.util.Locale;
import java.util.StringTokenizer;
import java.util.logging.Logger;

public class LocaleUtil {

	/**
	 * we don't allow users to create this class
	 */
	protected LocaleUtil() {
	}

	/**
	 * converter from string representation to Locale format, using the given subtoken separator
	 * 
	 * @param localeSpec examples "en", "en_US", "en_US_", "en_US_var1"
	 * @return matching Locale, if none found null
	 */
	public static Locale localeFromString(String localeSpec, String separator) {
		if (localeSpec == null) {
			return null;
		}

		// Separators come back as tokens, so empty parts keep their position. With "_", "en__var"
		// gives language "en", no country and variant "var".
		StringTokenizer tokens = new StringTokenizer(localeSpec, separator, true);
		String[] localeParams = new String[tokens.countTokens()];
		String[] localeArgs = new String[3];

		int separatorCount = 0;
		for (int i=0; i < localeParams.length; i++) {
			localeParams[i] = tokens.nextToken();
			if (!separator.equals(localeParams[i])) {
				// Input with more than two separators, such as "a_b_c_d", has no matching locale.
				if (separatorCount >= localeArgs.length) {
					return null;
				}
				localeArgs[separatorCount] = localeParams[i]; 
			} else {
				separatorCount++;
			}				
		}

		String language = localeArgs[0];
		String country = localeArgs[1];
		String variant = localeArgs[2];

		String[] languages = Locale.getISOLanguages();
		boolean languageChecked = false;
		// Matching against ISO codes ignores case; a match lowercases the language and uppercases
		// the country.
		for (int i=0; ((i < languages.length) && (language != null)); i++) {
			if (languages[i].compareToIgnoreCase(language) == 0) {
				language = language.toLowerCase(java.util.Locale.US);
				languageChecked = true;
				break;
			}
		}

		String[] countries = Locale.getISOCountries();
		boolean countryChecked = false;
		for (int i=0; ((i < countries.length) && (country != null)); i++) {
			if (countries[i].compareToIgnoreCase(country) == 0){
				country = country.toUpperCase(java.util.Locale.US);
				countryChecked = true;
				break;
			}
		}

		Locale candidate = null;
		// A variant is used only when both language and country are valid. An unknown country
		// drops the country and the variant, leaving a language-only locale.
		if ((languageChecked) && (countryChecked) && (variant!=null)) {
			candidate = new Locale(language,country,variant);
		} else if ((languageChecked) && (countryChecked)) {
			candidate = new Locale(language,country);
		} else if (languageChecked) {
			candidate = new Locale(language);
		}

		// Only a locale the runtime lists as available is returned; any other input logs a warning
		// and returns null.
		if (null != candidate) {
			Locale[] existing = Locale.getAvailableLocales();
			for (int i=0;i<existing.length;i++) {
				Locale locale = existing[i];
				if (locale.equals(candidate)) {
					// candidate found; this is our output
					return locale;
				}
			}
		}

		// in case no candidate was found, log a warning and return null
		java.util.logging.Logger logger = java.util.logging.Logger.getLogger(LocaleUtil.class.getName());
		logger.warning("No available locale for language " + language +
				" and country " + country 
				+ ((variant!=null) ? " and variant " + variant : ""));
		return null;
	}

}
