/*
 * Provides a mapped persistent base that adds three string columns (creation time, last-update
 * time and creation mode) on top of BaseEntity, and lets OpenJPA track reads and writes of them.
 * The public getters and setters call BaseEntity's prepare hooks, then go through the static
 * pcGet/pcSet helpers. Those helpers touch the field directly when no StateManager is attached;
 * otherwise they report the access or change to it by field index. Setters clip input to the
 * column length and store "" for null, and getters turn null into "", so callers of the public
 * accessors never see null. The remaining pc methods let the attached StateManager read, replace,
 * copy and query fields by index, and the static block registers field names, types and flags with
 * PCRegistry when the class loads.
 */
package com.ibm.ralsalor.admin.entity;

import com.ibm.ralsalor.admin.common.annotations.GeneratedEntityMethod;
import com.ibm.ralsalor.admin.common.util.exceptions.SystemException;
import com.ibm.ralsalor.admin.datastore.DataStoreManager;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.MappedSuperclass;

import org.apache.openjpa.enhance.FieldConsumer;
import org.apache.openjpa.enhance.FieldSupplier;
import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.RedefinitionHelper;
import org.apache.openjpa.enhance.StateManager;
import org.apache.openjpa.util.UserException;

/**
 * Columns declared here are mapped into each subclass's table; this class has no table of its own.
 */
@MappedSuperclass
public abstract class PushEntity extends BaseEntity implements Serializable, Debuggable, PersistenceCapable
{
	private static final long serialVersionUID = -7168498381605127397L;
	
	/**
	 * The 254 length is repeated as the clipping limit in setCreatedTime, and the 254 on the next
	 * column in setLastUpdatedTime, so change each pair together.
	 */
	@Column(name="CREATED_TIME", length = 254)
	private String createdTime;
	@Column(name="LAST_UPDATED_TIME", length = 254)
	private String lastUpdatedTime;
	/**
	 * The 15 here is the same limit setCreatedMode clips to.
	 */
	@Column(name="CREATED_MODE", length = 15)
	private String createdMode;
	
	/**
	 * Hands the entity type to BaseEntity; the no-argument constructor further down passes null
	 * instead.
	 */
	public PushEntity(String entityType) 
	{
		super(entityType);
	}
	
	/*
	 * Getters/Setters
	 */
	
	@GeneratedEntityMethod
	public String getCreatedTime() 
	{
		prepareForGetter();
		// Reading through pcGetcreatedTime lets an attached StateManager see the access; a stored
		// null comes back as "", so callers need no null check.
		return (pcGetcreatedTime(this) == null ? "" : pcGetcreatedTime(this));
	}
	@GeneratedEntityMethod
	public void setCreatedTime(String pCreatedTime) 
	{
		prepareForSetter();
		// Example: a 300-character value keeps its first 254 characters, a 254-character value is
		// kept whole, and null is stored as "", so getCreatedTime then returns "".
		if (pCreatedTime != null)
		{
			// ensure we don't over-run the allocated column length
			if (pCreatedTime.length() > 254)
				pCreatedTime = pCreatedTime.substring(0, 254);
		}

		// Writing through pcSetcreatedTime rather than the field is what lets an attached
		// StateManager record the change.
		pcSetcreatedTime(this, (pCreatedTime == null ? "" : pCreatedTime));
	}	

	@GeneratedEntityMethod
	public String getLastUpdatedTime() 
	{
		prepareForGetter();
		return (pcGetlastUpdatedTime(this) == null ? "" : pcGetlastUpdatedTime(this));
	}
	@GeneratedEntityMethod
	public void setLastUpdatedTime(String pLastUpdatedTime) 
	{
		prepareForSetter();
		// Same clipping rule as setCreatedTime, at 254 characters.
		if (pLastUpdatedTime != null)
		{
			// ensure we don't over-run the allocated column length
			if (pLastUpdatedTime.length() > 254)
				pLastUpdatedTime = pLastUpdatedTime.substring(0, 254);
		}

		pcSetlastUpdatedTime(this, (pLastUpdatedTime == null ? "" : pLastUpdatedTime));
	}	
	
