/*
 * Pages through the rows of one Cloudant view whose array keys begin with a fixed selector prefix,
 * and returns CloudantPage objects that carry opaque bookmarks for the next and previous page. A
 * page is located either by a row offset, which skips that many rows from the prefix's first key,
 * or by decoding a bookmark that holds a row's key, document id, position and direction. nextPage
 * reads forward from that row and prevPage reads backward from it, both through the inner
 * RowStream, which buffers a few rows per view query and queries again from its edge row when it
 * runs out. Reading stops at the first row whose leading key component differs from the prefix,
 * and every page carries the reduce value of the view over that prefix's key range as its total.
 */
package com.ibm.ralsalor.admin.cloudant.datastore;

import com.cloudant.client.api.Database;
import com.cloudant.client.api.View;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ibm.ralsalor.admin.entity.BaseEntity;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.codec.binary.Base64;
import org.lightcouch.NoDocumentException;
import org.lightcouch.ViewResult;
import org.lightcouch.ViewResult.Rows;
import org.lightcouch.internal.CouchDbUtil;

public class CloudantPagingHelper {

	/**
	 * Short property names used in the bookmark JSON; renaming them makes bookmarks already handed
	 * out fail to decode, and they then fall back to the first page.
	 */
	private static final String START_KEY = "s_k";
	private static final String START_KEY_DOC_ID = "s_k_d_i";
	private static final String ACTION = "a";
	private static final String NEXT = "n";
	private static final String PREVIOUS = "p";
	private static final String START_POS = "s_p";

	private static final Logger sLogger = Logger.getLogger(CloudantPagingHelper.class.getName());
	private static final String sourceClass = CloudantPagingHelper.class.getName();
	private static final String rowStreamSourceClass = sourceClass + ".RowStream";

	private static final boolean DEBUG = false;

	private CloudantStoreManager csm;
	private Database database;
	private Gson gson;
	private String viewId;
	/**
	 * When false, forward paging reads the view descending; getView and the default start keys in
	 * loadNext and loadPrev all depend on this flag.
	 */
	private boolean ascending;
	/**
	 * Every matched row's first key component must equal this value; the value and the value plus
	 * a space also serve as the low and high key bounds.
	 */
	private String selectorPrefix;
	/**
	 * Gson target type for every key component after the first when toKey parses keys from JSON.
	 */
	private Class<?> typeOfSecondKeyComponent;

	CloudantPagingHelper(CloudantStoreManager csm, String viewId, boolean ascending, String selectorPrefix,
			Class<?> typeOfSecondKeyComponent) {
		final String sourceMethod = "constructor";
		sLogger.entering(sourceClass, sourceMethod, new Object[] { csm, viewId, ascending, selectorPrefix, typeOfSecondKeyComponent });
		this.csm = csm;
		this.database = csm.getDatabase();
		this.gson = csm.getGson();
		this.viewId = viewId;
		this.ascending = ascending;
		this.selectorPrefix = selectorPrefix;
		this.typeOfSecondKeyComponent = typeOfSecondKeyComponent;
	}

	<T extends BaseEntity> CloudantPage<T> getPage(int offset, int pageSize, Class<T> classOfDoc) {
		final String sourceMethod = "getPage";
		sLogger.entering(sourceClass, sourceMethod, new Object[] { offset, pageSize, classOfDoc });
		try {

			Rows row = null;
			try {
				// A negative offset skips the query and yields an empty page at that offset.
				if (offset >= 0) {
					// Queries with skip(offset) from the prefix's first key, so the first row
					// returned sits at that position; for example, offset 20 gives the 21st row
					// under the prefix.
					RowStream<T> rs = new RowStream<T>(classOfDoc, offset);
					row = rs.getNext();
					if (row == null || !selectorPrefix.equals(((Object[]) row.getKey())[0])) {
						row = null;
					}
				}
			} catch (NoDocumentException e) { // end of iteration (not sure why
												// getNext does not return null)

			}
			CloudantPage<T> result;
			if (row != null) {
				// The found row becomes a forward bookmark at position offset, so the page is then
				// read exactly as it would be from a next bookmark.
				PageBookmarkData data = new PageBookmarkData();
				data.nextPage = true;
				data.posOfStartDoc = offset;
				data.startDocId = row.getId();
				data.startKey = (Object[]) row.getKey();
				result = nextPage(data, pageSize, classOfDoc);
			} else {
				// Empty bookmark strings mean there is no previous or next page.
				result = new CloudantPage<T>(Collections.<T> emptyList(), offset, getTotalCount(), pageSize, "", "");
			}
			sLogger.exiting(sourceClass, sourceMethod, result);
			return result;

		} catch (RuntimeException e) {
			sLogger.throwing(sourceClass, sourceMethod, e);
			throw e;
		}

	}

