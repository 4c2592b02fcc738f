package com.ibm.ralsalor.admin.datastore;

import com.ibm.ralsalor.admin.entity.BaseEntity;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * A lazy loading implementation of a java collection object
 */
public class DataStoreLazyLoadingCollection<T extends BaseEntity> extends AbstractList<T> {
	/** List of cloudant doc ids that refer to the entities in this collection */
	private List<String> elementIds;
	
	/** Lazy loaded list of entities of this collection */
	private List<T> elements;
	
	/** Lazy loaded size of the collection */
	private Integer size;
	
	/** Data Store Manager, to access the DB */
	private DataStoreManager dsm;
	
	/** The class of the elements of the collections,
	 * used to deserialize Entities in the collections.
	 */
	private Class<T> clazz;
	
	/** Indicates if content of collection has been modified. */
	private boolean modified;
	
	/** Owner cloudant document id */
	private String ownerDocId;
	
	/** Purpose of the collection, passed on when the collection is loaded */
	private String purpose;
	
	/** Turns on debugging messages for this class */
	private static final boolean DEBUG = true;
		
	/**
	 * Constructor
	 * @param pElementIds cloudant doc ids of the elements
	 * @param pDSM Data Store Manager
	 * @param pClass class of the elements
	 */
	public DataStoreLazyLoadingCollection(final List<String> pElementIds, final DataStoreManager pDSM, final Class<T> pClass) {
		// The id list is kept by reference, so removeDocument also removes from the caller's list.
		this.elementIds = pElementIds;
		this.elements = null;
		// With ids given, size() can answer without the data store manager. A null list leaves the
		// size to be fetched on demand.
		this.size = pElementIds == null ? null : new Integer(pElementIds.size());
		this.dsm = pDSM;
		this.clazz = pClass;
		this.modified = false;
		// ownerDocId and purpose stay null until setPurpose. lazyLoad and size() pass them to the
		// data store manager.
		this.ownerDocId = null;
		this.purpose = null;
	}
	
	/**
	 * Sets the Data Store Manager
	 * @param pDsm the data store manager to set
	 */
	public void setDataStoreManager(final DataStoreManager pDsm) {
		this.dsm = pDsm;
	}
	
	/** Sets purpose and ownerDocId of the lazy loading collection */
	public void setPurpose(final String pOwnerDocId, final String pPurpose) {
		this.ownerDocId = pOwnerDocId;
		this.purpose = pPurpose;
	}
	
	/**
	 * Indicators if collection has been modified.
	 * @return true if modified
	 */
	public boolean isModified(){
		return this.modified;
	}

	/**
	 * Clears the modified indicator
	 */
	public void clearModified(){
		this.modified = false;
	}
	
	/**
	 * Only the flag is reset. Loaded elements and removed ids keep their changes.
	 */
	public void onRollback(final DataStoreManager pDSM) {
		this.modified = false;
	}
	
	/** Removes the document with the given cloudant doc id from this collection */
	public void removeDocument(final String pCloudantDocId) {
		if (pCloudantDocId == null) return;
		// modified is set only when something was actually removed. Both the ids and any loaded
		// elements are updated, since either may be present.
		if (this.elementIds != null && this.elementIds.remove(pCloudantDocId)) {
			if (this.size != null) this.size = new Integer(this.size.intValue() - 1);
			this.modified = true;
		}
		if (this.elements != null) {
			for (final Iterator<T> iter = this.elements.iterator(); iter.hasNext(); ) {
				final T e = iter.next();
				if (pCloudantDocId.equals(e.getDocId())) {
					iter.remove();
					this.modified = true;
				}
			}
		}
	}
	
	/**
	 * Gets the elements of this collection from Cloudant if not already done
	 */
	private void lazyLoad() {
		// A null elements field means "not loaded". After setAll or clear it is non-null, so the
		// stored ids are never fetched afterwards.
		if (this.elements == null) {
			if (DEBUG) this.dsm.debugMessage(1, "Now load the elements " + elementIdsToString());
			this.elements = this.dsm.getCollection(ownerDocId,purpose,this.elementIds, this.clazz);
		}
	}
	
