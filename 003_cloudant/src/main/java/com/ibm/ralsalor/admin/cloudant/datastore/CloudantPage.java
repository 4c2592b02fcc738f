package com.ibm.ralsalor.admin.cloudant.datastore;

import com.ibm.ralsalor.admin.datastore.PageWithBookmark;
import com.ibm.ralsalor.admin.entity.BaseEntity;

import java.util.List;

/**
 * This <code>CloudantPage</code> implements the pages of result sets returned
 * by queries of datastore servers.
 * 
 * @param <T>
 *            The subclass of {@link BaseEntity} that this page contains.
 * 
 */
public class CloudantPage<T extends BaseEntity> extends PageWithBookmark<T> {
	private static long adjustStartIndex(List<?> elements, long startIndex,
			long totalCount, String prevBM, String nextBM) {
		if (elements.size() == 0) {
			return 0;
		}
		if (prevBM != null && prevBM.length() > 0) {
			startIndex = Math.max(startIndex, 1);
		} else {
			startIndex = 0;
		}
		if (nextBM != null && nextBM.length() > 0) {
			startIndex = Math.max(0, Math.min(startIndex, totalCount - elements.size() - 1));
		} else {
			startIndex = totalCount - elements.size();
		}
		return startIndex;
	}

	/**
	 * The constructor.
	 * 
	 * @param elements
	 *            The list of entities that this page contains.
	 * @param startIndex
	 *            The start index of this page.
	 * @param totalCount
	 *            the total count of result.
	 * @param pageSize
	 *            The page size
	 * @param prevBM
	 *            the previous page Bookmark.           
	 * @param nextBM
	 *            the next page Bookmark.           
	 */
	public CloudantPage(List<T> elements, long startIndex, long totalCount,
			int pageSize, String prevBM, String nextBM) {
		// The base class receives the adjusted start index and every other argument as given.
		super(elements, adjustStartIndex(elements, startIndex, totalCount, prevBM, nextBM),
				totalCount, pageSize, prevBM, nextBM);
		
		// On an empty page the bookmarks set by the base constructor are replaced with empty
		// strings, not null. No previous or next page is then offered.
		if (elements.size() == 0 ) { //If an empty result is returned, clear the bookmarks
			this.prevPageBookmark="";
			this.nextPageBookmark="";		
		}
	}
	
}
