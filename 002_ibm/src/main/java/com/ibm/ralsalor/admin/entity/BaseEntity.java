package com.ibm.ralsalor.admin.entity;

import com.ibm.ralsalor.admin.common.annotations.IgnoreForCloudant;
import com.ibm.ralsalor.admin.common.util.GeneralUtil;
import com.ibm.ralsalor.admin.common.util.exceptions.SystemException;
import com.ibm.ralsalor.admin.datastore.DataStoreLazyLoadingCollection;
import com.ibm.ralsalor.admin.datastore.DataStoreLazyLoadingSerializable;
import com.ibm.ralsalor.admin.datastore.DataStoreManager;
import com.ibm.ralsalor.admin.datastore.DataUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.persistence.Transient;

import org.lightcouch.Attachment;

/**
 * Base class for all our entities.
 * Provides support for transparently using persistent entities, including those with
 * attachments and lazy loading collections.
 * 
 * <p>To use this,
 * <ul>
 * <li>Define <code>getter</code> and <code>setter</code> methods for attachments using
 * getSerializable and setSerializable. Hold the buffer in a member variable annotated as @Transient.</li>
 * <li>For collections that are only updated by operations done on an inverse element, add the 
 * <code>@IgnoreForCloudant</code> annotation.</li>
 * </ul> 
 */
abstract public class BaseEntity implements Debuggable
{
    /**
     * The trailing space is part of the marker. It is a doc id prefix, not a whole id.
     */
    public static final String UNINITIALIZED_ENTITY_MARKER = "UNINITIALIZED ";
    /**
     * Cached length of the marker, 14 characters including the trailing space, used to strip the
     * prefix.
     */
    private static final int UNINITIALIZED_ENTITY_MARKER_LENGTH = UNINITIALIZED_ENTITY_MARKER.length();
    
	/**
	 * The document id for persistence.
	 */
	@Transient
	private String _id = null;
	
	/**
	 * The document revision for persistence.
	 */
    @Transient
    private String _rev = null;

    /**
     * Is true if the document has been deleted.
     */
    @Transient
    private boolean _deleted = false;
    
    /**
     * The placeholders (except for attachment contents) for the stored attachments.
     */
	@Transient
	private Map<String, Attachment> _attachments = null;
	
	/**
	 * Flipped by flipAttachmentStabilizer() when the attachment stubs are replaced.
	 */
	@Transient
    private boolean attachmentStabilizer = true;
    
    /**
     * The type of this entity, to be written in the document.
     */
    @Transient
    private final String mfpEntityType;
    
    /**
     * The version of MFP this entity has been created in.
     */
    @Transient
    private String mfpVersion;

    /**
     * Is true if this entity has been modified since it was loaded.
     */
    @Transient
    @IgnoreForCloudant
    private boolean modifiedSinceLoading = false;

    /**
     * A DSM set during onRollback() and set to null after the entity has been refreshed or copied.
     * Not null means that the document needs to be refreshed if the values in it are needed.
     */
    @Transient
    @IgnoreForCloudant
    private DataStoreManager dsmForRollback = null;
    
    /**
     * Constructor for sub-classes. Sets the entity type and the current product version.
     * @param entityType
     */
    protected BaseEntity(String entityType) {
        // Final and not copied by copyFrom(), so a refresh or merge never changes an entity's
        // type.
        mfpEntityType = entityType;
        // This is the version at construction time. copyFrom() and setMfpVersion() replace it, so
        // a loaded entity carries the stored version.
        mfpVersion = GeneralUtil.getProductVersion();
    }

	
	/**
	 * Return the document id of this object for persistence.
	 *
	 */
	public String getDocId() {
		return _id;
	}
	

	/**
	 * Set the document id of this object for persistence.
	 *
	 */
	public void setDocId(String id) {
		_id = id;
	}


	/**
	 * Compute the document id of this object for persistence.
	 * The default implementation combines the mfp entity type with the given uuid;
	 * the table id is not used.
	 * Must be overwritten if the document id shall be constructed 
	 * differently.
     */
    public String computeDocId(Long tableid, String uuid) {
        return mfpEntityType+DOCID_SEPARATOR+uuid;
    }