	<T extends BaseEntity> CloudantPage<T> getPage(String bookmark, int pageSize, Class<T> classOfDoc) {
		final String sourceMethod = "getPage";
		sLogger.entering(sourceClass, sourceMethod, new Object[] { bookmark, pageSize, classOfDoc });
		try {
			// A missing or unreadable bookmark decodes to a forward start at position 0 with no
			// key, which yields the first page.
			PageBookmarkData data = decodePageBookmark(bookmark);
			CloudantPage<T> result;
			if (data.nextPage) {
				result = nextPage(data, pageSize, classOfDoc);
			} else {
				result = prevPage(data, pageSize, classOfDoc);
			}
			sLogger.exiting(sourceClass, sourceMethod, result);
			return result;
		} catch (RuntimeException e) {
			sLogger.throwing(sourceClass, sourceMethod, e);
			throw e;
		}
	}

	<T extends BaseEntity> CloudantPage<T> nextPage(PageBookmarkData data, int pageSize, Class<T> classOfDoc) {
		final String sourceMethod = "nextPage";
		sLogger.entering(sourceClass, sourceMethod, new Object[] { data, pageSize, classOfDoc });
		try {
			long totalCount = getTotalCount();

			// Buffers one row past the page, so the row after the last element can become the next
			// bookmark without another query; the stream begins with the bookmark row itself.
			RowStream<T> rs = new RowStream<T>(pageSize + 1, classOfDoc, data, true);
			Rows row;
			List<T> elements = new ArrayList<T>();
			String nextBookmark = "";
			String prevBookmark = "";
			Rows firstRow = null;
			long posFirstRow = 0;
			int i = 0;
			// pos holds the current row's position; starting one below the bookmark position gives
			// the first row posOfStartDoc.
			long pos = data.posOfStartDoc - 1;

			while ((row = rs.getNext()) != null && selectorPrefix.equals(((Object[]) row.getKey())[0])) {
				pos++;
				if (firstRow == null) {
					firstRow = row;
					posFirstRow = pos;
				}
				// The first pageSize rows fill the page, and the row after them ends the loop as
				// the next bookmark; with posOfStartDoc 10 and pageSize 5, rows 10 to 14 fill the
				// page and row 15 becomes the next start.
				if (i != pageSize) {
					elements.add((T) row.getDoc());
					i++;
				} else {
					// Caps the stored position at totalCount - 1.
					if (pos >= totalCount)
						pos = totalCount - 1;
					nextBookmark = encodePageBookmark((Object[]) row.getKey(), row.getId(), pos, true);
					break;
				}
			}
			// A previous bookmark is made only when the page does not start at position 0; it
			// points at this page's first row, which prevPage reads first and leaves out of the
			// page it builds.
			if (firstRow != null && data.posOfStartDoc > 0) {
				// Previous-bookmark positions below 1 are stored as 1.
				if (posFirstRow < 1)
					posFirstRow = 1;
				prevBookmark = encodePageBookmark((Object[]) firstRow.getKey(), firstRow.getId(), posFirstRow, false);
			}
			// If no row matched, elements is empty and both bookmarks stay empty.
			CloudantPage<T> result = new CloudantPage<T>(csm.getInitializedEntities(elements), data.posOfStartDoc, totalCount, pageSize,
					prevBookmark, nextBookmark);
			sLogger.exiting(sourceClass, sourceMethod, result);
			return result;
		} catch (RuntimeException e) {
			sLogger.throwing(sourceClass, sourceMethod, e);
			throw e;
		}

	}

