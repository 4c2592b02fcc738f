/*
 * String helpers: locale-aware sorting and substring search through ICU, ISO-8601 UTC timestamp
 * formatting and parsing, backslash and quote escaping, Gson JSON parsing, mapping environment ids
 * to display names, and MD5 hex hashing. Sorting reads each element's sort string through a
 * StringAccess, so arrays of any element type can be ordered by a derived string. The two date
 * methods share one DateFormat and lock on it for each use, because SimpleDateFormat keeps mutable
 * state.
 */
package com.ibm.ralsalor.admin.common.util;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.ibm.icu.text.CollationKey;
import com.ibm.icu.text.Collator;
import com.ibm.icu.text.StringSearch;
import com.ibm.icu.text.UTF16;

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

@SuppressWarnings("javadoc")
public class StringUtil {

	private StringUtil() {}

	/**
	 * Supplies the string an element is sorted by.
	 */
	public static interface StringAccess	{
		public String getString(Object object);
	};
	
	 private static DateFormat ISO_8601_GMT_format;

	 /**
	  * For arrays whose elements are Strings; any other element type fails the cast with a
	  * ClassCastException.
	  */
	 public static StringAccess STRING_ARRAY_ACCESS = new StringAccess() {
		 public String getString(Object object)
		 {
			 return (String) object;
		 }
	 };
	 
