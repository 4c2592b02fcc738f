package com.ibm.ralsalor.dataaccess.datastore;

import com.ibm.icu.text.CollationKey;
import com.ibm.icu.text.Collator;
import com.ibm.icu.text.StringSearch;
import com.ibm.icu.text.UTF16;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.text.StringCharacterIterator;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.SimpleTimeZone;

public class DataUtil
{
	private DataUtil() {}

	//==================================================================
	// This code is useful for debugging JPA entities.
	//==================================================================
	 static public final boolean DEBUG_JPA_ENTITIES = true;

	 //==================================================================
	 // Good to have these constants in one place!
	 //==================================================================
	 static public final String PROP_NAME_DRIVER 		= "openjpa.ConnectionDriverName";
	 static public final String PROP_NAME_URL    		= "openjpa.ConnectionURL";
	 static public final String PROP_NAME_USER   		= "openjpa.ConnectionUserName";
	 static public final String PROP_NAME_PASSWORD  	= "openjpa.ConnectionPassword";

	//==================================================================
	// This code is useful for simplifying equals()
	//==================================================================
	static public boolean isEqual(Object a, Object b) {
		// Two nulls count as equal; a null never equals a non-null.
		if (a == b)
			return true;
		if (a == null || b == null)
			return false;
		return a.equals(b);
	}

	//==================================================================
	// These convenience methods and constants are for user-friendly
	// storage of booleans in data bases
	//==================================================================

	//******************************************************************
	static public boolean fromYesNoString (String arg)
	{
		// Only "Y" or "y" is true; null, "N" and anything else are false.
		return Y.equalsIgnoreCase(arg);
	}

	//******************************************************************
	static public boolean fromYesNoChar (char arg)
	{
		return fromYesNoString(Character.toString(arg));
	}

	//******************************************************************
	static public String toYesNoString (boolean arg)
	{
		return arg ? Y : N;
	}

	//******************************************************************
	static public char toYesNoChar (boolean arg)
	{
		return toYesNoString(arg).charAt(0);
	}
	
	//******************************************************************
	static public String toDateString (Date date)
	{
		// UTC with a literal 'Z', e.g. time 0 gives "1970-01-01T00:00:00.000Z". A new formatter is
		// built per call, so no SimpleDateFormat instance is shared between threads.
		SimpleDateFormat format =  new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		Calendar cal = Calendar.getInstance(new SimpleTimeZone(0, "GMT"));
		format.setCalendar(cal);
		return format.format(date);
	}
	
	//******************************************************************
	static public Date fromDateString(String arg) throws ParseException
	{
		SimpleDateFormat format =  new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		Calendar cal = Calendar.getInstance(new SimpleTimeZone(0, "GMT"));
		format.setCalendar(cal);
		// The trailing 'Z' must be present; the value is read as UTC.
		return format.parse(arg);
	}
	
	public static Date toDate(long x) {
		// Returns a java.sql.Timestamp, whose equals is false for a plain Date with the same time.
		return new Timestamp(x);
	}
	
	public interface StringAccess {
		String getString(Object elt);
	}
	
	/**
	 * A factor of -1 reverses the order. Case-sensitive sorting compares code points. Otherwise a
	 * locale collator at quaternary strength is used, and if it cannot be created, plain
	 * String.compareTo order applies. Arrays.sort keeps equal elements in input order.
	 */
	public static void sortForStrings(Object[] array, final StringAccess accessor, boolean ascending, final boolean caseSensitive, Locale locale) {
		final int factor = ascending ? 1 : -1;
		final StringAccess acc = accessor;
		Collator col = null;
		UTF16.StringComparator scomp = null;
		if( caseSensitive )
			scomp = new UTF16.StringComparator(true, false, 0);
		else {
			try {
				col = Collator.getInstance(locale);
				col.setStrength(Collator.QUATERNARY);
			} catch( Exception e ) {}
		}
		
		final UTF16.StringComparator fscomp = scomp;
		final Collator fcol = col;
		
		Comparator<Object> c = new Comparator<Object>() {
			public int compare(Object a, Object b) {
				String sa = acc.getString(a);
				String sb = acc.getString(b);
				if( fscomp != null )
					return factor * fscomp.compare(sa, sb);
				if( fcol != null ) {
					// Keys are rebuilt on every comparison.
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
	 * Indicate whether a string contains a key. If ignoreCase is true it performs a search that ignores case differences.
	 * @param s the string to search
	 * @param key the key to search for
	 * @param ignoreCase true if the search should ignore differences in case of the string or key.
	 * @param locale which locale to use when searching and when converting to lower case
	 * @return true if the key was found in the string
	 */
	public static boolean stringContains(String s, String key, boolean ignoreCase, Locale locale) {
		if( ignoreCase ) {
			// Lowercasing with the given locale happens before the search, so the fallback below
			// also compares the lowercased strings.
			s = s.toLowerCase(locale);
			key = key.toLowerCase(locale);
		}
		
		StringCharacterIterator i = new StringCharacterIterator(s);
		
		try {
			StringSearch search = new StringSearch(key, i, locale);
			int pos = search.first();
			return pos != StringSearch.DONE;
		} catch (Exception e) {
			// if the locale-aware search fails, fall back on the exact contains.
			return s.contains(key);
		}
	}
	
	// The following constants are used elsewhere in this class
	static private final String Y = "Y";
	static private final String N = "N";

}