	/**
	 * Return the document revision of this object for persistence.
	 *
	 */
	public String getDocRev() {
		return _rev;
	}
	
	
	/**
	 * Set the document revision of this object for persistence.
	 *
	 */
	public void setDocRev(String rev) {
		_rev = rev;
	}

	
    /**
     * @return true if the document has been deleted.
     */
    public boolean isDeleted() {
        return _deleted;
    }

    /**
     * Set whether the document has been deleted. This does <b>not</b> do anything related to deletion,
     * in particular it does not trigger any operations on the database!
     */
    public void setDeleted(boolean deleted) {
        // Marks the entity modified, so the flag is written with the next prepareForWrite(). It
        // comes first, as in every setter, so a refresh after a rollback cannot overwrite the flag.
        prepareForSetter();
        _deleted = deleted;
    }

    /**
     * Returns the stubs for the attachments (without their contents).
     * @return  the map of stubs
     */
    public Map<String, Attachment> getAttachmentStubs() {
        return _attachments;
    }
    
    
    /**
     * Set the stubs for the attachments (as returned by DataStore).
     */
    public void setAttachmentStubs(Map<String, Attachment> stubs) {
        this._attachments = stubs;
    }
    

    /**
     * Flip the state of the attachmentStabilizer. Call this whenever you use setAttachmentStubs.
     */
    public void flipAttachmentStabilizer() {
        // Only the toggling matters, not the value: two flips restore the previous state. It is
        // not called by setAttachmentStubs itself.
        attachmentStabilizer = !attachmentStabilizer;
    }


    /**
     * Return the type that is written in the persistent document.
     *
     * @return The entity type given at construction
     */
    public String getMfpEntityType() {
        return mfpEntityType;
    }
    
    /**
     * @return The MFP version this entity has been created in.
     */
    public String getMfpVersion() {
        // Refreshes after a rollback before the version is read.
        prepareForGetter();
        return mfpVersion;
    }

    public void setMfpVersion(String version) {
        prepareForSetter();
        this.mfpVersion = version;
    }
    
    /**
     * @return true if this entity has been modified since it has been loaded from the database.
     */
    protected boolean isModifiedSinceLoading() {
        return modifiedSinceLoading;
    }

    /**
     * This is supposed to be called by setters!
     */
    protected void prepareForSetter() {
        // The rollback refresh must come before the flag is set. fixIfAfterRollback() resets
        // modifiedSinceLoading to false, so setting the flag first would lose it.
        fixIfAfterRollback();
        modifiedSinceLoading = true;
    }

    /**
     * This is supposed to be called by getters!
     */
    protected void prepareForGetter() {
        fixIfAfterRollback();
    }

	/**
	 * Copy the contents of pOriginal to this, without otherwise changing the object.
	 * DataStoreManager manages the copying to support lazy loading resources.
	 * This also copies the revision. If the revision is not to be copied, copyFromOnMerge
	 * should be used instead.
	 * Afterwards this entity counts as not modified since loading.
	 */
	public void copyFromOnRefresh(DataStoreManager pDSM, BaseEntity pOriginal) {
	    copyFrom(pDSM,pOriginal,true);
	}
	
    /**
     * Copy the contents of pOriginal to this, without otherwise changing the object.
     * DataStoreManager manages the copying to support lazy loading resources.
     * This does not copy the revision.
     * Afterwards this entity counts as modified since loading.
     */
    public void copyFromOnMerge(DataStoreManager pDSM, BaseEntity pOriginal) {
        copyFrom(pDSM,pOriginal,false);
    }
    