	@GeneratedEntityMethod
	public String getCreatedMode() 
	{
		prepareForGetter();
		return (pcGetcreatedMode(this) == null ? "" : pcGetcreatedMode(this));
	}
	@GeneratedEntityMethod
	public void setCreatedMode(String pCreatedMode) 
	{
		prepareForSetter();
		// A 20-character mode keeps only its first 15 characters, matching the CREATED_MODE
		// column.
		if (pCreatedMode != null)
		{
			// ensure we don't over-run the allocated column length
			if (pCreatedMode.length() > 15)
				pCreatedMode = pCreatedMode.substring(0, 15);
		}

		pcSetcreatedMode(this, (pCreatedMode == null ? "" : pCreatedMode));
	}	
	
	/*
	 * Overridden Methods
	 */
	@Override
	@GeneratedEntityMethod
	public void copyFrom(DataStoreManager pDSM, BaseEntity pOriginal, boolean pOnRefresh) 
	{
		// copy field values directly, bypassing the getters/setters
		PushEntity original = (PushEntity) pOriginal;
		// The raw pc accessors copy stored values as they are, so a null in the original stays
		// null here; the public setters would turn it into "" and run prepareForSetter.
		pcSetcreatedTime(this, pcGetcreatedTime(original));
		pcSetlastUpdatedTime(this, pcGetlastUpdatedTime(original));
		pcSetcreatedMode(this, pcGetcreatedMode(original));
		
		// The superclass copy runs only after this class's three fields are set.
		super.copyFrom(pDSM, pOriginal, pOnRefresh);
	}
	@Override
	@GeneratedEntityMethod
	public void afterRead(DataStoreManager pDSM, Long pGeneratedId)	
	{
		// Override as required
		super.afterRead(pDSM, pGeneratedId);		
	}
	@Override
	@GeneratedEntityMethod
	public void onPersist(DataStoreManager pDSM, Long pGeneratedId, String pDocId)
	{
		// Override as required
		super.onPersist(pDSM, pGeneratedId, pDocId);
	}
	@Override
	@GeneratedEntityMethod
	public void onRollback(DataStoreManager pDSM)
	{
		// BaseEntity's rollback runs only when isModifiedSinceLoading reports a change; an
		// unchanged entity skips it entirely.
		final boolean changed = isModifiedSinceLoading();
		if (changed)
			super.onRollback(pDSM);
	}
	@Override
	@GeneratedEntityMethod
	public boolean prepareForWrite(DataStoreManager pDSM) throws SystemException
	{
		return super.prepareForWrite(pDSM);
	}	
	@Override
	@GeneratedEntityMethod
	public List<BaseEntity> prepareForDelete(DataStoreManager pDSM)
	{
		return super.prepareForDelete(pDSM);
	}
	@Override
	@GeneratedEntityMethod
	public boolean equals(Object pObject)
	{
		// Null or any object that is not a PushEntity is never equal, since instanceof is false
		// for null; otherwise BaseEntity's comparison decides.
		if (!(pObject instanceof PushEntity))
			return false;
		
		return super.equals(pObject);
	}
	@Override
	@GeneratedEntityMethod
	public String getEntitySimpleName()
	{
		// Uses the runtime class, so a subclass reports its own simple name rather than
		// PushEntity.
		return this.getClass().getSimpleName();
	}
/* <FF902CC5-8F3F-1F75-1816-1B531CAA328A>  The following code is generated by JPA Enhancer, don't modify manually. */ 

    public int pcGetEnhancementContractVersion() { 
        return 2; 
    } 
 
    /**
     * Supplies the no-argument constructor JPA expects; unlike the String constructor, it leaves
     * the entity type null.
     */
    public PushEntity() { 
        super(null);
    } 
 
    private static final String pcGetcreatedMode(PushEntity entity) { 
        // With no StateManager attached, for example on an unmanaged instance, the field is read
        // directly and nobody is told.
        if (entity.pcStateManager == null)
          { 
            return entity.createdMode; 
         } 
 
        // Field indexes are pcInheritedFieldCount plus a local position: createdMode 0,
        // createdTime 1, lastUpdatedTime 2, the order of pcFieldNames. The switches in
        // pcReplaceField, pcProvideField and pcCopyField use the same positions.
        entity.pcStateManager.accessingField (pcInheritedFieldCount + 0); 
 
        return entity.createdMode; 
    } 
 
    private static final void pcSetcreatedMode(PushEntity entity,String val) { 
        if (entity.pcStateManager == null)
          { 
            entity.createdMode = val; 
            return; 
         } 
 
        // The field itself is not assigned on this path; the old and new values go only to the
        // StateManager.
        entity.pcStateManager.settingStringField(entity,pcInheritedFieldCount + 0, 
            entity.createdMode, val, 0); 
    } 
 
