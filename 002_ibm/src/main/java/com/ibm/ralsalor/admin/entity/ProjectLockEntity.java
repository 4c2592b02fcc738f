/*
 * Persists one named lock row in the PROJECT_LOCK table, holding a unique name, a rolling-upgrade
 * flag, a transaction owner, a large starting-nodes text and a startup-cleanup owner. The public
 * getters and setters never touch fields directly. They go through the private static pc
 * accessors, which read or write the raw field when no OpenJPA StateManager is attached, and
 * otherwise notify that state manager so it can track access and perform writes. The string
 * accessors turn null into an empty string on both read and write. The remaining OpenJPA members
 * let the persistence runtime create instances, copy fields in and out by index, build LongId
 * identities and query lifecycle state, and they all rely on one field order, from 0 for id to 5
 * for transactionOwner. Equality and hashing use only the id, so they are meaningful only after
 * the row has been stored.
 */
package com.ibm.ralsalor.admin.entity;

import com.google.gson.annotations.Expose;
import com.ibm.ralsalor.admin.datastore.DataUtil;

import java.io.Serializable;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;

import org.apache.openjpa.enhance.PersistenceCapable;

/**
 * Implementation of a lock for the project.
 */
@Entity
@Table(name = "PROJECT_LOCK", uniqueConstraints = @UniqueConstraint(columnNames = {"LNAME"}))
@NamedQuery(name = "ProjectLockEntity.findAll", query = "SELECT p FROM ProjectLockEntity p")
public class ProjectLockEntity implements Serializable, Debuggable, PersistenceCapable {
	// Fixed so that instances serialized by one build of the class stay readable by another
	// compatible build; writeObject and readObject below take part in that serialization.
	private static final long serialVersionUID = 178825673772L;
	