	/**
	 * Copy the contents of pOriginal to this, without otherwise changing the object.
	 * DataStoreManager manages the copying to support lazy loading resources.
	 * @param onRefresh   if true, replicate on refresh,
	 *   otherwise replicate on merge
	 */
	public void copyFrom(DataStoreManager pDSM, BaseEntity pOriginal, boolean onRefresh) {
        _id = pOriginal._id;
        if( onRefresh ) {
            _rev = pOriginal._rev;
        }
        _deleted = pOriginal._deleted;
        // Only the reference is assigned, so both entities share the same attachment map instance
        // afterwards.
        _attachments = pOriginal._attachments;
        mfpVersion = pOriginal.mfpVersion;
        // A merge keeps this object's own _rev, and the entity is marked modified so that
        // prepareForWrite() returns true. A refresh takes the original's revision and counts as
        // unmodified.
        modifiedSinceLoading = !onRefresh; 
        // After a merge the entity counts as modified; after a refresh it does not.
        dsmForRollback = null; // With the new data, we should not be any longer in rollback scenario
	}


	/**
	 * This method will be called immediately after the object has been read from the database
	 * using the datastore API. Note that this continues with
	 * postLoad(), so if you want to load other objects, you should do this in postLoad().
	 * 
	 * @param pDSM The datastore manager that we are working in.
	 * @param pId The database ID.
	 */
	public void afterRead(DataStoreManager pDSM, Long pId)
    {
	    // The flag is reset before postLoad(), so any setter called from postLoad() marks the
	    // entity as modified again.
	    modifiedSinceLoading = false;
	    postLoad();
    }

	
    /**
     * This method can be overwritten to define behavior that should occur every time when an object is loaded.
     */
    public void postLoad() {
    }
    
    /**
     * Called when the entity is persisted: runs prePersist(), sets the pre-registered
     * document id and marks the entity as modified.
     * 
     * @param pDSM  The datastore manager that we are working in.
     * @param pId  The id of the entity
     * @param pDocId  The pre-registered id to write the document with
     */
    public void onPersist(DataStoreManager pDSM, Long pId, String pDocId) {
        // Persisting twice is rejected. The doc id is set only after prePersist(), so prePersist()
        // still sees a null id. If prePersist() throws, the id stays null and the entity can be
        // persisted later.
        if( getDocId()!=null ) {
            throw new RuntimeException("Internal error: Object was already persisted before doing persist.");
        }
        prePersist();
        setDocId(pDocId);
        modifiedSinceLoading = true;
    }

    /**
     * Called before a create-style persist operation. Can be overridden.
     */
    public void prePersist() {
    }

    /**
     * Called at the time that DataStoreManager.rollback() is executed.
     * The entity is refreshed from the given datastore manager the next time
     * one of its values is needed.
     * 
     * @param pDSM  The datastore manager that reverts the document to its original state
     * and refreshes this entity object.
     */
    public void onRollback(DataStoreManager pDSM) {
        // The refresh is deferred: only the manager is kept here, and the first getter or setter
        // call afterwards reloads the entity through fixIfAfterRollback().
        dsmForRollback = pDSM;
        modifiedSinceLoading = false;
        // The deleted flag is reset along with the modified flag, so the entity is no longer
        // treated as deleted or changed until it is refreshed.
        _deleted = false; // This state is unknown, so we set it to what it was originally for this object.
    }
    
    /**
     * When rollback is executed, this forwards that to a collection present in the DataStore data if
     * it is a DataStoreLazyLoadingCollection. See {@link DataStoreLazyLoadingCollection#onRollback(DataStoreManager)}
     * if needed. Collections not in the data store do not need to be checked.
     */
    @SuppressWarnings("rawtypes")
    protected <T extends BaseEntity>void onRollback( Collection<T> pCollection, DataStoreManager pDSM ) {
        // Only lazy collections hold data store state to reset. Other collections are left alone.
        if( pCollection instanceof DataStoreLazyLoadingCollection ) {
            ((DataStoreLazyLoadingCollection)pCollection).onRollback(pDSM);
        }
    }

	/**
	 * When rollback is executed, this forwards that to a serializable present in the DataStore data if
     * it is a DataStoreLazyLoadingSerializable. See {@link DataStoreLazyLoadingSerializable#onRollback(DataStoreManager)}
     * if needed.
	 */
    protected void onRollback( Serializable pSerializable, DataStoreManager pDSM ) {
        // Only lazy serializables are told about the rollback. Any other value is left unchanged.
        if( pSerializable instanceof DataStoreLazyLoadingSerializable ) {
            ((DataStoreLazyLoadingSerializable)pSerializable).onRollback(pDSM);
        }
    }

