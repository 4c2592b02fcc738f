package com.ibm.ralsalor.admin.common.util;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.ibm.icu.text.CollationKey;
import com.ibm.icu.text.Collator;
import com.ibm.icu.text.StringSearch;
import com.ibm.icu.text.UTF16;

import java.io.Reader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.text.StringCharacterIterator;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.SimpleTimeZone;

/*
 * A few useful string utility functions
 */
public class StringUtil {
	private StringUtil() {
	}

	public static interface StringAccess {
		public String getString(Object o);
	}

	public static StringAccess STRING_ARRAY_ACCESS = new StringAccess() {
		public String getString(Object o) {
			return (String) o;
		}
	};

	private static DateFormat ISO_8601_GMT_format;

	static {
		// The US locale keeps digits and field text fixed whatever the default locale is, and the
		// zero-offset GMT calendar makes the literal 'Z' in the pattern true. Times carry
		// millisecond precision.
		Locale dateLocale = Locale.US; 
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", dateLocale);
		Calendar cal = Calendar.getInstance(new SimpleTimeZone(0, "GMT"), dateLocale);
		sdf.setCalendar(cal);
		ISO_8601_GMT_format = sdf; 
	}
	
	/**
	 * Sorts a in place by the string store extracts from each element. ascending false negates
	 * every comparison, reversing the order; Arrays.sort is stable for objects, so equal strings
	 * keep their input order either way.
	 */
	public static void sortForStrings(Object[] a, StringAccess store, boolean ascending, boolean caseSensitive, Locale locale){
		int factor = (ascending ? 1 : -1);
		final StringAccess acc = store;
		Collator col = null;
		UTF16.StringComparator scomp = null;
		if (caseSensitive){
			// Code point order without case folding.
			scomp = new UTF16.StringComparator(true, false, 0); 
		}else{
			// If no collator can be made for the locale, col stays null and the comparator falls
			// back to String.compareTo, which orders by UTF-16 code units.
			try {
		    	col = Collator.getInstance(locale);
		    	col.setStrength(3);
		    } catch (Exception e){
		    }
		}
		final UTF16.StringComparator fscomp = scomp;
		final Collator fcol = col;
		
		Comparator<Object> c = new Comparator<Object>() {
			public int compare(Object left, Object right){
				String leftS = acc.getString(left);
				String rightS = acc.getString(right);
				if (null != fscomp){
					return factor*fscomp.compare( leftS, rightS);
				} else if( null != fcol){
					// Keys are built inside each comparison, so an element's key is recomputed
					// every time it is compared.
					CollationKey leftKey = fcol.getCollationKey(leftS);
					CollationKey rightKey = fcol.getCollationKey(rightS);
					return factor*leftKey.compareTo(rightKey);
				} else {
					return factor*leftS.compareTo(rightS);
				}
			}
		};
		Arrays.sort(a, c);
	}

	/**
	 * Does a string contain a substring?
	 * 
	 * @param string
	 *            the string to search
	 * @param substring
	 *            the substring to look for
	 * @param ignoreCase
	 *            should comparisons ignore case?
	 * @param locale
	 *            what locale to compare using
	 * @return true if substring may be found
	 */
	public static boolean stringContains(String string, String substring,
			boolean ignoreCase, Locale locale) {
		// Both sides are lowercased with the same locale before the locale-aware search.
		if (ignoreCase) {
			string = string.toLowerCase(locale);
			substring = substring.toLowerCase(locale);
		}
		StringCharacterIterator sci = new StringCharacterIterator(string);
		try {
			StringSearch s = new StringSearch(substring, sci, locale);
			int i = s.first();
			return i != StringSearch.DONE;
		} catch (Exception e) {
			return string.contains(substring);
		}
	}
	
	//Turn a Date instance into a String
	public static String toDateString(Date date){
		synchronized (ISO_8601_GMT_format) {
			return ISO_8601_GMT_format.format(date);
		}
	}
	
	//Turn a string  into a date instance
	public static Date fromDateString(String arg) throws ParseException {
		synchronized (ISO_8601_GMT_format) {
			return FormatUtil.parseFully(ISO_8601_GMT_format, arg);
		}
	}
	
	// Is a string null or empty
	public static boolean isNullOrEmpty(String arg){
		return arg == null || arg.length() == 0;
	}

	public static String escapequote(String str) {
		if (str == null) {
			return null;
		} else {
			// Backslashes must be doubled before quotes are escaped; in the other order the
			// backslash added for each quote would be doubled too. Example: a"b\c becomes a\"b\\c.
			str = str.replaceAll("\\\\", "\\\\\\\\");
			return str.replaceAll("\"", "\\\\\"");
		}
	}

	public static String unescapequote(String str) {
		if (str == null) {
			return null;
		} else {
			// Undoes escapequote in reverse order, escaped quotes first and then doubled
			// backslashes, so a\"b\\c gives back a"b\c.
			str = str.replaceAll("\\\\\"", "\"");
			return str.replaceAll("\\\\\\\\", "\\\\");
		}
	}
	
	final private static JsonParser JSON_PARSER = new JsonParser();
	