	<T extends BaseEntity> CloudantPage<T> prevPage(PageBookmarkData data, int pageSize, Class<T> classOfDoc) {
		final String sourceMethod = "prevPage";
		sLogger.entering(sourceClass, sourceMethod, new Object[] { data, pageSize, classOfDoc });
		try {
			long totalCount = getTotalCount();
			// Buffers the page plus two rows: the bookmark row, which is read first and not shown,
			// and one row before the page, which shows whether an earlier page exists.
			RowStream<T> rs = new RowStream<T>(pageSize + 2, classOfDoc, data, false);
			Rows row;
			List<T> elements = new ArrayList<T>();
			String nextBookmark = "";
			String prevBookmark = "";
			Rows lastRow = null;
			Rows firstRow = null;
			long posLastRow = 0;
			long posFirstRow = 0;
			int i = 0;
			// Starts one above, so the bookmark row, read first, gets posOfStartDoc.
			long pos = data.posOfStartDoc + 1;
			boolean hasPrev = false;

			while ((row = rs.getPrev()) != null && selectorPrefix.equals(((Object[]) row.getKey())[0])) {
				pos--;
				// The bookmark row serves only as the next bookmark; the page is made of the rows
				// before it, read from nearest to farthest.
				if (lastRow == null) {
					lastRow = row;
					posLastRow = pos;
				} else {
					// Reading back from a bookmark at position 10 with pageSize 5 collects rows 9
					// down to 5; finding row 4 sets hasPrev and stops.
					if (i == pageSize) {
						hasPrev = true;
						break;
					} else {
						firstRow = row;
						posFirstRow = pos;
						elements.add((T) row.getDoc());
						i++;
					}
				}
			}

			CloudantPage<T> result;
			// When the start of the list cut the page short, the page is rebuilt forward; for
			// example, a bookmark at position 3 with pageSize 5 yields only rows 2, 1 and 0, so
			// reading restarts at row 0 to fill up to pageSize rows, with no previous bookmark.
			if (!hasPrev && firstRow != null && elements.size() < pageSize && elements.size() < totalCount) {
				// jump over the end of the list
				// convert the parameters to make next page constructor start
				// from the beginning
				data.nextPage = true;
				data.posOfStartDoc = 0;
				data.startKey = (Object[]) firstRow.getKey();
				data.startDocId = firstRow.getId();
				result = nextPage(data, pageSize, classOfDoc);
			} else {
				// A previous bookmark exists only when a row earlier than the page was seen; it
				// starts at this page's first row.
				if (hasPrev && firstRow != null) {
					if (posFirstRow < 1)
						posFirstRow = 1;
					prevBookmark = encodePageBookmark((Object[]) firstRow.getKey(), firstRow.getId(), posFirstRow, false);
				}
				if (lastRow != null) {
					if (posLastRow >= totalCount) {
						posLastRow = totalCount - 1;
					}
					// The next bookmark starts at the bookmark row, so the following page begins
					// right after this one.
					nextBookmark = encodePageBookmark((Object[]) lastRow.getKey(), lastRow.getId(), posLastRow, true);
				}
				// Rows were gathered backward, and reversing them restores view order.
				Collections.reverse(elements);
				result = new CloudantPage<T>(csm.getInitializedEntities(elements), posFirstRow, totalCount, pageSize, prevBookmark,
						nextBookmark);
			}
			sLogger.exiting(sourceClass, sourceMethod, result);
			return result;
		} catch (RuntimeException e) {
			sLogger.throwing(sourceClass, sourceMethod, e);
			throw e;
		}
	}

	private View getView(boolean reverse) {
		// reverse true reads against the paging order: with ascending true, forward reads are
		// ascending and backward reads are descending.
		boolean descending = reverse ? this.ascending : !this.ascending;
		return database.view(viewId).reduce(false).descending(descending).includeDocs(true);
	}

	/**
	 * Returns the view's reduced value over keys from [prefix, null] up to [prefix + " ", null]; a
	 * NoDocumentException is reported as 0.
	 */
	private long getTotalCount() {
		try {
			return database.view(viewId).startKey(new Object[] { selectorPrefix, null }).endKey(new Object[] { selectorPrefix + " ", null })
					.reduce(true).queryForLong();
		} catch (NoDocumentException ex) {
			return 0;
		}
	}

