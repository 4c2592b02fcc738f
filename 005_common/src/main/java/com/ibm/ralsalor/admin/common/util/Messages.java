/*
 * Looks up localized message text by enum key from one resource bundle, adding a fixed prefix to
 * each key name and filling in arguments with MessageFormat when any are given. A lazily created
 * singleton allocates the static cache arrays in its constructor, so getInstance must run before
 * any bundle lookup; the static getString methods make sure of that. The cache holds up to 20
 * locale bundles and evicts the least recently used. A missing key never throws but comes back as
 * "!key!", and getCode takes the text before the first colon of the formatted message.
 */
package com.ibm.ralsalor.admin.common.util;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * This class is responsible for retrieving messages from the 'messages'
 * resource bundle
 */
public class Messages {
	
	public static final Locale Locale_en_US = new Locale("en","US");

	private static final String PREFIX = "com.ralsalor.admin.";

	private static final String BUNDLE = "com.ibm.ralsalor.admin.resources.messages";
	/**
	 * Parallel arrays: slot i holds a bundle, its locale string and its last-use time. A null
	 * locale marks an empty slot, and slots fill from index 0 upward with no gaps, so the first
	 * null ends any search.
	 */
	private static ResourceBundle cachedResourceBundle[];
	private static String cachedLocale[];
	private static long timeStampsForCache[];

	private static Messages instance = null;

	/**
	 * Each constant's name, after the prefix, must equal a bundle key exactly, so renaming a
	 * constant changes which text it reads.
	 */
	public enum Keys {
		serverError, notFoundError, conflictError, payloadError, databaseError,
		
		proxyPortNotValid, jmxConnectionError, timeoutError, projectNotFound, projectStillRunning,
		projectNotEmpty, duplicateProject, applicationNotFoundInProject,
		duplicateApplicationInProject, applicationEnvironmentNotFoundInApplication,
		duplicateApplicationEnvironmentInApplication, adapterNotFoundInProject,
		duplicateAdapter, configProfileNotFoundInProject, mbeanNotFound,
		mbeanServerCommunicationError, mbeanDisappeared, mbeanUnsupportedMethod, unknownMBeanReturnType,
		invalidInput, invalidInputExplanation, invalidRequestParameters,
		// Installer
		unsupportedEnvironment, missingFolder, missingField,
		invalidApplicationVersion, invalidRuntimeVersionOldApp,
		invalidAdapterVersion, invalidRuntimeVersionOldAdapter, lockedEnvironment,
		existingNativeApp, existingHybridApp, missingAirBinaryFile,
		nullOrEmptyAdapterFile, nullOrEmptyApplicationFile, missingAdapterFile,
		missingApplicationFile, noLockSupportWarning,
		noAuthenticitySupportWarning, envAlreadyDeployedWarning,
		adapterAlreadyDeployedWarning,missingThumbnailWarning,
		cannotCheckAppVersionWarning,
		cannotCheckAdapterVersionWarning, unsupportedAuthenticity,
		appWithSameVersionExists,
		// Transaction
		transactionNeverFinished, transactionFailed, transactionCanceled, requestRangeNotSatisfiable,
		serverstarted, multipleErrorsOnSync, mainversion, detailversion,
		applicationNotEnabledForPush, tagNotFound, tagAlreadyExists, pushCertificateExpired,
		invalidUint16Value, beaconTriggerNotFound, 
		invalidEnumValue, dwellingTimeRequired, mandatoryField, beaconNotFound, beaconTriggerNameInvalid,
		beaconTriggerAlreadyExists, beaconTriggerAssociationNotFound, beaconUuidInvalid,
		invalidBeaconQueryParams,
		nativeVersionChanged, oldAdapterDeployWarning, apnsCertificateInvalid, apiNotSupported, messageKeyNotFound;
	}

	/**
	 * Private Constructor to make this class a singleton
	 */
	private Messages() {
		// With more than 20 distinct locales in use, older locales are evicted and their bundles
		// reloaded on their next use.
		int n = 20; //length of cache line
		cachedResourceBundle = new ResourceBundle[n];
		cachedLocale = new String[n];
		timeStampsForCache = new long[n];
	}

