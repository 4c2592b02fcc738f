package com.ibm.ralsalor.admin.datastore;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.commons.codec.binary.Base64;

/**
 * Offset paging: both bookmarks are computed from the start index, the page size, the element
 * count and the total, and each encodes a start position.
 */
public class PageImpl <T> implements Page <T> {
  
  protected static final String POSITION_INDICATOR = "\u2016POSITION="; // marks the encoded position inside a bookmark
  
  private List <T> elements;
  private long startIndex;
  private long totalCount;
  private int pageSize;

  public PageImpl(List <T> elements, long startIndex, long totalCount, int pageSize){
    
    this.elements = elements;
    // Negative start index and total are clamped to 0. A pageSize of 0 or less is kept and treated
    // as unknown.
    this.startIndex = Math.max(startIndex, 0);
    this.totalCount = Math.max(totalCount, 0);
    this.pageSize = pageSize;
  }
  
  /* (non-Javadoc)
   * @see com.ibm.ralsalor.admin.datastore.Page#getElements()
   */
  @Override
  public List<T> getElements() {
    return elements;
  }
  
  /* (non-Javadoc)
   * @see com.ibm.ralsalor.admin.datastore.Page#setElements(java.util.List)
   */
  @Override
  public void setElements(List <T> pElements) {
    this.elements = pElements;
  }
  
  /* (non-Javadoc)
   * @see com.ibm.ralsalor.admin.datastore.Page#getTotalCount()
   */
  @Override
  public long getTotalCount() {
    return totalCount;
  }
  
  /* (non-Javadoc)
   * @see com.ibm.ralsalor.admin.datastore.Page#getPageNumber()
   */
  @Override
  public long getPageNumber() {
    if (pageSize <= 0) return 0;
    // Zero-based, e.g. startIndex 20 with pageSize 10 gives page 2.
    return Math.max(0, startIndex / pageSize) ;
  }
  
  /* (non-Javadoc)
   * @see com.ibm.ralsalor.admin.datastore.Page#getPageSize()
   */
  @Override
  public int getPageSize() {
    return pageSize;
  }
  
  /* (non-Javadoc)
   * @see com.ibm.ralsalor.admin.datastore.Page#getStartIndex()
   */
  @Override
  public long getStartIndex() {
    return startIndex;
  }
  
  /* (non-Javadoc)
   * @see com.ibm.ralsalor.admin.datastore.Page#getNextPageBookmark()
   */
  @Override
  public String getNextPageBookmark() {
    
    if (pageSize <= 0) return "";
    
    // An empty page still advances by 1, so following the bookmark never returns the same
    // position.
    int elementCountThisPage = Math.max(1, Math.min(elements.size(), pageSize)); // if no elements, minimum is 1
    // E.g. start 20 with 10 elements and total 25: 30 >= 25, so there is no next page. With total
    // 50 the bookmark encodes 30.
    if ((startIndex + elementCountThisPage) >= totalCount) return "";
    
    return encodePosition(startIndex + elementCountThisPage);
  }
  
  /* (non-Javadoc)
   * @see com.ibm.ralsalor.admin.datastore.Page#getPrevPageBookmark()
   */
  @Override
  public String getPrevPageBookmark() {
    if (startIndex == 0) return ""; // at beginning
        
    // E.g. start 25 with size 10 gives 15, and start 5 gives 0. With an unknown size it goes back
    // to 0.
    long newStartIndex = (pageSize <= 0) ? 0 : Math.max(0, startIndex - pageSize);
    return encodePosition(newStartIndex);
  }
  
  private static String encodePosition (long pos) { 
    return encodePosition("", pos);
  }
  
  /**
   * Builds a bookmark consisting of the specified prefix, the marker string and the position,
   * and encodes the whole thing as URL-safe Base64 of its UTF-8 bytes.
   * @param prefix may be null
   * @param pos
   * @return the encoded bookmark, or the unencoded string if UTF-8 is not supported
   */
  public static String encodePosition(String prefix, long pos) {
    // The prefix carries another bookmark along with the position; decodeBookmark returns it.
    String s = (prefix == null ? "" : prefix) + POSITION_INDICATOR + pos;
    try {
      // URL-safe alphabet without padding, so the bookmark can go into a query string as it is.
      return Base64.encodeBase64URLSafeString(s.getBytes("UTF-8"));
    } catch (UnsupportedEncodingException ex) {
      return s;
    }
  }
  
  /**
   * @param bookmark
   * @return 0 if null or invalid, otherwise position number
   */
  public static long decodePosition(String bookmark) {
    if (bookmark == null || bookmark.length() == 0) return 0;
    
    try {
      String s = new String(Base64.decodeBase64(bookmark), "UTF-8");
      int idx = s.indexOf(POSITION_INDICATOR);
      if (idx < 0) {
        return 0;
      }
      s = s.substring(idx + POSITION_INDICATOR.length());
      // The whole text after the marker must parse as a long. Anything else falls through to 0.
      return Long.parseLong(s);
    } catch (Exception ex) {
      return 0;

    }
  }
  
  /**
   * @param bookmark
   * @return the part of the bookmark before the position marker, the bookmark itself if it has no marker,
   * or null if the bookmark is null or empty.
   */
  public static String decodeBookmark(String bookmark) {
    if (bookmark == null || bookmark.length() == 0) return null;
    
    try {
      String s = new String(Base64.decodeBase64(bookmark), "UTF-8");
      int idx = s.indexOf(POSITION_INDICATOR);
      // Without a marker the input is returned still encoded, not the decoded text.
      if (idx < 0) return bookmark;
      s = s.substring(0,idx);
      return s;
    } catch (UnsupportedEncodingException ex) {
      return null;
    }
  }
  
  
}