	/**
	 * Serializes key, document id, direction and position as JSON, then encodes the UTF-8 bytes
	 * with URL-safe Base64; if UTF-8 were unsupported the bookmark would be empty.
	 */
	private String encodePageBookmark(Object[] key, String docId, long posOfDocId, boolean nextPage) {
		final String sourceMethod = "encodePageBookmark";
		sLogger.entering(sourceClass, sourceMethod, new Object[] { keyToString(key), docId, posOfDocId, nextPage });
		try {
			JsonObject obj = new JsonObject();
			JsonElement keyEl = gson.toJsonTree(key);
			obj.add(START_KEY, keyEl);
			obj.addProperty(START_KEY_DOC_ID, docId);
			obj.addProperty(ACTION, nextPage ? NEXT : PREVIOUS);
			obj.addProperty(START_POS, posOfDocId);

			String result;
			try {
				result = Base64.encodeBase64URLSafeString(obj.toString().getBytes("UTF-8"));
			} catch (UnsupportedEncodingException ex) {
				result = "";
			}
			sLogger.exiting(sourceClass, sourceMethod, result);
			return result;
		} catch (RuntimeException e) {
			sLogger.throwing(sourceClass, sourceMethod, e);
			throw e;
		}
	}

	private PageBookmarkData decodePageBookmark(String bookmark) {
		final String sourceMethod = "decodePageBookmark";
		sLogger.entering(sourceClass, sourceMethod, new Object[] { bookmark });
		try {
			PageBookmarkData result = new PageBookmarkData();
			result.nextPage = true;
			result.posOfStartDoc = 0;
			// Missing fields or bad Base64 or JSON throw inside the inner try and are replaced by
			// the default first-page values.
			if (bookmark != null && bookmark.length() != 0) {
				try {
					JsonParser parser = new JsonParser();
					JsonObject obj = parser.parse(new String(Base64.decodeBase64(bookmark), "UTF-8")).getAsJsonObject();
					result.startKey = toKey(obj.get(START_KEY).getAsJsonArray());
					result.startDocId = obj.get(START_KEY_DOC_ID).getAsString();
					result.posOfStartDoc = obj.get(START_POS).getAsLong();
					// Any action other than the next marker is read as a previous-page bookmark.
					result.nextPage = NEXT.equals(obj.get(ACTION).getAsString());
				} catch (Exception ex) {
					sLogger.logp(Level.FINER, sourceClass, sourceMethod, "Caught exception", ex);
					result.startKey = null;
					result.startDocId = null;
					result.posOfStartDoc = 0;
					result.nextPage = true;
				}
			}
			sLogger.exiting(sourceClass, sourceMethod, result);
			return result;
		} catch (RuntimeException e) {
			sLogger.throwing(sourceClass, sourceMethod, e);
			throw e;
		}
	}

	/**
	 * Start row for one page read: key and document id locate it in the view, posOfStartDoc is its
	 * position among the prefix's rows, and nextPage selects forward or backward reading.
	 */
	class PageBookmarkData {
		Object[] startKey;
		String startDocId;
		long posOfStartDoc;
		boolean nextPage;

		@Override
		public String toString() {
			return "PageBookmarkData{ key:" + keyToString(startKey) + " id:" + startDocId + " pos:" + posOfStartDoc + " nxt:"
					+ nextPage + " }";
		}
	}

	/**
	 * Cursor over view rows that holds one buffer of at most bufferSize rows and reloads from the
	 * buffer's edge row when the index runs past either end.
	 */
	class RowStream<T extends BaseEntity> {
		private List<Rows> rows;
		/**
		 * Points at the row last returned; loadNext resets it to -1 and loadPrev to the buffer
		 * size, so the next getNext or getPrev returns the start row.
		 */
		private int indexInRows = -1;
		private int bufferSize;
		private Class<T> classOfDoc;

		RowStream(int bsize, Class<T> clDoc, PageBookmarkData data, boolean prepareForGetNext) {
			final String sourceMethod = "constructor";
			sLogger.entering(rowStreamSourceClass, sourceMethod, new Object[] { bsize, clDoc, data, prepareForGetNext });
			rows = new ArrayList<Rows>();
			// Each query fetches at least 5 rows, whatever the page size.
			bufferSize = Math.max(bsize, 5);
			classOfDoc = clDoc;
			if (prepareForGetNext) {
				loadNext(data.startKey, data.startDocId, 0);
			} else {
				loadPrev(data.startKey, data.startDocId);
			}
		}

		RowStream(Class<T> clDoc, int offset) {
			final String sourceMethod = "constructor";
			sLogger.entering(rowStreamSourceClass, sourceMethod, new Object[] { clDoc, offset });
			rows = new ArrayList<Rows>();
			bufferSize = 5;
			classOfDoc = clDoc;
			// Starts at the prefix's first key and skips offset rows.
			loadNext(null, null, offset);
		}

