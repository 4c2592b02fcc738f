package com.ibm.ralsalor.admin.common.util;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * This is a lazily created singleton that keeps a small cache of resource bundles keyed by the
 * locale's string form.
 */
public class Messages {

	public static final java.util.Locale Locale_en_US     = new java.util.Locale("en","US");

	private static final String PREFIX = "com.ralsalor.admin.";
	private static final String BUNDLE = "com.ibm.ralsalor.admin.resources.messages";
	
	// Cached resources
	private static ResourceBundle []_cachedResourceBundle;
	private static String []_cachedLocale;
	private static long []_timeStampsForCache;
	
	private static Messages instance = null; 

	public enum Keys{

		serverError,
		notFoundError,
		conflictError,
		payloadError,
		databaseError,
		proxyPortNotValid,
		jmxConnectionError,
		timeoutError,
		cloudantDatabaseError,
		cloudantDatabaseTimeout,
		lockingError,
		
		projectNotFound,
		projectStillRunning,
		projectNotEmpty,
		duplicateProject,
		
		applicationNotFoundInProject,
		duplicateApplicationInProject,
		applicationEnvironmentNotFoundInApplication,
		duplicateApplicationEnvironmentInApplication,
		
		adapterNotFoundInProject,
		duplicateAdapter,

		configProfileNotFoundInProject,

		adminMBeanNotFound,
		mbeanNotFound,
		mbeanServerCommunicationError,
		mbeanDisappeared,
		mbeanUnsupportedMethod,
		unknownMBeanReturnType,
		
		invalidInput,
		invalidInputExplanation,
		invalidRequestParameters,
		unsupportedEnvironment,
		missingFolder,
		missingField,

		invalidApplicationVersion,
		invalidRuntimeVersionOldApp,
		invalidAdapterVersion,
		invalidRuntimeVersionOldAdapter,
		lockedEnvironment,
		existingNativeApp,
		existingHybridApp,
		
		missingAirBinaryFile,
		
		nullOrEmptyAdapterFile,
		nullOrEmptyApplicationFile,
		missingAdapterFile,
		missingApplicationFile,

		noLockSupportWarning,
		noAuthenticitySupportWarning,
		envAlreadyDeployedWarning,
		adapterAlreadyDeployedWarning,
		missingThumbnailWarning,
		cannotCheckAppVersionWarning,
		cannotCheckAdapterVersionWarning,

		unsupportedAuthenticity,
		
		appWithSameVersionExists,
		transactionNeverFinished,
		transactionFailed,
		transactionCanceled,
		
		requestRangeNotSatisfiable,
		serverstarted,
		multipleErrorsOnSync,
		mainversion,
		detailversion,
		
		applicationNotEnabledForPush,
		tagNotFound,
		tagAlreadyExists,
		pushCertificateExpired,
		invalidUint16Value,
		
		beaconTriggerNotFound, 
		invalidEnumValue,
		dwellingTimeRequired,
		mandatoryField,
		
		beaconNotFound, 
		beaconTriggerNameInvalid,
		beaconTriggerAlreadyExists, 
		beaconTriggerAssociationNotFound,
		beaconUuidInvalid,
		invalidBeaconQueryParams,

		nativeVersionChanged,
		oldAdapterDeployWarning,
		apnsCertificateInvalid,
		apiNotSupported,
		deprecatedServerAPI,
		authenticityCheckRuleDeprecated,
		extendedAuthenticityMissing,
		allAuthenticityMissing,
		duplicateFarmConfig,
		unregisterFarmNodeFailure,
		failGetFarmNodesByServer,
		farmNodeNotFound,
		farmHeartbeatTimeout,
		cannotSetDenialOfService,
		forbiddenFarmNodeRemoval,
		unreachableFarmMember,
		certificatesProblem,
		
		licenseRCLNotConfigured,
		licenseSharedRCLNotConfigured,
		licenseServerNotConfigured,
		licenseServerUnreachable,
		licenseNotAvailable,
		licenseExpired,
		licenseError,
		licenseNotEnabled,
		licenseApplicationDisabled,

		s_licenseRCLNotConfigured,
		s_licenseSharedRCLNotConfigured,
		s_licenseServerNotConfigured,
		s_licenseServerUnreachable,
		s_licenseNotAvailable,
		s_licenseExpired,
		s_licenseError,
		s_licenseNotEnabled,
		messageKeyNotFound,
	}

	private Messages() {
		// There are twenty cache slots; once all are filled, the least recently used locale is
		// replaced.
		int n = 20;
		_cachedResourceBundle = new ResourceBundle[n];
		_cachedLocale = new String[n];
		_timeStampsForCache = new long[n];
	}