	 static {
		  Locale neutral = Locale.US;
		  // The literal 'Z' together with a zero-offset calendar renders the epoch as
		  // "1970-01-01T00:00:00.000Z".
		  SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
		                                                 neutral);
		  Calendar cal = Calendar
		      .getInstance(new SimpleTimeZone(0, "GMT"), neutral);
		  format.setCalendar(cal);
		  ISO_8601_GMT_format = format;		 

	 }
	 
	 /**
	  * Sorts the array in place. Case-sensitive sorting compares by code point. Otherwise it uses
	  * the locale's ICU collator at quaternary strength, and if the collator cannot be created it
	  * falls back to String.compareTo. A descending sort multiplies each result by -1.
	  */
	 public static void sortForStrings(Object array[], final StringAccess acc,
			 final boolean ascending, boolean caseSensitive, final Locale locale) {
		    final int factor = ascending ? 1 : -1;
		    Collator col = null;
		    UTF16.StringComparator scomp = null;
		    if (caseSensitive) {
		      scomp = new UTF16.StringComparator(true, false, 0);
		    } else {
		      try {
		        col = Collator.getInstance(locale);
		        col.setStrength(Collator.QUATERNARY);
		      } catch (Exception e) {

		      }
		    }
		    final UTF16.StringComparator fscomp = scomp;
		    final Collator fcol = col;
		    Comparator<Object> c = new Comparator<Object>() {
		      public int compare(Object first, Object second) {
		        String sa = acc.getString(first);
		        String sb = acc.getString(second);
		        if (fscomp != null) {
		          return factor * fscomp.compare(sa, sb);
		        } else if (fcol != null) {
		          // Collation keys are rebuilt for every comparison, so large arrays pay for this
		          // on every call.
		          CollationKey ka = fcol.getCollationKey(sa);
		          CollationKey kb = fcol.getCollationKey(sb);
		          return factor * ka.compareTo(kb);
		        }
		        return factor * sa.compareTo(sb);
		      }
		    };
		    Arrays.sort(array, c);		  
		  }
	 
		 /**
		 * Internationalized routine to search a string for a search key.
		 *
		 * @param s
		 *            string to be searched
		 * @param key
		 *            search key
		 * @param ignoreCase
		 *            if true, both strings are lower-cased before the search
		 * @param locale
		 *            locale used for lower-casing and for the search
		 * @return true if s contains key
		 */
		public static boolean stringContains(String s, String key, boolean ignoreCase,
				Locale locale) {
			  if (ignoreCase) {
				  s = s.toLowerCase(locale);
				  key = key.toLowerCase(locale);
			  }
		    StringCharacterIterator i = new StringCharacterIterator(s);
		    try {
		      StringSearch search = new StringSearch(key, i, locale);
		      int pos = search.first();
		      return pos != StringSearch.DONE;
		    } catch (Exception e) {
		    }
		    // Reached only when the ICU search throws; it then does a plain substring test on the
		    // possibly lower-cased strings.
		    return s.contains(key);
		  }
		
	 public static String toDateString(Date date) {
		 synchronized (ISO_8601_GMT_format) {
			 return ISO_8601_GMT_format.format(date);
		 }
	 }
	 
	 public static Date fromDateString(String arg) throws ParseException {
		 synchronized (ISO_8601_GMT_format) {
			 // Uses the same lock as toDateString, so formatting and parsing never touch the
			 // shared formatter at the same time.
			 return FormatUtil.parseFully(ISO_8601_GMT_format, arg);
		 }
	 }
	 
	 public static String escapequote(String s) {
		 if (s == null)
			 return null;
		 // Backslashes are doubled before quotes are escaped, so the backslashes added for quotes
		 // are not doubled again: a"b\c becomes a\"b\\c.
		 return s.replaceAll("\\\\", "\\\\\\\\").replaceAll("\"", "\\\\\"");
	 }

	 public static String unescapequote(String s) {
		 if (s == null)
			 return null;
		 // Undoes escapequote in reverse order: a\"b\\c first becomes a"b\\c, then a"b\c.
		 return s.replaceAll("\\\\\"","\"").replaceAll("\\\\\\\\","\\\\");
	 }
	 
	 private static final JsonParser JSON_PARSER = new JsonParser();
	 
	 public static JsonElement parseAsJson(String s) throws JsonParseException {
		 return JSON_PARSER.parse(s);
	 }
	 public static JsonObject parseAsJsonObject(String s) throws JsonParseException {
		 // Gson throws IllegalStateException when the parsed value is valid JSON but not an
		 // object.
		 return parseAsJson(s).getAsJsonObject();
	 }

	 /**
	  * Known ids match in any letter case. Any other id gets its first character upper-cased and
	  * whitespace removed from the rest, so "my env" becomes "Myenv". null gives "".
	  */
	 public static String getCamelCaseEnvironmentName(String envId){
	        if (envId == null)
	            return "";
	        else if (envId.equalsIgnoreCase("iphone"))
	            return "IPhone";
	        else if (envId.equalsIgnoreCase("ipad"))
	            return "IPad";
	        else if (envId.equalsIgnoreCase("android"))
	            return "Android";
	        else if (envId.equalsIgnoreCase("blackberry"))
	            return "BlackBerry6and7";
	        else if (envId.equalsIgnoreCase("blackberry10"))
	            return "BlackBerry 10";
	        else if (envId.equalsIgnoreCase("windowsphone8"))
	            return "WindowsPhone8";
            else if (envId.equalsIgnoreCase("windows8"))
                return "Windows8";
	        else if (envId.equalsIgnoreCase("air"))
	            return "AdobeAir";
	        else if (envId.equalsIgnoreCase("mobilewebapp"))
	            return "MobileWeb";
	        else if (envId.equalsIgnoreCase("desktopbrowser"))
	            return "DesktopBrowser";
	        else if (envId.equalsIgnoreCase("common"))
	            return "Common";
	        else if (envId.equalsIgnoreCase("Androidnative"))
	            return "AndroidNative";
	        else if (envId.equalsIgnoreCase("iOSnative"))
	            return "IOSNative";
	        else if (envId.equalsIgnoreCase("JavaMEnative"))
	            return "JavaMENative";
	        else if (envId.equalsIgnoreCase("WindowsPhone8native"))
	            return "WindowsPhone8Native";
	        else if(envId.equalsIgnoreCase("Windows8native"))
	        	return "Windows8Native";
	        String ret = envId;
	        if (!envId.isEmpty()) {
	            ret = envId.substring(0, 1).toUpperCase() + envId.substring(1).replaceAll("\\s+", "");
	        }

	        return ret;

	    }

	 /**
	  * Builds a 32-character lowercase hex MD5 digest with two digits per byte, padding 0x0a to
	  * "0a". If the platform has no MD5, it prints the stack trace and returns the input
	  * unchanged.
	  */
	 public static String makeHash(String aString) {
		  try {

	 		MessageDigest md = MessageDigest.getInstance("MD5"); //$NON-NLS-1$
	 		byte[] val;
	 		try {
	 			val = aString.getBytes("UTF-8"); //$NON-NLS-1$
	 		} catch (Exception e) {
	 			// Used only if the UTF-8 encoding call throws; it then hashes the bytes in the
	 			// platform's default charset.
	 			val = aString.getBytes();
	 		}
	 		byte[] hash = md.digest(val);

	 		StringBuilder hashString = new StringBuilder(); 
	 		for (int i = 0; i < hash.length; i++) {
	 			String hex = Integer.toHexString(hash[i] & 0xff); 
	 			if (hex.length() == 1) {
	 				hashString.append('0' + hex);
	 			} else {
	 				hashString.append(hex);
	 			}
	 				}
	 		return hashString.toString();
		  } catch (NoSuchAlgorithmException exc) {
			  exc.printStackTrace();
		  }
		  return aString;
	  }
}
