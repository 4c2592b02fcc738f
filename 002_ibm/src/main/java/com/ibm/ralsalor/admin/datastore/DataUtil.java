package com.ibm.ralsalor.admin.datastore;

import com.google.gson.JsonElement;
import com.ibm.icu.text.CollationKey;
import com.ibm.icu.text.Collator;
import com.ibm.icu.text.StringSearch;
import com.ibm.icu.text.UTF16;
import com.ibm.ralsalor.admin.common.util.StringUtil;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.text.StringCharacterIterator;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DataUtil {

	private static final Logger sLogger = Logger.getLogger(DataStoreManager.class.getName());
    private static final String sourceClass = DataStoreManager.class.getName();
    
	public static final boolean DEBUG_JPA_ENTITIES = true;
	
	private DataUtil() {
		// No-op in private default constructor to avoid instantiation
	}
	
    /**
     * Two nulls are equal; a null and a non-null are not.
     */
    public static boolean isEqual(Object a, Object b) {
    	if (a == b) {
    		return true;
    	}
    	else if (a != null && b != null) {
    		return a.equals(b);
    	}
    	else {
    		// One of a or b is null, and the other isn't
    		return false;
    	}
    }

    /**
     * @param arg Y or N (case-insensitive)
     * @return true if arg is Y, false otherwise (null and empty string have value false)
     */
    public static boolean fromYesNoString(String arg) {
    	// Only "Y" or "y" gives true; "N", any other text and null all give false.
    	return "Y".equalsIgnoreCase(arg);
    }
    
    /**
     * @param arg Y or N (case-insensitive)
     * @return the corresponding boolean
     */
    public static boolean fromYesNoChar(char arg) {
    	return fromYesNoString(Character.toString(arg));
    }
    
    /**
     * @return Y or N
     */
    public static String toYesNoString(boolean arg) {
    	return arg ? "Y" : "N";
    }
    
    /**
     * @return Y or N
     */
    public static char toYesNoChar(boolean arg) {
    	// We know the string is one character long
    	return toYesNoString(arg).charAt(0);
    }
    
    /**
     * @param date
     * @return ISO 8601 formatted date string
     */
    public static String toDateString(Date date) {
    	// A new formatter on every call, because SimpleDateFormat instances are not thread-safe.
    	// The GMT calendar makes the literal 'Z' accurate, e.g. epoch 0 gives
    	// "1970-01-01T00:00:00.000Z".
    	SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    	Calendar cal = Calendar.getInstance(new SimpleTimeZone(0, "GMT"));
		format.setCalendar(cal);
    	return format.format(date);
    }
    
    /**
     * @param arg ISO 8601 formatted date
     * @return the parsed date
     * @throws ParseException
     */
    public static Date fromDateString(String arg) throws ParseException {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		Calendar cal = Calendar.getInstance(new SimpleTimeZone(0, "GMT"));
		format.setCalendar(cal);
    	// 'Z' is matched as a literal, so the input must end with it. The fields are read as GMT.
    	return format.parse(arg);
    }
    
    public static Date toDate(long x) {
    	// The result is a java.sql.Timestamp, whose equals returns false for a plain Date.
    	return new Timestamp(x);
    }
    
    /**
     * Orders by natural ordering of the accessor's return values. Those values must be non-null
     * and mutually Comparable, or compare throws.
     */
    private static class LocaleIndependentComparator<T> implements Comparator<T> {
    	
    	private final Method accessorMethod;
    	private final boolean ascending;
		
		public LocaleIndependentComparator(Method accessorMethod, boolean ascending) {
			this.accessorMethod = accessorMethod;
			this.ascending = ascending;
		}
		
		@Override
		public int compare(T o1, T o2) {
			Object v1;
			try {
				v1 = accessorMethod.invoke(o1);
			}
			catch (Exception e) {
				throw new RuntimeException("Failed to invoke method " + accessorMethod + " on object " + o1);
			}
			Object v2;
			try {
				v2 = accessorMethod.invoke(o2);
			}
			catch (Exception e) {
				throw new RuntimeException("Failed to invoke method "+ accessorMethod + " on object " + o2);
			}
			int c = ((Comparable<Object>)v1).compareTo((Comparable<Object>)v2);
			
			if (ascending) {
				return c;
			}
			else {
				// Descending maps the result to -1, 0 or 1 instead of negating it, which avoids
				// overflow when c is Integer.MIN_VALUE.
				return (c > 0) ? -1 : ((c < 0) ? 1 : 0);
			}
		}
    }
    
    private static class StringComparator<T> implements Comparator<T> {
    	
    	private final Method accessorMethod;
    	private final Collator coll;
    	private final boolean ascending;
		
		public StringComparator(Method accessorMethod, Locale locale, boolean ascending) {
			this.accessorMethod = accessorMethod;
			this.coll = Collator.getInstance(locale);
			this.ascending = ascending;
		}
		
		@Override
		public int compare(T o1, T o2) {
			String v1;
			try {
				v1 = (String)accessorMethod.invoke(o1);
			}
			catch (Exception e) {
				throw new RuntimeException("Failed to invoke method " + accessorMethod + " on object " + o1 + " or cast to String");
			}
			String v2;
			try {
				v2 = (String)accessorMethod.invoke(o2);
			}
			catch (Exception e) {
				throw new RuntimeException("Failed to invoke method "+ accessorMethod + " on object " + o2  + " or cast to String");
			}
			int c = coll.compare(v1, v2);
			
			if (ascending) {
				return c;
			}
			else {
				return (c > 0) ? -1 : ((c < 0) ? 1 : 0);
			}
		}
    }
    
    private static <T> Comparator<T> getComparator(Method accessorMethod, FieldDatatype datatype, Locale locale, boolean ascending) {
    	if (datatype == FieldDatatype.STRING) {
    		return new StringComparator<T>(accessorMethod, locale, ascending);
    	}
    	else {
    		return new LocaleIndependentComparator<T>(accessorMethod, ascending);
    	}
    }
    
    /**
     * Sorts only when orderBy names a known field and there are at least 2 items; an unknown field
     * is logged and the order is kept. Arrays.sort on objects is stable, so equal keys keep their
     * input order. A null spInfo returns the whole list.
     */
    public static <T> Page<T> applySortAndPage(List<T> list, Class<T> Tclass, Map<String, FieldAccessor> sortableFields, SortAndPageInfo spInfo) {
    	
    	int totalCount = list.size();
    	if (spInfo != null) {
    		if (spInfo.orderBy != null) {
    			// Sorting is requested
    			FieldAccessor accessor = sortableFields.get(spInfo.orderBy);
        		if (accessor == null) {
        			sLogger.log(Level.INFO, "Sorting by field '" + spInfo.orderBy + "' is not supported for " + Tclass);
        		}
        		else {
        			if (list.size() > 1) {
        				Method accessorMethod = accessor.getMethod(Tclass);
        				@SuppressWarnings("unchecked")
        				T[] array = list.toArray((T[]) Array.newInstance(Tclass, list.size()));
        				Comparator<T> comparator = getComparator(accessorMethod, accessor.datatype, spInfo.locale, spInfo.ascending);
        				Arrays.sort(array, comparator);
        				list = Arrays.asList(array);
        			}
        		}
    		}
    		
    		// Apply pagination
    		int startIndex = (spInfo.offset > 0) ? spInfo.offset : 0;
    		// offset <= 0 means 0, and pageSize <= 0 means all remaining items. Example: 10 items,
    		// offset 8, pageSize 5 gives items 8 and 9 with totalCount 10. An offset at or past
    		// the end gives an empty page.
    		int endIndex = (spInfo.pageSize > 0) ? (startIndex + spInfo.pageSize) : totalCount;
    		if (startIndex < totalCount) {
    			list = list.subList(startIndex, Math.min(endIndex, totalCount));
    		}
    		else {
    			list = Collections.emptyList();
    		}
    	}
    	return getPage(list, totalCount, spInfo);
    }
    
    /**
     * @param list the data
     * @param totalCount the total size of all the data
     * @param pSPInfo what sort and page info applies to the data
     * @return the page holding the data
     */
    public static <T> Page<T> getPage(List<T> list, long totalCount, SortAndPageInfo pSPInfo) {
    	// Guard against incomplete or invalid information
    	long startIndex = 0;
    	// Stays -1 when no positive page size is given.
    	int pageSize = -1;
    	if (pSPInfo != null) {
    		if (pSPInfo.offset > 0) {
    			startIndex = pSPInfo.offset;
    		}	
    		if (pSPInfo.pageSize > 0) {
    			pageSize = pSPInfo.pageSize;
    		}
    	}
    	
    	return new PageImpl<T>(list, startIndex, totalCount, pageSize);
    }
    
    ///////////////////////////////////////////
    // For sortForStrings() and stringContains()
    ///////////////////////////////////////////
    
    public interface StringAccess {
    	public String getString(Object obj);
    }
    
    /**
     * Case-sensitive sorting uses code point order. Otherwise an ICU collator for the locale is
     * used; if creating it fails, String.compareTo is used. factor reverses the order for
     * descending.
     */
    public static void sortForStrings(Object[] array, final StringAccess accessor, final boolean ascending, final boolean caseSensitive, final Locale locale) {
    	final int factor = ascending ? 1 : -1;
    	final StringAccess acc = accessor;
    	Collator col = null;
    	UTF16.StringComparator scomp = null;
    	// A case-sensitive sort uses binary (code point) comparison.
    	// Otherwise, a locale-aware collator is used.
		if (caseSensitive) {
			// The arguments are code point order and ignoreCase=false, with no special options.
			scomp = new UTF16.StringComparator(true /*code point order*/, false /*case sensitive*/, 0);
		}
		else {
			try {
				col = Collator.getInstance(locale);
				// At tertiary strength, case only breaks ties between strings equal at base and
				// accent level, so "a" and "A" stay distinct but sort next to each other.
				col.setStrength(3 /*Collator.TERTIARY */);
			} catch (Exception e) {
				// Ignored; the sort falls back to String.compareTo().
			}
		}
		
		final UTF16.StringComparator fscomp = scomp;
		final Collator fcol = col;

    	Comparator<Object> c = new Comparator<Object>() {
    		
			@Override
			public int compare(Object a, Object b) {
				String sa = acc.getString(a);
				String sb = acc.getString(b);
				if (fscomp != null) {
					// do (potentially) fast binary sort using Unicode
					return factor * fscomp.compare(sa,sb);
				} else if (fcol != null) {
				    //Use collation key (potentially) faster than Collator.compare
					CollationKey ka = fcol.getCollationKey(sa);
					CollationKey kb = fcol.getCollationKey(sb);
					return factor * ka.compareTo(kb);
				}
				else {
					// not caseSensitive, locale-independent sort
					return (factor * sa.compareTo(sb));
				}
			}
    		
    	};
    	Arrays.sort(array,c);
    }
    
    /**
     * Lowercases both strings with the given locale, then searches with ICU StringSearch for that
     * locale. If the search throws, it falls back to String.contains.
     */
    public static boolean stringContains(String s, String key, boolean ignoreCase, Locale locale) {
    	// Lower-case both strings for a case-insensitive search.
    	if (ignoreCase ) {
    		s = s.toLowerCase(locale);
    		key = key.toLowerCase(locale);
    	}
    	
    	StringCharacterIterator i = new StringCharacterIterator(s);
    	try {
    		StringSearch search = new StringSearch(key, i, locale);
    		int pos = search.first();
    		// DONE means no match was found.
    		return pos != StringSearch.DONE;
    	} catch (Exception e) {
    		// If the ICU search fails, revert to using String.contains()
    	}
    	return s.contains(key);
    }
    
    public static JsonElement parseAsJson(String s) {
    	return StringUtil.parseAsJson(s);
    }
    
    public static boolean isNullOrEmpty(String s) {
    	return StringUtil.isNullOrEmpty(s);
    }
}