	// Key assigned by the database through an identity column; it stays null on a new instance
	// until the row is inserted, and equals, hashCode and pcIsDetached all depend on that.
	@Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "ID")
    private Long id;
    
	// The unique constraint on LNAME allows at most one row per name. This is the only field
	// marked with Expose, so a Gson instance that honours Expose serializes just the name.
	@Basic(optional = false)
    @Column(name = "LNAME", nullable = false, length = 254)
	@Expose
    private String name;

	// Starts as FALSE on every new instance, including the prototype made during class
	// registration; the setter also maps null to FALSE.
	@Basic(optional = false)
	@Column(name = "LOCKED_FOR_RU")
	private Boolean lockedForRollingUpgrade = Boolean.FALSE;
	
    // Up to 512 characters; the constructors and the setter store an empty string rather than
    // null.
    @Basic(optional = false)
    @Column(name = "TRANS_OWNER", length = 512)
    private String transactionOwner;
    
    // Large text column fetched lazily: with a state manager attached, the accessingField call in
    // its getter gives OpenJPA the chance to load the value on first read.
    @Basic(optional = false, fetch = FetchType.LAZY)
    @Lob
    @Column(name = "STARTING_NODES")
    private String startingNodes;
    
    @Basic(optional = false)
    @Column(name = "START_CLEANUP_OWNER", length = 512)
    private String startingNodeCleanupOwner;

    /**
     * Constructs an empty instance of this class.
     * It is required by JPA.
     */
    public ProjectLockEntity() {
    }

    /**
     * Constructs an instance of this class with the given id.
     * 
     * @param pId the identifier to set.
     */
    public ProjectLockEntity(Long pId) {
    	// Delegates with an empty name so that every other field gets the same defaults as the
    	// two-argument constructor.
    	this(pId, "");
    }

	/**
     * Constructs an instance of this class with the given id and name.
     * 
     * @param pId the identifier to set.
     * @param pName the holder name to set.
     */
    public ProjectLockEntity(Long pId, String pName) {
    	// Assigned directly because a freshly built object has no state manager, which gives the
    	// same result as pcSetid.
    	id = pId;
    	// The setters apply the null-to-empty rule, so a null name still ends up as an empty
    	// string.
    	setName(pName);
    	setLockedForRollingUpgrade(Boolean.FALSE);
    	setTransactionOwner("");
		setStartingNodes("");
		setStartingNodeCleanupOwner("");
	}

	/**
     * Returns the row identifier for this entity.
     * 
	 * @return the row identifier for this entity.
	 */
	public Long getId() {
		// Goes through the accessor so that an attached state manager sees the read; returns null
		// until the database has assigned a key.
		return pcGetid(this);
	}

	/**
     * Sets the row identifier for this entity.
     * 
     * @param pId the identifier to set.
	 */
	public void setId(Long pId) {
		pcSetid(this, pId);
	}

	/**
     * Returns the name associated with this lock.
     * 
     * @return the name associated with this lock.
	 */
	public String getName() {
		// Reads the field twice, so an attached state manager is notified twice; a null stored
		// value, as after pcClearFields or the no-argument constructor, comes back as an empty
		// string.
		return pcGetname(this) == null ? "" : pcGetname(this);
	}

	/**
     * Sets the name associated with this lock.
     * 
     * @param pName the name to set. An empty name is set when the argument is null.
	 */
	public void setName(String pName) {
		// Null is stored as an empty string, so the non-nullable LNAME column always gets a value.
		pcSetname(this, pName == null ? "" : pName);
	}

	/**
	 * Returns whether the projects is locked for rolling upgrade.
	 * 
	 * @return whether the projects is locked for rolling upgrade.
	 */
	public Boolean getLockedForRollingUpgrade() {
		// Unlike the string getters, this returns the stored object unchanged and does not map
		// null.
		return pcGetlockedForRollingUpgrade(this);
	}
	/**
	 * Sets whether the projects is locked for rolling upgrade.
	 * 
	 * @param pLockedForRollingUpgrade whether to lock the project for rolling upgrade.
	 */
	public void setLockedForRollingUpgrade(Boolean pLockedForRollingUpgrade) {
		// Null falls back to FALSE instead of being stored.
		if (pLockedForRollingUpgrade == null) {
			pcSetlockedForRollingUpgrade(this, Boolean.FALSE);
		} else {
			pcSetlockedForRollingUpgrade(this, pLockedForRollingUpgrade);
		}
	}

	/**
	 * Returns the transaction owner. 
	 * 
	 * @return the transaction owner.
	 */
	public String getTransactionOwner() {
		return pcGettransactionOwner(this) == null ? "" : pcGettransactionOwner(this);
	}

	/**
	 * Sets the transaction owner.
	 * 
	 * @param pTransactionOwner the transaction owner to set.
	 */
	public void setTransactionOwner(String pTransactionOwner) {
		pcSettransactionOwner(this, pTransactionOwner == null ? "" : pTransactionOwner);
	}

	/**
	 * Returns the project starting nodes.
	 * 
	 * @return the project starting nodes.
	 */
	public String getStartingNodes() {
		// With a state manager attached, reading this lazy field may load it first; a null value
		// is returned as an empty string.
		return pcGetstartingNodes(this) == null ? "" : pcGetstartingNodes(this);
	}

	/**
	 * Sets the project starting nodes.
	 * 
	 * @param pStartingNodes the starting nodes to set.
	 */
	public void setStartingNodes(String pStartingNodes) {
		pcSetstartingNodes(this, pStartingNodes == null ? "" : pStartingNodes);
	}

	/**
	 * Returns the owner of the startup cleanup marker.
	 * 
	 * @return the owner of the startup cleanup marker.
	 */
	public String getStartingNodeCleanupOwner() {
		return pcGetstartingNodeCleanupOwner(this) == null ? "" : pcGetstartingNodeCleanupOwner(this);
	}

	/**
	 * Sets the owner of the startup cleanup marker.
	 * 
	 * @param pStartingNodeCleanupOwner the owner to set.
	 */
	public void setStartingNodeCleanupOwner(String pStartingNodeCleanupOwner) {
		pcSetstartingNodeCleanupOwner(this, pStartingNodeCleanupOwner == null ? "" : pStartingNodeCleanupOwner);
	}
	
    /*
    ** Standard methods 
    */

    @Override
    public int hashCode() {
        // Hashes only the id, so every unsaved instance hashes to 0 and an instance's hash changes
        // once it is saved and gets its key; new instances kept in hash-based sets across the
        // insert will not be found again.
        int hash = 0;
        hash += (pcGetid(this) != null ? pcGetid(this).hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object pObject) {
        // Rejects null and foreign types first, so a null argument returns false.
        if ( !(pObject instanceof ProjectLockEntity) ) {
            return false;
        }
        ProjectLockEntity other = (ProjectLockEntity) pObject;
        // An unsaved instance has no id: the message is always printed, and with assertions
        // enabled the next line throws AssertionError; otherwise the comparison continues with the
        // null id.
        if (pcGetid(this) == null) {
        	System.err.println("Illegal call of equals on object that is not yet persisted!");
        	assert(false);
        }
        // Compares only the ids through DataUtil.isEqual and ignores every other field, so two
        // loaded copies of the same row are equal.
        return DataUtil.isEqual(pcGetid(this), pcGetid(other));
    }

    @Override
    public String toString() {
        // The class name is taken first so that even the innermost fallback can use it.
        String entityClassName = getClass().getName();
    	try {
            // If reading through the state manager throws, the next branch drops the id, and the
            // last one drops the name too; e.g. id 4 and name X give the class name followed by [
            // id=4 ](X).
            return entityClassName + "[ id=" + pcGetid(this) + " ](" + pcGetname(this) + ")";
    	} catch (Exception e) {
    		try {
                return entityClassName + "[ id=unknown ](" + pcGetname(this) + ")";
    		} catch (Exception e1) {
    			// Very defensive code; should not be reached.
                return entityClassName + "[ id=unknown ]";
    		}
    	}
    }

    /**
     * Prints out only the primitive data fields (no associations).
     * 
     * <p>Used for debugging. The <code>ToStringBuilder</code> displays all the data in this entity and any related entities.
     * Infinite recursion is not caught, e.g., if two entities have a two way association, and we ToString both entities, 
     * the test will crash with stack overflow.
     * So print out only primitives.
	 * @return a string representation of the primitive fields of this instance.
     */
	@Override
	public String toStringDebug() {
		// Delegates to the static helper, which also accepts a null instance.
		return toPrimitiveString(this);
	}
	
	/**
	 * Prints out only the data that are specific to this entity (not coming from a superclass).
	 * @param obj the given instance.
	 * @return a string representation of the primitive fields for the given instance.
	 */
	static String toPrimitiveString(ProjectLockEntity obj) {
		// A null instance yields the text null instead of throwing.
		if (obj == null) return "null";
		String idStr = null;
		try {
			// An unsaved instance has a null id, so toString throws NullPointerException and the
			// catch substitutes a fixed placeholder.
			idStr = obj.getId().toString();
		} catch (Exception e) {
			// paranoid, just in case
			idStr = "unkown";
		}
		StringBuilder toStringDebugBuilder = new StringBuilder();
		// Fields are appended in a fixed order using the getters' null handling; e.g. id 3, name
		// A, flag false and empty strings give id=3, name=A, lockedForRU=false, transactionOwner=,
		// startingNodeCleanupOwner=, startingNodes=.
		toStringDebugBuilder.append("id=" + idStr);
		toStringDebugBuilder.append(", name=" + obj.getName());
		toStringDebugBuilder.append(", lockedForRU=" + obj.getLockedForRollingUpgrade());
		toStringDebugBuilder.append(", transactionOwner=" + obj.getTransactionOwner());
		toStringDebugBuilder.append(", startingNodeCleanupOwner=" + obj.getStartingNodeCleanupOwner());
// in theory, we may not even want to print this 		
		toStringDebugBuilder.append(", startingNodes=" + obj.getStartingNodes());
		return toStringDebugBuilder.toString();
	}

	@Override
	public String getEntitySimpleName() {
		// Uses the runtime class, so a subclass instance reports its own simple name.
		return getClass().getSimpleName();
	}

	//
	// OpenJPA specific interface implemented and required
	//
	
	// Members expected by OpenJPA on byte-code enhanced entity classes.
    private static int pcInheritedFieldCount;
    // Null because this entity has no persistent superclass; it is passed that way to the
    // registry.
    private static Class pcPCSuperclass = null;
    // Class caches filled lazily by classForName inside the initializers below.
    static java.lang.Class longClass = null;
    static java.lang.Class booleanClass = null;
    static java.lang.Class stringClass = null;
    static java.lang.Class projectLockEntityClass =
        null;
    // Persistent field names in index order 0 to 5. The types array, the flags array,
    // pcGetManagedFieldCount, every switch and every accessor offset use the same positions, so
    // adding or reordering a field means changing all of them together.
    private static String[] pcFieldNames = new String[] { "id",
        "lockedForRollingUpgrade", "name", "startingNodeCleanupOwner",
        "startingNodes", "transactionOwner" };
    // Static initializers run top to bottom, so the caches above are already null here; each entry
    // loads its class only while its cache is still null, so all four String entries share one
    // Class object.
    private static Class[] pcFieldTypes = new Class[] {
        (longClass != null) ? longClass : (longClass = classForName("java.lang.Long")),
        (booleanClass != null)
            ? booleanClass
            : (booleanClass = classForName("java.lang.Boolean")),
        (stringClass != null)
            ? stringClass
            : (stringClass = classForName("java.lang.String")),
        (stringClass != null)
            ? stringClass
            : (stringClass = classForName("java.lang.String")),
        (stringClass != null)
            ? stringClass
            : (stringClass = classForName("java.lang.String")),
        (stringClass != null)
            ? stringClass
            : (stringClass = classForName("java.lang.String")) };
    // One flag byte per field, in the same order as pcFieldNames; startingNodes is the only entry
    // that differs.
    private static byte[] pcFieldFlags = new byte[] { 26, 26, 26, 26, 21, 26 };
    // Null while the object is unmanaged; every pc accessor and lifecycle query checks it first
    // and falls back to plain field access or a neutral answer.
    protected transient org.apache.openjpa.enhance.StateManager pcStateManager;
    // Transient, so Java serialization never writes it; readObject sets it to DESERIALIZED and
    // pcIsDetached reads it.
    private transient Object pcDetachedState;
    static {
        // Registers the field metadata and a prototype instance with OpenJPA's PCRegistry when the
        // class is first initialized, so the runtime can create further instances through
        // pcNewInstance.
        org.apache.openjpa.enhance.PCRegistry.register(projectLockEntityClass =
                (projectLockEntityClass != null)
                    ? projectLockEntityClass
                    : (projectLockEntityClass =
                        classForName("com.ibm.ralsalor.admin.entity.ProjectLockEntity")),
            pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass,
            "ProjectLockEntity", new ProjectLockEntity());
    }

    public int pcGetEnhancementContractVersion() {
        return 2;
    }

    /**
     * Not intended to be called by clients.
     * @param className the name of the class to load
     * @return The Class  
     */
    static Class classForName(String className)
    {
        try 
        {
            // ClassNotFoundException is turned into the unchecked NoClassDefFoundError so the
            // static field initializers can call this without a try block.
            return Class.forName(className);
        } 
        catch (ClassNotFoundException e) 
        { 
            // convert this checked exception into an error, so
            // we don't have to declare the checked exception
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
    
    // Nulls every persistent field, overriding the constructor defaults, so the instance holds no
    // values until the state manager fills them.
    protected void pcClearFields() {
        this.id = null;
        this.lockedForRollingUpgrade = null;
        this.name = null;
        this.startingNodeCleanupOwner = null;
        this.startingNodes = null;
        this.transactionOwner = null;
    }

    public org.apache.openjpa.enhance.PersistenceCapable pcNewInstance(org.apache.openjpa.enhance.StateManager sm,
        Object oid, boolean clear) {
        // Built with the no-argument constructor, so without clear the flag keeps its FALSE
        // default.
        ProjectLockEntity result = new ProjectLockEntity();
        if (clear)
            result.pcClearFields();
        result.pcStateManager = sm;
        // The oid must be a LongId; its value is copied straight into id.
        result.pcCopyKeyFieldsFromObjectId(oid);
        return result;
    }

    public org.apache.openjpa.enhance.PersistenceCapable pcNewInstance(org.apache.openjpa.enhance.StateManager sm,
        boolean clear) {
        ProjectLockEntity result = new ProjectLockEntity();
        if (clear)
            result.pcClearFields();
        result.pcStateManager = sm;
        return result;
    }

    // Must equal the length of pcFieldNames.
    protected static int pcGetManagedFieldCount() {
        return 6;
    }

    public void pcReplaceField(int field) {
        // Converts the absolute index to a local one; pcInheritedFieldCount is never assigned in
        // this class, so it stays 0 and the two match, e.g. index 2 is name.
        field -= pcInheritedFieldCount;
        if (field < 0)
            throw new IllegalArgumentException();
        switch (field) {
        case 0:
            // Takes the new value from the state manager and assigns the raw field, bypassing the
            // pc setters, so no change notification is raised.
            this.id = (Long) this.pcStateManager.replaceObjectField(this,
                field + pcInheritedFieldCount);
            return;
        case 1:
            this.lockedForRollingUpgrade = (Boolean) this.pcStateManager.replaceObjectField(this,
                field + pcInheritedFieldCount);
            return;
        case 2:
            this.name = this.pcStateManager.replaceStringField(this,
                field + pcInheritedFieldCount);
            return;
        case 3:
            this.startingNodeCleanupOwner = this.pcStateManager.replaceStringField(
                this, field + pcInheritedFieldCount);
            return;
        case 4:
            this.startingNodes = this.pcStateManager.replaceStringField(this,
                field + pcInheritedFieldCount);
            return;
        case 5:
            this.transactionOwner = this.pcStateManager.replaceStringField(this,
                field + pcInheritedFieldCount);
            return;
        }
        // Indices above 5 fall through the switch and are rejected in the same way as negative
        // ones.
        throw new IllegalArgumentException();
    }

    // Applies pcReplaceField in array order; an invalid index stops the loop after the earlier
    // fields have already been replaced.
    public void pcReplaceFields(int[] fields) {
        int length = fields.length;
        for (int i = 0; i < length; i++)
            pcReplaceField(fields[i]);
    }

    // Hands the raw value of the requested field to the state manager, the reverse direction of
    // pcReplaceField.
    public void pcProvideField(int field) {
        field -= pcInheritedFieldCount;
        if (field < 0)
            throw new IllegalArgumentException();
        switch (field) {
        case 0:
            this.pcStateManager.providedObjectField(this, field + pcInheritedFieldCount, this.id);
            return;
        case 1:
            this.pcStateManager.providedObjectField(this, field + pcInheritedFieldCount,
                this.lockedForRollingUpgrade);
            return;
        case 2:
            this.pcStateManager.providedStringField(this, field + pcInheritedFieldCount, this.name);
            return;
        case 3:
            this.pcStateManager.providedStringField(this, field + pcInheritedFieldCount,
                this.startingNodeCleanupOwner);
            return;
        case 4:
            this.pcStateManager.providedStringField(this, field + pcInheritedFieldCount,
                this.startingNodes);
            return;
        case 5:
            this.pcStateManager.providedStringField(this, field + pcInheritedFieldCount,
                this.transactionOwner);
            return;
        }
        throw new IllegalArgumentException();
    }

    public void pcProvideFields(int[] fields) {
        int length = fields.length;
        for (int i = 0; i < length; i++)
            pcProvideField(fields[i]);
    }

    // Copies raw values from another instance without notifying any state manager; pcCopyFields
    // checks the state managers before calling this.
    protected void pcCopyField(ProjectLockEntity that, int field) {
        field -= pcInheritedFieldCount;
        if (field < 0)
            throw new IllegalArgumentException();
        switch (field) {
        case 0:
            this.id = that.id;
            return;
        case 1:
            this.lockedForRollingUpgrade = that.lockedForRollingUpgrade;
            return;
        case 2:
            this.name = that.name;
            return;
        case 3:
            this.startingNodeCleanupOwner = that.startingNodeCleanupOwner;
            return;
        case 4:
            this.startingNodes = that.startingNodes;
            return;
        case 5:
            this.transactionOwner = that.transactionOwner;
            return;
        }
        throw new IllegalArgumentException();
    }

    public void pcCopyFields(Object fromObj, int[] fields) {
        ProjectLockEntity other = (ProjectLockEntity) fromObj;
        // Both instances must share one state manager, and it must be non-null; null on both sides
        // passes this first test and is caught by the second.
        if (other.pcStateManager != this.pcStateManager)
            throw new IllegalArgumentException();
        org.apache.openjpa.enhance.StateManager sm = this.pcStateManager;
        if (sm == null)
            throw new IllegalStateException();
        int length = fields.length;
        for (int i = 0; i < length; i++)
            pcCopyField(other, fields[i]);
    }

    // The lifecycle queries from here on delegate to the state manager and give a neutral answer,
    // null or false, for an unmanaged instance.
    public Object pcGetGenericContext() {
        org.apache.openjpa.enhance.StateManager sm = this.pcStateManager;
        return (sm == null) ? null : sm.getGenericContext();
    }

    public Object pcFetchObjectId() {
        org.apache.openjpa.enhance.StateManager sm = this.pcStateManager;
        return (sm == null) ? null : sm.fetchObjectId();
    }

    public boolean pcIsDeleted() {
        org.apache.openjpa.enhance.StateManager sm = this.pcStateManager;
        return (sm == null) ? false : sm.isDeleted();
    }

    public boolean pcIsDirty() {
        // RedefinitionHelper.dirtyCheck is run on the state manager before it is asked whether the
        // instance is dirty.
        if (this.pcStateManager == null)
            return false;
        org.apache.openjpa.enhance.StateManager sm = this.pcStateManager;
        org.apache.openjpa.enhance.RedefinitionHelper.dirtyCheck(sm);
        return sm.isDirty();
    }

    public boolean pcIsNew() {
        org.apache.openjpa.enhance.StateManager sm = this.pcStateManager;
        return (sm == null) ? false : sm.isNew();
    }

    public boolean pcIsPersistent() {
        org.apache.openjpa.enhance.StateManager sm = this.pcStateManager;
        return (sm == null) ? false : sm.isPersistent();
    }

    public boolean pcIsTransactional() {
        org.apache.openjpa.enhance.StateManager sm = this.pcStateManager;
        return (sm == null) ? false : sm.isTransactional();
    }

    public boolean pcSerializing() {
        org.apache.openjpa.enhance.StateManager sm = this.pcStateManager;
        return (sm == null) ? false : sm.serializing();
    }

    // Without a state manager there is no tracking to update, so the request is ignored.
    public void pcDirty(String field) {
        org.apache.openjpa.enhance.StateManager sm = this.pcStateManager;
        if (sm == null)
            return;
        sm.dirty(field);
    }

    public org.apache.openjpa.enhance.StateManager pcGetStateManager() {
        return this.pcStateManager;
    }

    public Object pcGetVersion() {
        org.apache.openjpa.enhance.StateManager sm = this.pcStateManager;
        return (sm == null) ? null : sm.getVersion();
    }

    // Synchronized so that two threads cannot swap managers at once; an existing manager decides
    // what replaces it and its return value is kept, while an unmanaged instance takes sm
    // directly.
    public synchronized void pcReplaceStateManager(org.apache.openjpa.enhance.StateManager sm) 
        throws SecurityException {
        if (this.pcStateManager != null)
            this.pcStateManager = this.pcStateManager.replaceStateManager(sm);
        else
            this.pcStateManager = sm;
    }

    // Copying the key into an identity object is not done here; both overloads throw
    // InternalException.
    public void pcCopyKeyFieldsToObjectId(org.apache.openjpa.enhance.FieldSupplier fs, Object oid) {
        throw new org.apache.openjpa.util.InternalException();
    }

    public void pcCopyKeyFieldsToObjectId(Object oid) {
        throw new org.apache.openjpa.util.InternalException();
    }

    public void pcCopyKeyFieldsFromObjectId(org.apache.openjpa.enhance.FieldConsumer fc, Object oid) {
        // The identity must be a LongId, or the cast throws ClassCastException; its long value is
        // boxed and stored at field index 0 through the consumer.
        org.apache.openjpa.util.LongId o = (org.apache.openjpa.util.LongId) oid;
        fc.storeObjectField(0 + pcInheritedFieldCount, new Long(o.getId()));
    }

    public void pcCopyKeyFieldsFromObjectId(Object oid) {
        org.apache.openjpa.util.LongId o = (org.apache.openjpa.util.LongId) oid;
        this.id = new Long(o.getId());
    }

    // Builds a LongId from the string form of the key, e.g. "42"; o must be a String.
    public Object pcNewObjectIdInstance(Object o) {
        return new org.apache.openjpa.util.LongId((projectLockEntityClass != null)
                ? projectLockEntityClass
                : (projectLockEntityClass =
                    classForName("com.ibm.ralsalor.admin.entity.ProjectLockEntity")),
            (String) o);
    }

    // Builds the identity from the current id, read raw without notifying the state manager.
    public Object pcNewObjectIdInstance() {
        return new org.apache.openjpa.util.LongId((projectLockEntityClass != null)
                ? projectLockEntityClass
                : (projectLockEntityClass =
                    classForName("com.ibm.ralsalor.admin.entity.ProjectLockEntity")),
            this.id);
    }

    // ------ Field access intercepted by StateManager ------

    private static final Long pcGetid(ProjectLockEntity inst) {
        // Pattern shared by all getters below: with no state manager the field is read raw;
        // otherwise accessingField is called first, which lets OpenJPA load the value, and then
        // the field is read.
        org.apache.openjpa.enhance.StateManager sm = inst.pcStateManager;
        if (sm == null)
            return inst.id;
        sm.accessingField(pcInheritedFieldCount + 0);
        return inst.id;
    }

    private static final void pcSetid(ProjectLockEntity inst, Long val) {
        org.apache.openjpa.enhance.StateManager sm = inst.pcStateManager;
        if (sm == null) {
            inst.id = val;
            return;
        }
        // Setters with a manager attached do not assign: the old and new values go to
        // settingObjectField or settingStringField, and the state manager records the change and
        // performs the write.
        sm.settingObjectField(inst, pcInheritedFieldCount + 0, inst.id, val, 0);
    }

    private static final Boolean pcGetlockedForRollingUpgrade(ProjectLockEntity inst) {
        org.apache.openjpa.enhance.StateManager sm = inst.pcStateManager;
        if (sm == null)
            return inst.lockedForRollingUpgrade;
        sm.accessingField(pcInheritedFieldCount + 1);
        return inst.lockedForRollingUpgrade;
    }

    private static final void pcSetlockedForRollingUpgrade(ProjectLockEntity inst, Boolean val) {
        org.apache.openjpa.enhance.StateManager sm = inst.pcStateManager;
        if (sm == null) {
            inst.lockedForRollingUpgrade = val;
            return;
        }
        sm.settingObjectField(inst, pcInheritedFieldCount + 1, inst.lockedForRollingUpgrade, val, 0);
    }

    private static final String pcGetname(ProjectLockEntity inst) {
        org.apache.openjpa.enhance.StateManager sm = inst.pcStateManager;
        if (sm == null)
            return inst.name;
        sm.accessingField(pcInheritedFieldCount + 2);
        return inst.name;
    }

    private static final void pcSetname(ProjectLockEntity inst, String val) {
        org.apache.openjpa.enhance.StateManager sm = inst.pcStateManager;
        if (sm == null) {
            inst.name = val;
            return;
        }
        sm.settingStringField(inst, pcInheritedFieldCount + 2, inst.name, val, 0);
    }

    private static final String pcGetstartingNodeCleanupOwner(ProjectLockEntity inst) {
        org.apache.openjpa.enhance.StateManager sm = inst.pcStateManager;
        if (sm == null)
            return inst.startingNodeCleanupOwner;
        sm.accessingField(pcInheritedFieldCount + 3);
        return inst.startingNodeCleanupOwner;
    }

    private static final void pcSetstartingNodeCleanupOwner(ProjectLockEntity inst, String val) {
        org.apache.openjpa.enhance.StateManager sm = inst.pcStateManager;
        if (sm == null) {
            inst.startingNodeCleanupOwner = val;
            return;
        }
        sm.settingStringField(inst, pcInheritedFieldCount + 3, inst.startingNodeCleanupOwner, val, 0);
    }

    private static final String pcGetstartingNodes(ProjectLockEntity inst) {
        org.apache.openjpa.enhance.StateManager sm = inst.pcStateManager;
        if (sm == null)
            return inst.startingNodes;
        // Index 4 matches startingNodes in pcFieldNames; every accessor's offset must agree with
        // that array.
        sm.accessingField(pcInheritedFieldCount + 4);
        return inst.startingNodes;
    }

    private static final void pcSetstartingNodes(ProjectLockEntity inst, String val) {
        org.apache.openjpa.enhance.StateManager sm = inst.pcStateManager;
        if (sm == null) {
            inst.startingNodes = val;
            return;
        }
        sm.settingStringField(inst, pcInheritedFieldCount + 4, inst.startingNodes, val, 0);
    }

    private static final String pcGettransactionOwner(ProjectLockEntity inst) {
        org.apache.openjpa.enhance.StateManager sm = inst.pcStateManager;
        if (sm == null)
            return inst.transactionOwner;
        sm.accessingField(pcInheritedFieldCount + 5);
        return inst.transactionOwner;
    }

    private static final void pcSettransactionOwner(ProjectLockEntity inst, String val) {
        org.apache.openjpa.enhance.StateManager sm = inst.pcStateManager;
        if (sm == null) {
            inst.transactionOwner = val;
            return;
        }
        sm.settingStringField(inst, pcInheritedFieldCount + 5, inst.transactionOwner, val, 0);
    }

    // ------ End of field access intercepted by StateManager ------

    public Boolean pcIsDetached() {
        // A managed instance simply reports the state manager's answer.
        org.apache.openjpa.enhance.StateManager sm = this.pcStateManager;
        if (sm != null) {
            return (sm.isDetached()) ? Boolean.TRUE : Boolean.FALSE;
        }
        // Any stored detached state other than the DESERIALIZED marker means OpenJPA detached the
        // instance.
        if (pcGetDetachedState() != null
                && pcGetDetachedState() != PersistenceCapable.DESERIALIZED) {
            return Boolean.TRUE;
        }
        // Without such state, a non-null id counts as proof that the row exists, so a deserialized
        // copy of saved row 5 counts as detached.
        if (id != null) {
            return Boolean.TRUE;
        }
        // pcisDetachedStateDefinitive returns false, so an unmanaged instance without an id gets
        // null here, meaning its state cannot be told.
        if (!pcisDetachedStateDefinitive())
            return null;
        if (pcGetDetachedState() == null)
            return Boolean.FALSE;
        return null;
    }

    private boolean pcisDetachedStateDefinitive() {
        return false;
    }

    public Object pcGetDetachedState() {
        return this.pcDetachedState;
    }

    public void pcSetDetachedState(Object state) {
        this.pcDetachedState = state;
    }

    private void writeObject(java.io.ObjectOutputStream out) throws java.io.IOException {
        // Read before writing because the answer is needed after defaultWriteObject; the transient
        // state manager and detached state are not written.
        boolean serializing = pcSerializing();
        out.defaultWriteObject();
        if (serializing) {
            // Clears the detached state after the write when the state manager reported that it
            // was serializing.
            pcSetDetachedState(null);
        }
    }

    private void readObject(java.io.ObjectInputStream in) throws java.io.IOException,
        java.lang.ClassNotFoundException {
        // Set before reading because pcDetachedState is transient and defaultReadObject leaves it
        // alone; the marker lets pcIsDetached tell a deserialized copy from one detached by
        // OpenJPA.
        pcSetDetachedState(org.apache.openjpa.enhance.PersistenceCapable.DESERIALIZED);
        in.defaultReadObject();
    }

    // End of OpenJPA specific part
}
