package com.ibm.ralsalor.admin.datastore;

import java.util.List;

/**
 * This interface provides a Page of data; the data elements are generics.
 * The interface supports paging by start index and page size as well as
 * paging by next/previous bookmarks.
 *
 * @param <T>
 */
public interface Page <T> {
  /**
   * The last page may hold fewer elements than the page size. The overall count comes from
   * getTotalCount, not from this list.
   */
  public List<T> getElements();
  
  /**
   * In PageImpl the next bookmark is computed from the element count, so replacing the elements
   * can change it.
   */
  public void setElements(List<T> pElements);
  
  /**
   * @return Total count of records matching query (not just number of elements in this page). 
   */
  public long getTotalCount();

  /**
   * @return The current page number, or 0 if unknown.
   */
  public long getPageNumber();

  /**
   * Return number of wanted/expected elements
   * @return 0 or -1 if can't be calculated
   */
  public int getPageSize();
  
  /**
   * @return the offset index of the first record in this page, if known. 0 otherwise.
   */
  public long getStartIndex();
  
  /**
   * @return a bookmark that can be used to find the next part of this result. Empty if there is no next part.
   */
  public String getNextPageBookmark();
  
  /**
   * @return a bookmark that can be used to find the previous part of this result. Empty if there is no previous part.
   */
  public String getPrevPageBookmark();
}