    private static final String pcGetcreatedTime(PushEntity entity) { 
        if (entity.pcStateManager == null)
          { 
            return entity.createdTime; 
         } 
 
        // Same pattern as pcGetcreatedMode at local position 1.
        entity.pcStateManager.accessingField (pcInheritedFieldCount + 1); 
 
        return entity.createdTime; 
    } 
 
    private static final void pcSetcreatedTime(PushEntity entity,String val) { 
        if (entity.pcStateManager == null)
          { 
            entity.createdTime = val; 
            return; 
         } 
 
        entity.pcStateManager.settingStringField(entity,pcInheritedFieldCount + 1, 
            entity.createdTime, val, 0); 
    } 
 
    private static final String pcGetlastUpdatedTime(PushEntity entity) { 
        if (entity.pcStateManager == null)
          { 
            return entity.lastUpdatedTime; 
         } 
 
        // Same pattern at local position 2.
        entity.pcStateManager.accessingField (pcInheritedFieldCount + 2); 
 
        return entity.lastUpdatedTime; 
    } 
 
    private static final void pcSetlastUpdatedTime(PushEntity entity,String val) { 
        if (entity.pcStateManager == null)
          { 
            entity.lastUpdatedTime = val; 
            return; 
         } 
 
        entity.pcStateManager.settingStringField(entity,pcInheritedFieldCount + 2, 
            entity.lastUpdatedTime, val, 0); 
    } 
 
    /** 
     * This field is used to track the detached state of this instance when 
     * detached. 
     */ 
    private transient Object pcDetachedState; 
 
    /** 
     *	This method determines if an instance is currently detached, detached 
     *	and dirty, or some other state. 
     */ 
    public Boolean pcIsDetached() { 
        // When a manager is attached, its answer is final.
        if (pcStateManager != null)
          { 
            if (pcStateManager.isDetached()) 
              { 
                return Boolean.TRUE; 
             } 
 
            return Boolean.FALSE; 
         } 
        else if (pcGetDetachedState() != null && pcGetDetachedState() != DESERIALIZED)
          { 
            // Without a manager, any stored detached state other than DESERIALIZED marks the
            // instance as detached; readObject is what sets DESERIALIZED.
            return Boolean.TRUE; 
         } 
 
        if (pcisDetachedStateDefinitive()) 
          { 
            if (pcGetDetachedState() == null) 
              { 
                return Boolean.FALSE; 
             } 
         } 
 
        // Null means the detached status cannot be decided from the information here.
        return null; 
    } 
 
    /** 
     *	Whether the detached state can definitively answer that an instance is 
     *	not detached. 
     */ 
    private boolean pcisDetachedStateDefinitive() { 
        return false; 
    } 
 
    /** 
     * Inheritance requires a superclass retrieve the instance's detached state 
     * if this instance's detached state is not that class. 
     */ 
    public Object pcGetDetachedState() { 
        return pcDetachedState; 
    } 
 
    /** 
     * Inheritance requires a subclass to set the instance's detached state 
     * provided by its superclass 
     */ 
    public void pcSetDetachedState(Object val) { 
        pcDetachedState = val; 
    } 
 
    /**
     * Transient, so it is never written by Java serialization; null means unmanaged, which each pc
     * method below checks before using it.
     */
    protected transient StateManager pcStateManager; 
 
    /**
     * Offset added to local positions to form the field indexes the StateManager uses.
     */
    private static int pcInheritedFieldCount; 
 
    /**
     * This array and the next two run in parallel, one entry per field in index order, and are
     * filled by the static block.
     */
    private static String[] pcFieldNames; 
 
    private static Class[] pcFieldTypes; 
 
    private static byte[] pcFieldFlags; 
 
    private static Class pcPCSuperclass; 
 
    /**
     * Class objects cached on first lookup through classForName in the static block.
     */
    static Class stringClass; 
 
    static Class pushEntityClass; 
 
    protected void pcClearFields() { 
        // Resets to null rather than ""; the public getters still return "" afterwards.
        createdMode = null; 
        createdTime = null; 
        lastUpdatedTime = null; 
    } 
 
    public PersistenceCapable pcNewInstance(StateManager sm, Object oid, boolean clear) { 
        // Always throws UserException, as this abstract class cannot itself be instantiated.
        throw new UserException(); 
    } 
 
    public PersistenceCapable pcNewInstance(StateManager sm, boolean clear) { 
        throw new UserException(); 
    } 
 