	/**
	 * If the input json is syntactically correct, then parse it, 
	 * otherwise throw a JsonParseException.
	 * @param json input json data
	 * @return the parsed JsonElement, e.g. a JsonObject if the json was a Map, or a JsonArray 
	 * if JSON data was an Array.
	 * @throws JsonParseException if JSON data was not valid
	 */
	public static  JsonElement parseAsJson(String json) throws JsonParseException { 
		return JSON_PARSER.parse(json);
	}
	/**
	 * If the input json is syntactically correct, then parse it, and if the 
	 * resulting data is a map, return it.
	 * @param json input json data
	 * @return An instance of JsonObject of Map, if the json data was of correct form.
	 * @throws JsonParseException if JSON data was not valid
	 */
	public static  JsonObject parseAsJsonObject(String json) throws JsonParseException { 
		// A valid document that is not an object, such as an array, makes getAsJsonObject throw
		// IllegalStateException rather than JsonParseException.
		return parseAsJson(json).getAsJsonObject();
	}

	/**
	 * If the input json is syntactically correct, then parse it, 
	 * otherwise throw a JsonParseException.
	 * @param reader a source which contains json data
	 * @return the parsed JsonElement, e.g. a JsonObject if the json was a Map, or a JsonArray 
	 * if JSON data was an Array.
	 * @throws JsonParseException if JSON data was not valid
	 */
	public static  JsonElement parseAsJson(Reader reader) throws JsonParseException { 
		return JSON_PARSER.parse(reader);
	}

	/**
	 * If the input json is syntactically correct, then parse it, and if the 
	 * resulting data is a map, return it.
	 * @param reader a source which contains json data
	 * @return An instance of JsonObject of Map, if the json data was of correct form.
	 * @throws JsonParseException if JSON data was not valid
	 */
	public static  JsonObject parseAsJsonObject(Reader reader) throws JsonParseException { 
		// Same rule as the String overload: a non-object document throws IllegalStateException.
		return parseAsJson(reader).getAsJsonObject();
	}
	
    /**
     * Null gives "". Known ids are matched ignoring case and mapped to fixed names, some unlike
     * plain camel case (blackberry gives BlackBerry6and7, air gives AdobeAir). Anything else gets
     * its first character uppercased and whitespace removed from the rest, so "my env" gives
     * "Myenv"; a leading space is kept.
     */
    public static String getCamelCaseEnvironmentName(String envId) {
        if (envId == null) {
            return "";
        }
        if (envId.equalsIgnoreCase("iphone")) {
            return "IPhone";
        }else if (envId.equalsIgnoreCase("ipad")) {
            return "IPad";
        }else if (envId.equalsIgnoreCase("android")) {
            return "Android";
        }else if (envId.equalsIgnoreCase("blackberry")) {
            return "BlackBerry6and7";
        }else if (envId.equalsIgnoreCase("blackberry10")) {
            return "BlackBerry 10";
        }else if (envId.equalsIgnoreCase("windowsphone8")) {
            return "WindowsPhone8";
        }else if (envId.equalsIgnoreCase("windows8")) {
            return "Windows8";
        }else if (envId.equalsIgnoreCase("WindowsPhoneUniversal")) {
        	return "WindowsPhoneUniversal";
		}else if (envId.equalsIgnoreCase("air")) {
            return "AdobeAir";
        }else if (envId.equalsIgnoreCase("mobilewebapp")) {
            return "MobileWeb";
        }else if (envId.equalsIgnoreCase("desktopbrowser")) {
            return "DesktopBrowser";
        }else if (envId.equalsIgnoreCase("common")) {
            return "Common";
        }else if (envId.equalsIgnoreCase("Androidnative")) {
            return "AndroidNative";
        }else if (envId.equalsIgnoreCase("iOSnative")) {
            return "IOSNative";
        }else if (envId.equalsIgnoreCase("JavaMEnative")) {
            return "JavaMENative";
        }else if (envId.equalsIgnoreCase("WindowsPhone8native")) {
            return "WindowsPhone8Native";
        }else if (envId.equalsIgnoreCase("Windows8native")) {
            return "Windows8Native";
        }else if (envId.equalsIgnoreCase("WindowsPhoneUniversalnative")) {
        	return "WindowsPhoneUniversalNative";
		} else {
            String ret = envId;
            if(!envId.isEmpty()){
                ret = envId.substring(0, 1).toUpperCase()+ envId.substring(1).replaceAll("\\s+","");
            }
            return ret;
        }
		}

	/**
	 * Returns the MD5 digest of the UTF-8 bytes as hex. If MD5 is unavailable the input itself
	 * comes back unhashed.
	 */
	public static String makeHash(String aString) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] val;
			try {
				// Falls back to the platform default charset if UTF-8 encoding throws.
				val = aString.getBytes("UTF-8");
			} catch (Exception LE) {
				val = aString.getBytes();
			}
			byte[] hash = md.digest(val);
			StringBuilder hashString = new StringBuilder();
			for (int i = 0; i < hash.length; ++i) {
				String hex = Integer.toHexString(hash[i] & 0xff);
				if (hex.length() == 1) {
					hashString.append('0' + hex);
	    		}else {
					hashString.append(hex);
	    		}
	    	}

			return hashString.toString();

	    }catch (NoSuchAlgorithmException exc) {
	    	exc.printStackTrace();
	    }

		return aString;
	    }
	}
