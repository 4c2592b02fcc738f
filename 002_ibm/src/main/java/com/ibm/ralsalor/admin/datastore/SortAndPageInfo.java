package com.ibm.ralsalor.admin.datastore;

import java.util.Locale;

/**
 * Contains sort order plus offset (always) and pageSize and bookmark (one of them will be specified for paging)
 */
public class SortAndPageInfo {
  
  public final int pageSize;
  public final int offset; // index of the first record; decoded from the bookmark when one is given
  public final String bookmark; // null when paging by offset
  public final boolean ascending;
  public final String orderBy; // null means no sorting
  public final Locale locale;

  /**
   * A null bookmark marks offset paging.
   */
  public SortAndPageInfo(int pageSize, int offset, boolean ascending, String orderBy, Locale locale) {
    this.pageSize = pageSize;
    this.offset = offset;
    this.bookmark = null;
    this.ascending = ascending;
    this.orderBy = orderBy;
    this.locale = locale;
  }
  
  public SortAndPageInfo(int pageSize, String bookmark, boolean ascending, String orderBy, Locale locale) {
    this.pageSize = pageSize;
    // A null, empty or unreadable bookmark gives offset 0, the first record.
    this.offset = (int) PageImpl.decodePosition(bookmark); // retain the original bookmark as well as the decoded offset
    this.bookmark = bookmark;
    this.ascending = ascending;
    this.orderBy = orderBy;
    this.locale = locale;
  }

  public SortAndPageInfo getNoPagingInfo() {
    // Page size and offset of -1 mean no paging. Sort order and locale are kept and the bookmark
    // is null.
    return new SortAndPageInfo(-1, -1, this.ascending, this.orderBy, this.locale);
  }
  
  public SortAndPageInfo getNoPagingOrSortingInfo() {
    // Also drops orderBy, so the result is neither paged nor sorted.
    return new SortAndPageInfo(-1, -1, this.ascending, null, this.locale);
  }


  public String toStringDebug() {
    return "pageSize=" + pageSize + " offset=" + offset + " bookmark=" + bookmark + " ascending=" + ascending + " orderBy=" + orderBy + " locale=" + locale;
  }
}