    /**
     * Runs before any getter or setter takes effect once onRollback() has recorded a manager. The
     * field is cleared only after refresh() returns, so if refresh() throws, the entity stays
     * marked and the next access tries again.
     */
    private void fixIfAfterRollback() {
        if( dsmForRollback!=null ) {
            DataStoreManager dsm = dsmForRollback;
            // Cleared before the refresh, so the getters that the refresh calls do not refresh again
            dsmForRollback = null;
            modifiedSinceLoading = false;           // The refreshed state counts as not modified
            dsm.refresh(this);
        }
    }

    /**
     * @return true if we are currently in a rollback cycle.
     */
    protected boolean isBeingRollbacked() {
        return dsmForRollback!=null;
    }
    
    /**
     * Prepare for writing this entity into DataStore; returns true
     * if the entry needs to be written into the database.
     * 
     * @throws SystemException 
     */
    public boolean prepareForWrite(DataStoreManager pDSM) throws SystemException
    {
        // The entity needs to be written if it was modified since loading
        // or has never been written (no revision yet). The flag is reset afterwards.
        boolean toReturn = isModifiedSinceLoading() || getDocRev()==null;
        // The flag is cleared even when true is returned, so a second call without changes returns
        // false unless there is still no revision. A caller that gets true must do the write.
        modifiedSinceLoading = false;
        return toReturn;
    }

    /**
     * Prepare for deleting this object from the database. Calls preDelete(); subclasses
     * may override this to handle entities nested inside this one.
     * 
     * @param pDSM   The DataStoreManager being used
     * @return the list of nested entities that were deleted (empty by default).
     */
    public List<BaseEntity> prepareForDelete(DataStoreManager pDSM) {
        preDelete();
        // A new mutable list is returned on each call, so an overriding method can add nested
        // entities to it.
        return new ArrayList<BaseEntity>();
    }
    
    
    /**
     * This method can be implemented to execute some code (like a notification call)
     * as soon as a document is about to be deleted.
     */
    public void preDelete() {
    }

    /**
     * This method can be implemented by any entity to execute some code (such as inverse
     * entity manipulation) when an entity of some other type gets deleted.
     * @param pEntity   the entity that is being deleted
     */
    public void onDelete( BaseEntity pEntity ) {
    }


    /**
     * This method provides a JavaScript fragment that can be used in a MapReduce 
     * to find the owners of collections.
     * 
     * @return   a JavaScript fragment that can be embedded in a MapReduce, or null
     *   if none is needed (the default).
     */
    public static String getCollectionOwnerMapReduceJavaScriptFragment() {
        // Static methods are hidden, not overridden, so a subclass version is only used when
        // called through that subclass's name.
        return null;
    }

 // --------------------------------------------------------------------------------------
    
    /**
     * Returns an initialized version of the child entity stored in a field. If the child's document id
     * carries the uninitialized marker, or if pForce is set, the entity is fetched from the datastore manager.
     * 
     *  @param pDSM   the DataStoreManager being used
     *  @param pField The field storing the child entity
     *  @param pClass The class of the child entity
     *  @param pForce Force load even if the entity is not marked as uninitialized
     */
    protected <T extends BaseEntity>T getInitializedEntity( DataStoreManager pDSM, T pField, Class<T> pClass, boolean pForce ) {
        if( pField==null ) {
            return null;
        }
        String docId = pField.getDocId();
        if( docId!=null && docId.startsWith(UNINITIALIZED_ENTITY_MARKER) ) {
            docId = docId.substring(UNINITIALIZED_ENTITY_MARKER_LENGTH);
            return pDSM.getInitializedEntity(docId, pClass);
        } else if( docId!=null && pForce ) { 
            return pDSM.getInitializedEntity(docId, pClass);
        } else {
            return pField;
        }
    }
    