		Rows getNext() {
			final String sourceMethod = "getNext";
			sLogger.entering(rowStreamSourceClass, sourceMethod);
			try {
				sLogger.logp(Level.FINEST, rowStreamSourceClass, sourceMethod, "Initial status: Index:" + indexInRows + " Size:" + rows.size());
				indexInRows++;
				int rowsSize = rows.size();
				if (rowsSize == 0) {
					sLogger.logp(Level.FINEST, rowStreamSourceClass, sourceMethod, "No rows");
					return null;
				}
				// The refill starts at the last buffered row's key and id, and because the start
				// key is inclusive that row comes back at index 0; after loadNext sets the index
				// to -1, adding 2 moves it to index 1, the first new row. A reload that returns
				// only that row ends the stream.
				if (indexInRows >= rowsSize) {
					Rows r = rows.get(rowsSize - 1);
					loadNext((Object[]) r.getKey(), r.getId(), 0);
					indexInRows += 2; // one for load and one for getNext
					if (indexInRows >= rows.size()) {
						sLogger.logp(Level.FINEST, rowStreamSourceClass, sourceMethod, "No more elements");
						return null;
					}
				}
				sLogger.logp(Level.FINEST, rowStreamSourceClass, sourceMethod, "Return element at " + indexInRows);
				return rows.get(indexInRows);
			} catch (RuntimeException e) {
				sLogger.throwing(rowStreamSourceClass, sourceMethod, e);
				throw e;
			} finally {
				sLogger.exiting(rowStreamSourceClass, sourceMethod);
			}
		}

		Rows getPrev() {
			final String sourceMethod = "getPrev";
			sLogger.entering(rowStreamSourceClass, sourceMethod);
			try {
				sLogger.logp(Level.FINEST, rowStreamSourceClass, sourceMethod, "Initial status: Index:" + indexInRows + " Size:" + rows.size());
				indexInRows--;
				if (rows.size() == 0) {
					sLogger.logp(Level.FINEST, rowStreamSourceClass, sourceMethod, "No rows");
					return null;
				}
				// After loadPrev the repeated row is last, at size - 1; subtracting 2 from size
				// lands on the row just before it, and a reload that returns only that row ends
				// the stream.
				if (indexInRows < 0) {
					Rows r = rows.get(0);
					loadPrev((Object[]) r.getKey(), r.getId());
					indexInRows -= 2; // one for load and one for getPrev
					if (indexInRows < 0) {
						sLogger.logp(Level.FINEST, rowStreamSourceClass, sourceMethod, "No more elements");
						return null;
					}
				}
				sLogger.logp(Level.FINEST, rowStreamSourceClass, sourceMethod, "Return element at " + indexInRows);
				return rows.get(indexInRows);
			} catch (RuntimeException e) {
				sLogger.throwing(rowStreamSourceClass, sourceMethod, e);
				throw e;
			} finally {
				sLogger.exiting(rowStreamSourceClass, sourceMethod);
			}
		}

		private void loadNext(Object[] startKey, String startDocId, int offset) {
			final String sourceMethod = "loadNext";
			sLogger.entering(rowStreamSourceClass, sourceMethod, new Object[] { keyToString(startKey), startDocId, offset });
			try {
				View view = getView(false).limit(bufferSize);

				// Only the offset constructor passes a positive offset; refills always pass 0.
				if (offset > 0) {
					view = view.skip(offset);
				}
				if (startKey != null) {
					view = view.startKey(startKey);
				} else {
					// Without a key, forward reading starts at the prefix's low bound when
					// ascending and at its high bound when descending.
					if (ascending) {
						view = view.startKey(new Object[] { selectorPrefix, null });
					} else {
						view = view.startKey(new Object[] { selectorPrefix + " ", null });
					}
				}
				// Together with startKey, the document id lets the query resume at one exact row
				// among rows with equal keys.
				if (startDocId != null) {
					view = view.startKeyDocId(startDocId);
				}
				ViewResult<Object[], Integer, T> result = queryView(view, classOfDoc);
				rows = (List) result.getRows();
				indexInRows = -1;
			} catch (RuntimeException e) {
				sLogger.throwing(rowStreamSourceClass, sourceMethod, e);
				throw e;
			} finally {
				sLogger.exiting(rowStreamSourceClass, sourceMethod);
			}
		}

