package com.ibm.ralsalor.dataaccess.jpa.helper;

import java.util.Locale;

/**
 * Simple container for sort and paging information
 */
public class SortAndPageInfo {
	final public int pageSize;
	final public int offset;
	final public boolean ascending;
	final public String orderBy;
	
	/**
	 * Default constructor
	 * @param pageSize Max number of results to return. If full list is desired then set to -1
	 * @param offset Where in the result list to start
	 * @param ascending If specified, the data will be sorted ascending order
	 * @param orderBy If specified, the data will be sorted by this field. Example "id". Field mapping will be applied.
	 * @param locale The locale that used to check orderBy field.
	 */
	public SortAndPageInfo(int pageSize, int offset, boolean ascending, String orderBy, Locale locale){
		this.pageSize = pageSize;
		this.offset = offset;
		this.ascending = ascending;
		this.orderBy = orderBy;
		this.locale = locale;
	}
	
	/**
	 * Keeps the sort direction, field and locale, but sets pageSize and offset to -1, the value
	 * the constructor documents as "full list".
	 */
	public SortAndPageInfo getNoPagingInfo(){
		SortAndPageInfo rc = new SortAndPageInfo(-1, -1, ascending, orderBy, locale);
		return rc;
	}
	
	/**
	 * Like getNoPagingInfo, but also drops orderBy, for callers that only need the set of rows,
	 * such as the count methods.
	 */
	public SortAndPageInfo getNoPagingOrSortingInfo(){
		SortAndPageInfo rc = new SortAndPageInfo(-1, -1, ascending, null, locale);
		return rc;
	}

	final public Locale locale;
	
	public String toStringDebug(){
		String rc = "pageSize=" + pageSize + " offset=" + offset + " ascending=" + ascending + " orderBy=" + orderBy + " locale=" + locale;
		return rc;
	}
}