    /**
     * Convert a collection to a lazy loading collection if needed. This can be called if the
     * collection is optional and null may be passed, or even if the collection is definitely
     * present.
     * 
     * @param pElements  The collection to be converted
     * @param pClass     The class of elements in the list
     * @param pDSM       The DataStoreManager we are operating in 
     * @return pElements if it already is a DataStoreLazyLoadingCollection, otherwise a new one
     *   holding its elements (empty if the input is null).
     */
    protected <T extends BaseEntity>Collection<T> convertToLazyLoading( Collection<T> pElements, DataStoreManager pDSM, Class<T> pClass ) {
        // An existing lazy collection is returned as the same instance, not copied, and its data
        // store manager is left unchanged.
        if( pElements instanceof DataStoreLazyLoadingCollection ) {
            return pElements;
        }
        
        // The lazy collection is created before the null check, so a null input yields an empty
        // lazy collection, never null.
        DataStoreLazyLoadingCollection<T> result = new DataStoreLazyLoadingCollection<T>(
                    new ArrayList<String>(), pDSM, pClass );
        
        if( pElements==null ) {
            pElements=new ArrayList<T>();
        }
        
        result.setAll( pElements );
        
        return result;
    }
        
    /**
     * Check whether a collection should be assumed to be modified; if it is not a DataStoreLazyLoadingCollection
     * then it should be assumed that it is modified, and false will only be returned if it is lazy loading
     * and has not been changed! The modified flag of a lazy loading collection is cleared.
     */
    protected boolean checkForModification( Collection<? extends BaseEntity> pCollection ) {
        // This has a side effect: a modified lazy collection has its flag cleared, so only the
        // first call after a change returns true. A collection that is not lazy loading always
        // counts as modified.
        if( pCollection instanceof DataStoreLazyLoadingCollection ) {
            DataStoreLazyLoadingCollection<? extends BaseEntity> col = 
                    (DataStoreLazyLoadingCollection<? extends BaseEntity>) pCollection;
            if( col.isModified() ) {
                col.clearModified();
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * Convert a serializable to a DataStoreLazyLoadingSerializable holding it as content.
     * @param pDSM The datastore manager we are working in.
     * @param pSerializable The serializable to which the lazy loading resource should be set.
     *  If this is null, then null is returned. If it already is a DataStoreLazyLoadingSerializable,
     *  it is returned unchanged.
     * @param pNameOfContent An informational label, which should be the attachment name.
     * @param allowNonBytes passed on to the DataStoreLazyLoadingSerializable.
     */
    protected Serializable ensureLazyLoadingResource( DataStoreManager pDSM, Serializable pSerializable, String pNameOfContent, boolean allowNonBytes ) {
        // Null passes through as null, unlike convertToLazyLoading, which never returns null.
        if( pSerializable==null || pSerializable instanceof DataStoreLazyLoadingSerializable ) {
            return pSerializable;
        } else {
            DataStoreLazyLoadingSerializable lazyResource = new DataStoreLazyLoadingSerializable(pNameOfContent, pDSM, allowNonBytes );
            lazyResource.setContent(pSerializable);
            // This check only runs with assertions enabled. setContent on a new resource is
            // expected to leave it modified, so the first write stores it.
            assert( lazyResource.isModified() );        // freshly set content counts as modified
            return lazyResource;
        }
    }
    
    /**
     * Check whether a serializable has been modified, and if so, write it into the DB.
     * Returns true if it was modified. The special return aspect is used in particular for
     * attachments, to detect whether a new document is going to be written.
     */
    protected boolean checkModificationAndWriteSerializableToDBAsNeeded( Serializable pSerializable ) throws SystemException {
        // A value that is not lazy loading returns false here, although
        // checkForModification(Serializable) treats the same value as modified. Only a modified
        // lazy value is written, and it is written before true is returned.
        if( pSerializable instanceof DataStoreLazyLoadingSerializable ) {
            DataStoreLazyLoadingSerializable lazy = (DataStoreLazyLoadingSerializable) pSerializable;
            if( lazy.isModified() ) {
                lazy.writeToDB(this);
                return true;
            }
            return false;
        } else {
            // We could warn here if this is an attachment which should have been a lazy loading
            return false;
        }
    }
    
    /**
     * Check whether a serializable should be assumed as modified. Only a
     * DataStoreLazyLoadingSerializable can tell; anything else is assumed to be modified.
     */
    protected boolean checkForModification( Serializable pSerializable ) {
        // Unlike the collection variant, this leaves the lazy value's modified flag as it is.
        if( pSerializable instanceof DataStoreLazyLoadingSerializable ) {
            DataStoreLazyLoadingSerializable lazy = (DataStoreLazyLoadingSerializable) pSerializable;
            return lazy.isModified();
        } else {
            // Assume modified, since there is no way to tell.
            return true;
        }
    }
    
    /**
     * Get the matching serializable for a field read from the database.
     * In most cases, this should be defined like this:
     * <pre>
     * public BinaryContainer getSampleAttachment() {
     *     return (BinaryContainer) getSerializable(sampleAttachment);
     * }
     * 
     * public void setSampleAttachment(BinaryContainer sampleAttachment) {
     *     this.sampleAttachment = (BinaryContainer) setSerializable(this.sampleAttachment,sampleAttachment);
     * }
     * </pre>
     * 
     * If the field is not lazy loading, then it is simply returned.
     * @param pField the field holding the value that is to be returned
     * @return the value
     */
    protected Serializable getSerializable( Serializable pField ) {
        // After a rollback the entity is refreshed before the content is read.
        prepareForGetter();
        if( pField instanceof DataStoreLazyLoadingSerializable ) {
            return ((DataStoreLazyLoadingSerializable)pField).getContent(this);
        } else {
            // We could warn here if this is an attachment which should have been a lazy loading
            return pField;
        }
    }
    
    /**
     * Set the matching serializable for a field being set in a setter.
     * 
     * @param pField the field holding the value that is to be modified
     * @return the value to assign to the field: pField with the new content if it is lazy loading,
     *  otherwise pNewContent.
     */
    protected Serializable setSerializable( Serializable pField, Serializable pNewContent ) {
        prepareForSetter();
        // A lazy field keeps its identity and only its content changes. The caller must assign the
        // returned value to the field in both cases.
        if( pField instanceof DataStoreLazyLoadingSerializable ) {
            ((DataStoreLazyLoadingSerializable)pField).setContent(pNewContent);
            return pField;
        } else {
            // We could warn here if this is an attachment which should have been a lazy loading
            return pNewContent;
        }
    }

    /**
     * Return a collection held in a field. This is expected to be used as an implementation
     * of a getter.
     */
    protected <T extends BaseEntity> Collection<T> getCollection( Collection<T> pField ) {
        prepareForGetter();
        return pField;
    }
    
    /**
     * Set the field from a collection passed to a setter. If the field is a lazy loading
     * collection, its contents are replaced by pNewContent and the field is returned;
     * otherwise pNewContent is returned.
     */
    protected <T extends BaseEntity> Collection<T> setCollection( Collection<T> pField, Collection<T> pNewContent ) {
        prepareForSetter();
        // As with setSerializable, the lazy collection instance is kept and refilled. A plain
        // field is replaced by pNewContent, which may be null.
        if( pField instanceof DataStoreLazyLoadingCollection ) {
            ((DataStoreLazyLoadingCollection)pField).setAll(pNewContent);
            return pField;
        } else {
            return pNewContent;
        }
    }


    /**
     * Remove an entity from a collection. Nothing is done if either argument is null.
     * @param pField
     * @param pEntity
     */
    protected <T extends BaseEntity> void removeFromCollection( Collection<T> pField, T pEntity ) {
        // A null field or entity is a no-op. A lazy collection removes by the entity's doc id,
        // while a plain collection uses remove(), which relies on equals() and therefore on a
        // persisted id.
        if( pField==null || pEntity==null ) {
        } else if( pField instanceof DataStoreLazyLoadingCollection ) {
            ((DataStoreLazyLoadingCollection<T>)pField).removeDocument( pEntity.getDocId() );
        } else {
            pField.remove(pEntity); 
        }
    }


    /**
     * Ensure that the given field is marked as a collection with the given purpose.
     * @param pDSM    The Data Store Manager we are working in.
     * @param pField  The field to initialize as a purpose (if it isn't one)
     * @param pPurpose  The specific purpose of the collection for the MapReduce
     * @param pClass  The class of elements in the collection for the MapReduce
     * @return a new empty DataStoreLazyLoadingCollection if pField is null, otherwise pField.
     */
    protected <T extends BaseEntity>Collection<T> ensureCollectionPurpose( 
            DataStoreManager pDSM, Collection<T> pField, String pPurpose, Class<T> pClass ) {
        // A null field becomes an empty lazy collection, so the result is never null. The owner
        // recorded by setPurpose is this entity's doc id at the time of the call.
        if( pField==null ) {
            pField = new DataStoreLazyLoadingCollection<T>(null,pDSM,pClass);
        }
        if( pField instanceof DataStoreLazyLoadingCollection ) {
            ((DataStoreLazyLoadingCollection<?>)pField).setPurpose( getDocId(), pPurpose );
            ((DataStoreLazyLoadingCollection<?>)pField).setDataStoreManager(pDSM);
        }
        return pField;
    }


    /**
     * Set the DataStoreManager of a lazy loading serializable.
     * 
     * @param pField   The serializable to modify
     * @param pDSM     The DataStoreManager we are working in
     */
    protected Serializable ensureDataStoreManager( DataStoreManager pDSM, Serializable pField ) {
        // Only a lazy serializable gets the manager. The same reference is returned in every case,
        // including null.
        if( pField instanceof DataStoreLazyLoadingSerializable ) {
            ((DataStoreLazyLoadingSerializable)pField).setDataStoreManager(pDSM);
        } 
        /* Anything that is not a lazy loading serializable is left as it is. */
        return pField;
    }

    /**
     * This is like a more efficient form of {@link #ensureCollectionPurpose(DataStoreManager, Collection, String, Class)}
     * if the class and parent is known to be unchanged. 
     * 
     * @param pField   The collection to modify
     * @param pDSM     The DataStoreManager we are working in
     */
    protected <T extends BaseEntity> Collection<T> ensureDataStoreManager( DataStoreManager pDSM, Collection<T> pField ) {
        // The manager is set without touching the purpose or owner, so this is only correct when
        // both are already right.
        if( pField instanceof DataStoreLazyLoadingCollection ) {
            ((DataStoreLazyLoadingCollection<T>)pField).setDataStoreManager(pDSM);
        } 
        /* Anything that is not a lazy loading collection is left as it is. */
        return pField;
    }

    
    // ---------------------------------------------------------------------------------------------------------------------------------------
    
	
	/**
	 * @return the identifier of the entity.
	 */
	public abstract Long getId();
	
	
	/**
	 * set the identifier of the entity  (required from openjpa)
	 */
	public abstract void setId(Long id);


    @Override
    public int hashCode() {
        // Every entity without an id hashes to 0. Hash-based collections therefore only spread
        // entities out once ids are assigned, and an entity's hash changes when its id is set.
        return (getId() != null ? getId().hashCode() : 0);
    }


    /**
     * Get {@inheritDoc}
     * <p><b>Warning</b>: Do not use this when entities are not yet stored with their id!. 
     */ 
    @Override
    public boolean equals(Object pObject) {
        if (this == pObject) {return true;}
        // Any two BaseEntity instances with equal ids are equal, whatever their subclass. The
        // entity type is not compared.
        if ( (pObject == null) || !(pObject instanceof BaseEntity) ) {return false;}
        BaseEntity other = (BaseEntity) pObject;
        // For an unpersisted entity this prints a message and fails only when assertions are
        // enabled. Otherwise it goes on to compare the ids anyway.
        if( getId() == null || other.getId() == null) {
            System.err.println("Illegal call of equals on object that is not yet persisted!");
            assert(false);
        }
        return DataUtil.isEqual(getId(), other.getId());
    }
    
    
	
	/**
	 * Separator character that is used inside a document id.
	 */
	public static final char DOCID_SEPARATOR = '\u2016';
	
	/**
	 * The doc ID separator as a String, including javascript-escaping if needed.
	 */
	public static final String DOCID_SEPARATOR_JAVASCRIPT_STRING = "\\u2016";
}