    protected static int pcGetManagedFieldCount() { 
        // Must equal the number of switch cases and the length of the static field arrays.
        return 3; 
    } 
 
    public void pcReplaceField(int index) { 
        // With offset k, index k+2 maps to lastUpdatedTime; an index below k gives a negative
        // local position and is rejected.
        int field = index - pcInheritedFieldCount; 
        if (field < 0)
          { 
            throw new IllegalArgumentException(); 
         } 
 
        switch (field) 
          { 
            case 0: 
                // The new value comes from the StateManager, not from a setter, so no clipping or
                // null-to-"" rule applies.
                this.createdMode = pcStateManager.replaceStringField (this, index); 
                break; 
            case 1: 
                this.createdTime = pcStateManager.replaceStringField (this, index); 
                break; 
            case 2: 
                this.lastUpdatedTime = pcStateManager.replaceStringField (this, index); 
                break; 
            default: 
                throw new IllegalArgumentException(); 
         } 
    } 
 
    public void pcReplaceFields(int[] indices) { 
        // Indexes are handled in the given order; an invalid one throws after earlier fields have
        // already been replaced.
        for (int i = 0; i < indices.length; i++) 
          { 
            pcReplaceField(indices[i]); 
         } 
    } 
 
    public void pcProvideField(int index) { 
        int field = index - pcInheritedFieldCount; 
        if (field < 0)
          { 
            throw new IllegalArgumentException(); 
         } 
 
        switch (field) 
          { 
            case 0: 
                // Hands the current raw value, possibly null, to the StateManager.
                this.pcStateManager.providedStringField (this, index, this.createdMode); 
                break; 
            case 1: 
                this.pcStateManager.providedStringField (this, index, this.createdTime); 
                break; 
            case 2: 
                this.pcStateManager.providedStringField (this, index, this.lastUpdatedTime); 
                break; 
            default: 
                throw new IllegalArgumentException(); 
         } 
    } 
 
    public void pcProvideFields(int[] indices) { 
        for (int i = 0; i < indices.length; i++) 
          { 
            pcProvideField(indices[i]); 
         } 
    } 
 
    /**
     * Plain field copy with no StateManager notification; only pcCopyFields calls it here.
     */
    protected void pcCopyField(PushEntity from, int index) { 
        int field = index - pcInheritedFieldCount; 
        if (field < 0)
          { 
            throw new IllegalArgumentException(); 
         } 
 
        switch (field) 
          { 
            case 0: 
                this.createdMode = from.createdMode; 
                break; 
            case 1: 
                this.createdTime = from.createdTime; 
                break; 
            case 2: 
                this.lastUpdatedTime = from.lastUpdatedTime; 
                break; 
            default: 
                throw new IllegalArgumentException(); 
         } 
    } 
 
    public void pcCopyFields(Object fromObject, int[] indices) { 
        PushEntity other = (PushEntity) fromObject; 
        // Both instances must share one manager, and it must be non-null; because of this order,
        // two unmanaged instances pass the first check and fail with IllegalStateException.
        if (other.pcStateManager != pcStateManager)
          { 
            throw new IllegalArgumentException(); 
         } 
 
        if (pcStateManager == null)
          { 
            throw new IllegalStateException(); 
         } 
 
        for (int i = 0; i < indices.length; i++) 
          { 
            pcCopyField(other, indices[i]); 
         } 
    } 
 
    public Object pcGetGenericContext() { 
        // Each query from here to pcGetVersion gives a neutral answer (null, false or nothing)
        // when no manager is attached.
        if (pcStateManager == null)
          { 
            return null; 
         } 
 
        return pcStateManager.getGenericContext(); 
    } 
 
    public Object pcFetchObjectId() { 
        if (pcStateManager == null)
          { 
            return null; 
         } 
 
        return pcStateManager.fetchObjectId(); 
    } 
 
    public boolean pcIsDeleted() { 
        if (pcStateManager == null)
          { 
            return false; 
         } 
 
        return pcStateManager.isDeleted(); 
    } 
 
    public boolean pcIsDirty() { 
        if (this.pcStateManager == null)
          { 
            return false; 
         } 
 
        StateManager sm = this.pcStateManager; 
        // RedefinitionHelper.dirtyCheck is run on the manager before isDirty is asked.
        RedefinitionHelper.dirtyCheck (sm); 
        return sm.isDirty(); 
    } 
 
    public boolean pcIsNew() { 
        if (pcStateManager == null)
          { 
            return false; 
         } 
 
        return pcStateManager.isNew(); 
    } 
 