	/**
	 * This is synchronized because the cache arrays are shared by every caller of the singleton.
	 */
	private synchronized ResourceBundle getResourceBundle(final Locale locale) {

		String key = locale.toString();
		long timeStamp = System.currentTimeMillis();
		
		int n = _cachedLocale.length; 
		int oldestIndex = -1;
		long oldestTimeStamp = timeStamp;
		for (int i = 0; i < n; i++) {
			// Slots fill in order and are never cleared. The first empty slot therefore means the
			// locale is not cached, and that slot is free.
			if (_cachedLocale[i] == null) {
				oldestIndex = i;
				break;
			}
			
			if (key.equals(_cachedLocale[i])) {
				_timeStampsForCache[i] = timeStamp;
				return _cachedResourceBundle[i];   
			}

			// Comparing against the current time with <= picks the oldest slot, and a tie goes to
			// the later slot.
			if (_timeStampsForCache[i] <= oldestTimeStamp) {
				oldestIndex = i;
				oldestTimeStamp = _timeStampsForCache[i];
			}
		}
		
		// Fall back to the first slot if no usable slot was found
		if (oldestIndex < 0 || oldestIndex >= n)
		{
			// No slot is chosen only if every stored time is later than now, as happens after the
			// system clock moves back.
			oldestIndex = 0;
		}

		_cachedLocale[oldestIndex] = key; 
		_timeStampsForCache[oldestIndex] = timeStamp;
		try {
			// A missing bundle is cached as null for this locale and is not retried until its slot
			// is reused.
			_cachedResourceBundle[oldestIndex] = ResourceBundle.getBundle(BUNDLE, locale);
		} catch (MissingResourceException ex) {
			_cachedResourceBundle[oldestIndex] = null;
		}
		return _cachedResourceBundle[oldestIndex];   
	}

	private String getResourceString(final Locale locale, final String key, final Object... objs) {
		
		// Without arguments the text is returned raw, so MessageFormat does not process its quotes
		// or braces. A missing key yields, for example, "!com.ralsalor.admin.serverError!".
		if(objs == null || objs.length == 0) {
			try {
				return getResourceBundle(locale).getString(key);
			} catch (MissingResourceException ex) {
				return '!' + key + '!';
			}
		} else {
			try {
				return MessageFormat.format(getResourceBundle(locale).getString(key), objs);
			} catch (MissingResourceException ex) {
				return '!' + key + '!';
			}
		} 
	}

	public String get(final Keys pKey, final Object... pArgs) {
		// Keys are looked up with the prefix, so serverError reads
		// "com.ralsalor.admin.serverError".
		return getResourceString(Locale.getDefault(), PREFIX + pKey.toString(), pArgs);
	}

	public String get(final java.util.Locale pLocale, final Keys pKey, final Object... pArgs) {
		return getResourceString(pLocale, PREFIX + pKey.toString(), pArgs);
	}

	/**
	 * Get a translated string, optionally using arguments in the message.
	 * 
	 * Use the message keys from the {@link Keys} class.
	 * 
	 * @param pKey
	 * @param pArgs
	 * 
	 * @return a localized string, where if an exception occurs, use the format !key! as the return value
	 */
	public static String getString(final Keys pKey, final Object... pArgs) {
		Messages instance = getInstance();
		return instance.get(pKey, pArgs);
	}

	public static String getString(final java.util.Locale pLocale, final Keys pKey, final Object... pArgs) {
		Messages instance = getInstance();
		return instance.get(pLocale, pKey, pArgs);
	}
	
	/**
	 * The constructor resets the shared cache arrays, so it must run only once; this synchronized
	 * check ensures that.
	 */
	public static synchronized Messages getInstance() {
		if (instance == null) {
			instance = new Messages();
		}
		return instance;
	}
	
	/**
	 * Gets the code for a given message key.
	 * The message is expected to be of the form <code>CODE: message</code>; the code is the text before the first ':'.
	 * @param pMessageKey the message key (for instance {@link Messages.Keys#appWithSameVersionExists})
	 * @param pArgs the message arguments (for the message to be properly filled with the specific case data (for instance, which version))
	 * @return the code associated with the given key, or an empty string if the message has no ':'.
	 */
	public static String getCode(final Keys pMessageKey, Object[] pArgs) {
		// For "CODE: message" this returns "CODE". The "!key!" text returned for a missing key has
		// no ':', so that case gives "".
		String msg = Messages.getString(pMessageKey, pArgs);
		int endIndex = msg.indexOf(":");
		if (endIndex != -1) {
			return msg.substring(0, endIndex);
		}
		return "";
	}
	
}