		private void loadPrev(Object[] startKey, String startDocId) {
			final String sourceMethod = "loadPrev";
			sLogger.entering(rowStreamSourceClass, sourceMethod, new Object[] { keyToString(startKey), startDocId });
			try {
				View view = getView(true).limit(bufferSize);

				// Without a key, backward reading starts at the end opposite to where loadNext
				// starts.
				if (startKey != null) {
					view = view.startKey(startKey);
				} else {
					if (ascending) {
						view = view.startKey(new Object[] { selectorPrefix + " ", null });
					} else {
						view = view.startKey(new Object[] { selectorPrefix, null });
					}
				}
				if (startDocId != null) {
					view = view.startKeyDocId(startDocId);
				}
				ViewResult<Object[], Integer, T> result = queryView(view, classOfDoc);
				rows = (List) result.getRows();
				// The query runs away from the start row, so reversing puts the start row last and
				// earlier rows before it.
				Collections.reverse(rows);
				indexInRows = rows.size();
			} catch (RuntimeException e) {
				sLogger.throwing(rowStreamSourceClass, sourceMethod, e);
				throw e;
			} finally {
				sLogger.exiting(rowStreamSourceClass, sourceMethod);
			}
		}

		public ViewResult<Object[], Integer, T> queryView(View view, Class<T> classOfDoc) {
			final String sourceMethod = "queryView";
			sLogger.entering(rowStreamSourceClass, sourceMethod, new Object[] { view, classOfDoc });
			InputStream instream = null;
			try {
				Reader reader;
				try {
					// The stream is closed in the finally block whether parsing succeeds or not.
					reader = new InputStreamReader(instream = view.queryForStream(), "UTF-8");
				} catch (UnsupportedEncodingException e) {
					throw new RuntimeException(e);
				}

				JsonObject json = new JsonParser().parse(reader).getAsJsonObject();
				ViewResult<Object[], Integer, T> vr = new ViewResult<Object[], Integer, T>();
				JsonArray jsonArray = json.getAsJsonArray("rows");
				if (sLogger.isLoggable(Level.FINEST)) {
					StringBuilder msg = new StringBuilder("Cloudant documents returned by query of view " + view + ":");
					for (JsonElement e : jsonArray) {
						msg.append("\n  ");
						msg.append(e.getAsJsonObject().get("id").getAsString());
					}
					sLogger.logp(Level.FINEST, sourceClass, sourceMethod, msg.toString());
				}
				// Each row's id, its doc parsed as classOfDoc, and its array key are copied; the
				// row value is not read.
				for (JsonElement e : jsonArray) {
					Rows row = vr.new Rows();
					row.setId(CouchDbUtil.JsonToObject(gson, e, "id", String.class));
					row.setDoc(CouchDbUtil.JsonToObject(gson, e, "doc", classOfDoc));
					row.setKey(toKey(e.getAsJsonObject().get("key").getAsJsonArray()));
					vr.getRows().add(row);
				}
				return vr;
			} catch (RuntimeException e) {
				sLogger.throwing(rowStreamSourceClass, sourceMethod, e);
				throw e;
			} finally {
				CouchDbUtil.close(instream);
				sLogger.exiting(rowStreamSourceClass, sourceMethod);
			}
		}
	}

	/**
	 * The first component is read as a string and the rest through Gson as
	 * typeOfSecondKeyComponent; for example, ["x", 7] with Integer gives {"x", 7}.
	 */
	private Object[] toKey(JsonArray keyEl) {
		int n = keyEl.size();
		Object[] key = new Object[n];
		key[0] = keyEl.get(0).getAsString();
		for (int i = 1; i < n; i++) {
			key[i] = gson.fromJson(keyEl.get(i), typeOfSecondKeyComponent);
		}
		return key;
	}

	/**
	 * Formats a key for log messages as [a,b] using each component's toString, or "null" for a
	 * null key.
	 */
	private String keyToString(Object[] key) {
		if (key == null)
			return "null";
		StringBuilder buf = new StringBuilder();
		buf.append("[");
		boolean first = true;
		for (Object k : key) {
			if (!first)
				buf.append(",");
			first = false;
			buf.append(k); // does not handle nested lists
		}
		buf.append("]");
		return buf.toString();
	}
}