    public boolean pcIsPersistent() { 
        if (pcStateManager == null)
          { 
            return false; 
         } 
 
        return pcStateManager.isPersistent(); 
    } 
 
    public boolean pcIsTransactional() { 
        if (pcStateManager == null)
          { 
            return false; 
         } 
 
        return pcStateManager.isTransactional(); 
    } 
 
    public boolean pcSerializing() { 
        if (pcStateManager == null)
          { 
            return false; 
         } 
 
        return pcStateManager.serializing(); 
    } 
 
    public void pcDirty(String fieldName) { 
        if (pcStateManager == null)
          { 
            return; 
         } 
 
        pcStateManager.dirty(fieldName); 
    } 
 
    public StateManager pcGetStateManager() { 
        return pcStateManager; 
    } 
 
    public Object pcGetVersion() { 
        if (pcStateManager != null)
          { 
            return pcStateManager.getVersion(); 
         } 
 
        return null; 
    } 
 
    /**
     * Synchronized so two replacements cannot interleave. An existing manager chooses its
     * successor through replaceStateManager; only an unmanaged instance takes sm directly.
     */
    public synchronized void pcReplaceStateManager(StateManager sm) 
        throws SecurityException { 
        if (this.pcStateManager != null)
          { 
            this.pcStateManager = this.pcStateManager.replaceStateManager (sm); 
         } 
        else
          { 
            this.pcStateManager = sm; 
         } 
    } 
 
    /**
     * These key-field copies do nothing, and the two id factories below return null.
     */
    public void pcCopyKeyFieldsToObjectId(FieldSupplier fs, Object obj) { 
    } 
 
    public void pcCopyKeyFieldsToObjectId(Object obj) { 
    } 
 
    public void pcCopyKeyFieldsFromObjectId(FieldConsumer fc, Object obj) { 
    } 
 
    public void pcCopyKeyFieldsFromObjectId(Object obj) { 
    } 
 
    public Object pcNewObjectIdInstance() { 
        return null; 
    } 
 
    public Object pcNewObjectIdInstance(Object obj) { 
        return null; 
    } 
 
    /**
     * Turns the checked ClassNotFoundException into NoClassDefFoundError, so the lookup can sit
     * inside the static initializer's expressions.
     */
    static Class classForName(String name) { 
        try 
          { 
            return Class.forName (name); 
         } 
        catch (ClassNotFoundException e)
          { 
            throw new NoClassDefFoundError(e.getMessage()); 
         } 
    } 

    private void writeObject (ObjectOutputStream oos) throws IOException { 
        // The serializing flag is read before defaultWriteObject. If it was set, the detached
        // state is cleared once the write is done.
        boolean serializing = pcSerializing(); 
        oos.defaultWriteObject(); 
        if (serializing)
          { 
            pcSetDetachedState (null); 
         } 
    } 
 
    private void readObject (ObjectInputStream ois) throws IOException, ClassNotFoundException
    { 
        // Set before the fields are read back, so the deserialized instance carries the
        // DESERIALIZED marker that pcIsDetached looks for.
        pcSetDetachedState (DESERIALIZED); 
        ois.defaultReadObject(); 
    } 

    static
      { 
        // Names must stay in local index order, matching the positions used by the pc accessors
        // and switches.
        pcFieldNames = new String[]{"createdMode", "createdTime", "lastUpdatedTime"
         }; 
        // All three fields are Strings; stringClass is looked up once and reused for the other two
        // entries.
        pcFieldTypes = new Class[]{(PushEntity.stringClass != null) ? PushEntity.stringClass : (PushEntity.stringClass = PushEntity.classForName ("java.lang.String")), (PushEntity.stringClass != null) ? PushEntity.stringClass : (PushEntity.stringClass = PushEntity.classForName ("java.lang.String")), (PushEntity.stringClass != null) ? PushEntity.stringClass : (PushEntity.stringClass = PushEntity.classForName ("java.lang.String"))
         }; 
        pcFieldFlags = new byte[]{26, 26, 26
         }; 
        // Registers this class's field metadata with PCRegistry, passing pcPCSuperclass as it
        // stands.
        PCRegistry.register ((PushEntity.pushEntityClass != null) ? PushEntity.pushEntityClass : (PushEntity.pushEntityClass = PushEntity.classForName ("com.ibm.ralsalor.admin.entity.PushEntity")), pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass, null, null); 
      } 
 
}
