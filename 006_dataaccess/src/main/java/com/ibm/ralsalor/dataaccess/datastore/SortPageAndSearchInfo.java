/*
 * Holds one query's paging, sorting and search settings in final fields. The derived copies set
 * page size and start index to -1, and optionally drop ordering, while keeping locale and search.
 */
package com.ibm.ralsalor.dataaccess.datastore;

import java.util.Locale;

public class SortPageAndSearchInfo {
    public final int pageSize;
    public final int startIndex;
    public final boolean ascending;
    
    public final String orderBy;
    public final Locale locale;
    
    public final String search; // search pattern
    /**
     * The constructor stores the caller's array reference directly, and the derived copies pass
     * the same reference on, so all of them share one array.
     */
    public final String[] searchScope;

    public SortPageAndSearchInfo(int pageSize, int startIndex, boolean ascending, String orderBy, Locale locale, String search, String[] searchScope)
    {
        this.pageSize = pageSize;
        this.startIndex = startIndex;
        this.ascending = ascending;
        
        this.orderBy = orderBy;
        this.locale = locale;
        
        this.search = search;
        this.searchScope = searchScope;
    }
    
    public SortPageAndSearchInfo getNoPagingInfo()
    {
        return new SortPageAndSearchInfo(-1, -1, this.ascending, this.orderBy, this.locale, this.search, this.searchScope);
    }
    
    public SortPageAndSearchInfo getNoPagingOrSortingInfo()
    {
        // A null orderBy removes ordering, but the ascending flag is still carried over.
        return new SortPageAndSearchInfo(-1, -1, this.ascending, null, this.locale, this.search, this.searchScope);
    }
    
    public boolean isSearchEnabled()
    {
        // An empty pattern counts as no search: search "" with scope {"name"} gives false, and so
        // does a non-empty pattern with a null scope.
        return (searchScope != null && search != null && search.length() > 0);
    }
    
    public String toStringDebug()
    {
        String rc = "pageSize=" + pageSize +
        " startIndex=" + startIndex +
        " ascending=" + ascending +
        " orderBy=" + orderBy +
        " locale=" + locale +
        " search=" + search;
                
        if (null == searchScope) {
            rc += " searchScope=null";
        }
        else {
            rc += " searchScope.length=" + searchScope.length;
            for (int i = 0; i < searchScope.length; i++) {
                rc += " searchScope[" + i +"]=" + searchScope[i];
            }
        }
        
        return rc;
    }
}