	/**
	 * Scans the slots in order, reusing the first empty slot or returning a cached match after
	 * refreshing its time. Otherwise it picks the slot with the smallest time: if slot 7 holds the
	 * lowest stamp, 40, slot 7 is reloaded. Because the test is <=, equal stamps go to the later
	 * slot.
	 */
	private synchronized ResourceBundle getResourceBundle(Locale locale) {
		String key = locale.toString();
		long timeStamp = System.currentTimeMillis();
		int n = cachedLocale.length;
		int oldestIndex = -1;
		long oldestTimeStamp = timeStamp;
		for (int i = 0; i < n; i++) {
			if (cachedLocale[i] == null) {
				oldestIndex = i;
				break;
			}
			if (key.equals(cachedLocale[i])) {
				timeStampsForCache[i] = timeStamp;
				return cachedResourceBundle[i];
			}
			if (timeStampsForCache[i] <= oldestTimeStamp) {
				oldestIndex = i;
				oldestTimeStamp = timeStampsForCache[i];
			}
		}
		// If every stored stamp is later than the current time, for example after the clock moved
		// back, no slot qualifies and slot 0 is reused.
		if (oldestIndex < 0 || oldestIndex >= n) {
			oldestIndex = 0; // just in case, if not found
		}
		cachedLocale[oldestIndex] = key;
		timeStampsForCache[oldestIndex] = timeStamp;
		// A bundle that cannot be loaded is cached as null for that locale, so later calls for it
		// return null without trying to load it again.
		try {
			cachedResourceBundle[oldestIndex] = ResourceBundle.getBundle(BUNDLE, locale);
		} catch (MissingResourceException e) {
			cachedResourceBundle[oldestIndex] = null;	
		}
		return cachedResourceBundle[oldestIndex];
	}

	/**
	 * With no arguments the raw text is returned and MessageFormat is skipped, so quotes and
	 * braces stay literal. A missing key yields "!key!", e.g. "!com.ralsalor.admin.serverError!".
	 */
	private String getResourceString(Locale locale, String key, Object ... objs) {
		if (objs == null || objs.length == 0) {
			try {
				return getResourceBundle(locale).getString(key);	
			} catch (MissingResourceException e) {
				return '!' + key + '!';
			}
		} else {
			try {
				// With arguments, {0}-style placeholders are filled in, so "Project {0} not found"
				// with "p1" gives "Project p1 not found", and single quotes act as quoting
				// characters.
				return MessageFormat.format(getResourceBundle(locale).getString(key), objs);	
			} catch (MissingResourceException e) {
				return '!' + key + '!';
			}
		}
	}

	public String get(Keys pKey, Object ... pArgs) {
		// Bundle keys carry PREFIX, so Keys.serverError looks up
		// "com.ralsalor.admin.serverError".
		return getResourceString(Locale.getDefault(), PREFIX + pKey.toString(), pArgs);
	}

	/**
	 * Same lookup as the other overload, but with a caller-chosen locale instead of the JVM
	 * default read at each call.
	 */
	public String get(Locale pLocale, Keys pKey, Object ... pArgs) {
		return getResourceString(pLocale, PREFIX + pKey.toString(), pArgs);
	}

	public static String getString(Keys pKey, Object ... pArgs) {
		Messages instance = getInstance();
		return instance.get(pKey, pArgs);
	}
	
	public static String getString(Locale pLocale, Keys pKey, Object ... pArgs) {
		Messages instance = getInstance();
		return instance.get(pLocale, pKey, pArgs);
	}

	/**
	 * Returns the instance of this singleton
	 * 
	 * @return Messages
	 */
	public synchronized static Messages getInstance() {
		// Runs under the class lock, so only one instance is made and the cache arrays are
		// allocated only once.
		if (instance == null) {
			instance = new Messages();
		}
		return instance;
	}
	/**
	 * Returns the text before the first colon, so "E100: Server error" gives "E100". A text with
	 * no colon, such as a "!key!" result for a missing key, gives "".
	 */
	public static String getCode(Keys pMessageKey, Object [] pArgs) {
		String msg  = getString(pMessageKey,pArgs);
		int endIndex = msg.indexOf(":");
		if (endIndex != -1)
			return msg.substring(0,endIndex);
		else 
			return "";
	}

}
