/*
 * Extends the offset-based page with bookmarks supplied by the caller instead of computed
 * positions. The constructor stores the given previous and next bookmarks, and both getters return
 * them unchanged. A null or empty element list sets both bookmarks to empty, whatever was passed
 * in. toString reports page size, page number, start index, both bookmarks, total count and
 * element count.
 */
package com.ibm.ralsalor.admin.datastore;

import java.util.List;

public class PageWithBookmark <T> extends PageImpl <T> {

  protected String prevPageBookmark;
  protected String nextPageBookmark;
  
  public PageWithBookmark(List <T> elements, long startIndex, long totalCount, int pageSize, String prevBM, String nextBM){
    super(elements, startIndex, totalCount, pageSize);
    this.prevPageBookmark = prevBM;
    this.nextPageBookmark = nextBM;

    // an empty page has no neighbouring pages, so both bookmarks are cleared
    if ( (elements == null) 
        || (elements.size() == 0)) {
      startIndex = 0; 
      this.nextPageBookmark = "";
      this.prevPageBookmark = "";
    }
  }
  
  /**
   * Returns the stored string as given, which may be null, instead of PageImpl's encoded position.
   */
  @Override
  public String getNextPageBookmark() {
    return nextPageBookmark;
  }
  
  @Override
  public String getPrevPageBookmark() {
    return prevPageBookmark;
  }
  
  @Override
  public String toString() {
    StringBuilder buf = new StringBuilder();
    buf.append("CloudantPage{");
    buf.append(" ps:" + getPageSize());
    buf.append(" pn:" + getPageNumber());
    buf.append(" si:" + getStartIndex());
    buf.append(" nxt:" + getNextPageBookmark());
    buf.append(" prv:" + getPrevPageBookmark());
    buf.append(" all:" + getTotalCount());
    if (getElements() != null) {
      buf.append(" inPage:" + getElements().size());
    }
    buf.append(" }");
    return buf.toString();
  }

}