	/** Replaces the content of this collection by the content of another given collection */
	public void setAll(final Collection<? extends T> c) {
		// Replaces the content without loading. elementIds and the cached size are left as they
		// were; size() ignores the cached size once elements is set.
		if (this.elements == null) {
			this.elements = new ArrayList<T>();
		}
		else {
			this.elements.clear();
		}
		this.elements.addAll(c);
		this.modified = true;
	}

	@Override
	/** Makes this collection empty */
	public void clear() {
		if (this.elements == null) {
			this.elements = new ArrayList<T>();
		}
		else {
			this.elements.clear();
		}
		this.modified = true;
	}
	
	@Override
	/**
	 * Gets a value at a given index
	 * @param pIndex index
	 * @return Object or null
	 */
	public T get(final int pIndex) {
		this.lazyLoad();
		return this.elements.get(pIndex);
	}

	@Override
	/**
	 * Gets the size of the collection
	 */
	public int size() {
		// Loaded elements take precedence. The cached size comes from the ids or a single manager
		// query, and afterwards it is only adjusted when removeDocument removes an id.
		if (this.elements != null) return this.elements.size();
		if (this.size == null) {
			if (DEBUG) this.dsm.debugMessage(1, "Now load the size of the collection");
			this.size = this.dsm.getCollectionSize(ownerDocId, purpose, this.elementIds, this.clazz);
		}
		return this.size;
	}

	@Override
	/** Add a new element at a given position */
	public void add(final int pIndex, final T pObject) {
		// Loading first makes the index refer to the full stored list.
		this.lazyLoad();
		this.elements.add(pIndex, pObject);
		this.modified = true;
	}

	@Override
	/** Remove an element at a given position */
	public T remove(int pIndex) {
		this.lazyLoad();
		// The flag is set before the removal, so an out-of-range index still leaves the collection
		// marked modified.
		this.modified = true;
		return this.elements.remove(pIndex);
	}
	
	@Override
	/**
	 * Sets the value at the given index
	 * @param pIndex index
	 * @param pValue the new value
	 * @return the old value
	 */
	public T set(final int pIndex,final T pValue){
		this.lazyLoad();
		this.modified = true;
		return this.elements.set(pIndex, pValue);
	}
	
	/**
	 * Converts list of element ids to text
	 * @return the list of element ids
	 */
	private String elementIdsToString(){
		// Null ids give "". Otherwise each id is preceded by a space, for example " a b".
		if (this.elementIds == null) return "";
		final StringBuilder buf = new StringBuilder();
		for (final String docId : this.elementIds){
			buf.append(" " + docId);
		}
		return buf.toString();
	}
	
	@Override
	/** toString() method */
	public String toString() {
		final StringBuilder builder = new StringBuilder();
		builder.append("DataStoreLazyLoadingCollection<");
		builder.append(this.clazz.getName());
		builder.append(">{");
		builder.append("purpose=" + this.purpose);
		builder.append(",modified=" + this.modified);
		builder.append(",ownerDocId=" + this.ownerDocId);
		if (this.size != null) {
			builder.append(",size=" + this.size.intValue());
		}
		if (this.elementIds != null) {
			builder.append(",elementIds=[");
			Iterator<String> it = elementIds.iterator();
			boolean first = true;
			while (it.hasNext()) {
				if (!first) builder.append(",");
				builder.append(it.next());
				first = false;
			}
			builder.append("]");
		}
		if (this.elements != null) {
			builder.append(",loadedElements=[..");
			builder.append("" + this.elements.size()); // toString() may contain many elements, so print only size
			builder.append("..]");
		}
		builder.append("}");
		return builder.toString();
	}
}
