/*
 * Maps one push tag, stored in PUSH_TAGS with a unique NAME per APPLICATION_ID, as an OpenJPA
 * PersistenceCapable entity that also supports document-store access through DataStoreManager and
 * FieldAccessor. Public getters and setters call prepareForGetter or prepareForSetter and then go
 * through the static pc helpers, which consult the StateManager when one is attached. Each managed
 * field has an absolute index, pcInheritedFieldCount plus a local index (application 0,
 * description 1, id 2, name 3), and every switch below relies on it. The two static blocks fill
 * SORTABLE_FIELDS and register field metadata with PCRegistry when the class loads.
 */
package com.ibm.ralsalor.admin.entity;

import com.ibm.ralsalor.admin.common.annotations.GeneratedEntityMethod;
import com.ibm.ralsalor.admin.common.annotations.IgnoreForCloudant;
import com.ibm.ralsalor.admin.common.util.exceptions.SystemException;
import com.ibm.ralsalor.admin.datastore.DataStoreManager;
import com.ibm.ralsalor.admin.datastore.FieldAccessor;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;

import org.apache.openjpa.enhance.FieldConsumer;
import org.apache.openjpa.enhance.FieldSupplier;
import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.StateManager;
import org.apache.openjpa.util.InternalException;
import org.apache.openjpa.util.LongId;

@Entity
@Table(
	name = "PUSH_TAGS",
	uniqueConstraints = @UniqueConstraint(columnNames = {"NAME", "APPLICATION_ID"})
)
@NamedQueries({
	// Both queries use positional parameters: the single-tag query binds tag name, application
	// name and project name as ?1 to ?3, and the list query binds application name and project
	// name as ?1 and ?2.
	@NamedQuery(name = PushTagEntity.QUERY_GET_TAG,
			query = "SELECT t FROM PushTagEntity t " +
					"WHERE t.name = ?1 AND t.application.name = ?2 AND t.application.projects.name = ?3"),
	@NamedQuery(name = PushTagEntity.QUERY_GET_TAGS,
			query = "SELECT t FROM PushTagEntity t " +
					"WHERE t.application.name = ?1 AND t.application.projects.name = ?2")
})
public class PushTagEntity extends PushEntity implements PersistenceCapable {
	
	private static final long serialVersionUID = 6413857157265388729L;
	
	// The constructor passes this to the superclass, and the map-reduce fragment matches it
	// against doc.mfpEntityType.
	public static final String 			MFP_ENTITY_TYPE = "PushTag";
	
	public static final String 		QUERY_GET_TAG = "PushTagEntity.getTag";
	public static final String		QUERY_GET_TAGS = "PushTagEntity.getTags";
	

	@Id
	@Column(name = "ID")	
    @GeneratedValue(strategy = GenerationType.IDENTITY)
	@IgnoreForCloudant
	private Long 	id;
	
	// Every tag must belong to exactly one application, because the join column is neither
	// optional nor nullable.
	@ManyToOne(optional = false)
	@JoinColumn(
			name = "APPLICATION_ID", 
			nullable = false,
			referencedColumnName = "ID"
	)
	private ApplicationEntity	application;
	
	@Column(name = "NAME", length = 254)
	private String 			name;
	
	@Column(name = "DESCRIPTION", length = 254)
	private String 			description;
	
	// Filled once by the static block below and then exposed read-only.
	public static final Map<String, FieldAccessor> SORTABLE_FIELDS;

	public PushTagEntity() {
		super(MFP_ENTITY_TYPE);
	}

	@Override
	@GeneratedEntityMethod
	public Long getId() {
		// Unlike the other getters, this one does not call prepareForGetter before reading.
		return pcGetid(this);
	}

	@Override
	@GeneratedEntityMethod
	public void setId(Long pId) {
		pcSetid(this, pId);
	}

	@GeneratedEntityMethod
	public ApplicationEntity getApplication() {
		prepareForGetter();
		return pcGetapplication(this);
	}

	@GeneratedEntityMethod
	public void setApplication(ApplicationEntity pApplication) {
		prepareForSetter();
		pcSetapplication(this, pApplication);
	}
	
	@GeneratedEntityMethod
	public String getName() {
		prepareForGetter();
		// A null stored name reads as an empty string, so callers never get null from this getter.
		return (pcGetname(this) != null) ? pcGetname(this) : "";
	}

	@GeneratedEntityMethod
	public void setName(String pName) {
		prepareForSetter();
		// Input is cut to fit the 254-character column, so a 300-character name keeps only its
		// first 254 characters, and null is stored as an empty string.
		pName = (pName != null && pName.length() > 254) ? pName.substring(0, 254) : pName;
		pcSetname(this, (pName != null) ? pName : "");
	}

	@GeneratedEntityMethod
	public String getDescription() {
		prepareForGetter();
		return (pcGetdescription(this) != null) ? pcGetdescription(this) : "";
	}

	@GeneratedEntityMethod
	public void setDescription(String pDescription) {
		prepareForSetter();
		// Uses the same rule as setName: anything over 254 characters is truncated and null
		// becomes "".
		pDescription = (pDescription != null && pDescription.length() > 254) ? 
				pDescription.substring(0, 254) : pDescription;
		pcSetdescription(this, (pDescription != null) ? pDescription : "");
	}

	@GeneratedEntityMethod
	@Override
	public void copyFrom(DataStoreManager pDSM, BaseEntity pOriginal, boolean pOnRefresh) {
		// The cast throws ClassCastException for any other entity type. Name and description are
		// copied raw through the pc helpers, so the truncation and null handling of the public
		// setters are skipped.
		PushTagEntity original = (PushTagEntity) pOriginal;
		// On refresh the original's application reference is kept as is; otherwise it goes through
		// getInitializedEntity with the flag true.
		pcSetapplication(this, (pOnRefresh) ? pcGetapplication(original) :
			getInitializedEntity(pDSM, pcGetapplication(original), ApplicationEntity.class, true));
		pcSetname(this, pcGetname(original));
		pcSetdescription(this, pcGetdescription(original));
		// The superclass copy runs after this class's fields have been set.
		super.copyFrom(pDSM, pOriginal, pOnRefresh);
	}

	@GeneratedEntityMethod
	@Override
	public void afterRead(DataStoreManager pDSM, Long pGeneratedId) {
		// The id is set before the application is resolved, and the resolution uses the flag
		// false, unlike copyFrom.
		this.setId(pGeneratedId);
		pcSetapplication(this, getInitializedEntity(pDSM, pcGetapplication(this), ApplicationEntity.class, false));
		super.afterRead(pDSM, pGeneratedId);
	}

	@GeneratedEntityMethod
	@Override
	public void onPersist(DataStoreManager pDSM, Long pGeneratedId, String pDocId) {
		// The superclass hook runs first; the generated id is assigned afterwards.
		super.onPersist(pDSM, pGeneratedId, pDocId);
		this.setId(pGeneratedId);
	}
	
	@GeneratedEntityMethod
	@Override
	public void onRollback(DataStoreManager pDSM) {
		// A tag that has not changed since it was loaded skips the superclass rollback entirely.
		boolean modifiedSinceLoading = this.isModifiedSinceLoading();
		if (modifiedSinceLoading) {
			super.onRollback(pDSM);
		}
	}

	@GeneratedEntityMethod
	@Override
	public boolean prepareForWrite(DataStoreManager pDSM) throws SystemException {
		return super.prepareForWrite(pDSM);
	}

	@GeneratedEntityMethod
	@Override
	public List<BaseEntity> prepareForDelete(DataStoreManager pDSM) {
		// The superclass list is returned unchanged; this method only adds a notification to the
		// owning application that this tag is being deleted.
		List<BaseEntity> result = super.prepareForDelete(pDSM);
		if (this.getApplication() != null) {
			this.getApplication().onDelete(this);
		}
		return result;
	}
	
	@GeneratedEntityMethod
	public static String getCollectionOwnerMapReduceJavaScriptFragment() {
		StringBuilder buf = new StringBuilder();
		// The result is one JavaScript condition. If the Cloudant access path of application
		// resolves to X, it reads
		// if(doc.mfpEntityType=="PushTag"){if(doc.X){emit([doc.X,"pushTags"],1);}}, which emits
		// one row per tag that has an owner.
		buf.append(String.format("if(doc.mfpEntityType==\"%s\"){", PushTagEntity.MFP_ENTITY_TYPE));
		String fn = FieldAccessor.getCloudantAccess(PushTagEntity.class, "application");
		buf.append(String.format("if(doc.%s){emit([doc.%s,\"pushTags\"],1);}", fn, fn));
		buf.append("}");
		return buf.toString();
	}
	
	@Override
	public String toString() {
		// A document id starting with "UNINITIALIZED " marks a placeholder, which prints only the
		// class name.
		if(this.getDocId() != null && this.getDocId().startsWith("UNINITIALIZED ")) {
			return "<Uninitialized " + this.getClass().getSimpleName() + ">";
		}
		
		return String.format(
				"Tag [description=%s, name=%s, createdTimestamp=%s, lastUpdatedTimestamp=%s, createdMode=%s]",
				pcGetdescription(this), 
				this.getName(),
				this.getCreatedTime(),
				this.getLastUpdatedTime(), 
				this.getCreatedMode());
	}

	@GeneratedEntityMethod
	@Override
	public boolean equals(Object pObject) {
		// The instanceof test alone already rejects null; the superclass then makes the real
		// comparison.
		if (pObject == null || !(pObject instanceof PushTagEntity)) {
			return false;
		}
		return super.equals(pObject);
	}
	
	@GeneratedEntityMethod
	@Override
	public String getEntitySimpleName() {
		return this.getClass().getSimpleName();
	}
	
	// Returns "null" for no entity and "..." while a rollback is in progress; otherwise it returns
	// a fragment that starts with ", application=", meant to be appended to other text.
	static String toPrimitiveString(PushTagEntity pEntity) {
		if (pEntity == null) {
			return "null";
		} else {
			if (pEntity.isBeingRollbacked()) {
				return "...";
			} else {
				StringBuilder sb = new StringBuilder();
				// Only the application's name is printed, or null when no application is set.
				sb.append(", application=").append(pEntity.getApplication() != null ? pEntity.getApplication().getName() : null);
				sb.append(", name=").append(pEntity.getName());
				sb.append(", description=").append(pEntity.getDescription());
				return sb.toString();
			}
		}
	}

	static {
		
		// Only "name" is sortable. It maps to the getName getter and the query path a.name, and
		// calculateCloudantAccess then completes the accessors for PushTagEntity before the map is
		// frozen.
		HashMap<String, FieldAccessor> sortableFields = new HashMap<String, FieldAccessor>();
		sortableFields.put("name", 
				new FieldAccessor("getName", "a.name"));
		FieldAccessor.calculateCloudantAccess(PushTagEntity.class, sortableFields);
		
		SORTABLE_FIELDS = Collections.unmodifiableMap(sortableFields);
	}
	
	@Override
	public String toStringDebug() {
		return PushTagEntity.toPrimitiveString(this);
	}
	
	@Override
	public int pcGetEnhancementContractVersion() {
        // Reports to OpenJPA which version of the PersistenceCapable contract these methods
        // follow.
        return 2;
    }
	
	// Turns the checked ClassNotFoundException into NoClassDefFoundError, so the static
	// initializers need no try block.
	static Class classForName(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException cnfe) {
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
    }
	
	// Number of managed fields declared by PushEntity and its superclasses; adding it to a local
	// index gives the absolute index.
	private static int pcInheritedFieldCount;
	private static String[] pcFieldNames;
    private static Class[] pcFieldTypes;
    private static byte[] pcFieldFlags;
    private static Class pcPCSuperclass;
    // Registers the managed field metadata of this class with OpenJPA.
    static {
        // The superclass count must be read first, because every later index calculation depends
        // on it.
        pcInheritedFieldCount = PushEntity.pcGetManagedFieldCount();
        pcPCSuperclass = (PushTagEntity.pushEntityClass != null ? PushTagEntity.pushEntityClass : (PushTagEntity.pushEntityClass = PushTagEntity.classForName("com.ibm.ralsalor.admin.entity.PushEntity")));
        // The position of each name here defines its local index, so this order must match every
        // switch and pc helper below.
        pcFieldNames = new String[]{"application","description","id","name"};
        pcFieldTypes = new Class[]{(PushTagEntity.applicationEntityClass != null ? PushTagEntity.applicationEntityClass : (PushTagEntity.applicationEntityClass = PushTagEntity.classForName("com.ibm.ralsalor.admin.entity.ApplicationEntity"))),(PushTagEntity.stringClass != null ? PushTagEntity.stringClass : (PushTagEntity.stringClass = PushTagEntity.classForName("java.lang.String"))),(PushTagEntity.longClass != null ? PushTagEntity.longClass : (PushTagEntity.longClass = PushTagEntity.classForName("java.lang.Long"))),(PushTagEntity.stringClass != null ? PushTagEntity.stringClass : (PushTagEntity.stringClass = PushTagEntity.classForName("java.lang.String")))};
        pcFieldFlags = new byte[]{26,26,26,26};
        // Registration hands OpenJPA a prototype instance; building it runs the normal
        // constructor, which passes MFP_ENTITY_TYPE to the superclass.
        PCRegistry.register((PushTagEntity.pushTagEntityClass != null ? PushTagEntity.pushTagEntityClass : (PushTagEntity.pushTagEntityClass = PushTagEntity.classForName("com.ibm.ralsalor.admin.entity.PushTagEntity"))), 
            pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass, 
            "PushTagEntity", new PushTagEntity());
    }
	
	@Override
	protected void pcClearFields() {
        // Inherited fields are cleared first, then the four fields of this class.
        super.pcClearFields();
        this.application = null;
        this.description = null;
        this.id = null;
        this.name = null;
    }
	
	@Override
	public PersistenceCapable pcNewInstance(StateManager sm, Object oid, boolean clear) {
        // The clear flag decides whether the new instance's fields are reset; the id is then
        // filled from the object id.
        PushTagEntity result = new PushTagEntity();
        if (clear) {
            result.pcClearFields();
        }
        result.pcStateManager = sm;
        result.pcCopyKeyFieldsFromObjectId(oid);
        return result;
    }
	
	@Override
	public PersistenceCapable pcNewInstance(StateManager sm, boolean clear) {
        PushTagEntity result = new PushTagEntity();
        if (clear) {
            result.pcClearFields();
        }
        result.pcStateManager = sm;
        return result;
    }

    protected static int pcGetManagedFieldCount() {
        // Four own fields (application, description, id, name) are added to the inherited count.
        return 4 + PushEntity.pcGetManagedFieldCount();
    }

	@Override
	public void pcReplaceField(int index) {
        // An index below the inherited count belongs to a superclass and is passed up. Indexes
        // past local 3 throw IllegalArgumentException. For example, with 5 inherited fields, index
        // 8 maps to local 3 and stores name.
        int i = index - pcInheritedFieldCount;
        if (i < 0) {
	        super.pcReplaceField(index);
            return;
        }
        switch (i) {
            case 0:
                this.application = (ApplicationEntity) this.pcStateManager.replaceObjectField(this, index);
                return;
            case 1:
                this.description = this.pcStateManager.replaceStringField(this, index);
                return;
            case 2:
                this.id = (Long) this.pcStateManager.replaceObjectField(this, index);
                return;
            case 3:
                this.name = this.pcStateManager.replaceStringField(this, index);
                return;
            default:
                throw new IllegalArgumentException();
        }
    }

	// Replaces each listed index in array order through pcReplaceField.
	@Override
	public void pcReplaceFields(int[] fields) {
        for (int i = 0; i < fields.length; i++) {
            this.pcReplaceField(fields[i]);
        }
    }

	@Override
	public void pcProvideField(int index) {
        // Uses the same index split as pcReplaceField, but hands the current value to the state
        // manager instead of taking one from it.
        int i = index - pcInheritedFieldCount;
        if (i < 0) {
	        super.pcProvideField(index);
            return;
        }
        switch (i) {
            case 0:
                this.pcStateManager.providedObjectField(this, index, this.application);
                return;
            case 1:
                this.pcStateManager.providedStringField(this, index, this.description);
                return;
            case 2:
                this.pcStateManager.providedObjectField(this, index, this.id);
                return;
            case 3:
                this.pcStateManager.providedStringField(this, index, this.name);
                return;
            default:
                throw new IllegalArgumentException();
        }
    }

	@Override
	public void pcProvideFields(int[] fields) {
        for (int i = 0; i < fields.length; i++) {
            this.pcProvideField(fields[i]);
        }
    }

	// Copies field values directly from the other instance, without telling the state manager.
	protected void pcCopyField(PushTagEntity entity, int index) {
        int i = index - pcInheritedFieldCount;
        if (i < 0) {
	        super.pcCopyField(entity, index);
            return;
        }
        switch (i) {
            case 0:
                this.application = entity.application;
                return;
            case 1:
                this.description = entity.description;
                return;
            case 2:
                this.id = entity.id;
                return;
            case 3:
                this.name = entity.name;
                return;
            default:
                throw new IllegalArgumentException();
        }
    }

	@Override
	public void pcCopyFields(Object fromObject, int[] fields) {
        PushTagEntity other = (PushTagEntity) fromObject;
        // Both instances must share one non-null state manager; a mismatch throws
        // IllegalArgumentException and a missing one throws IllegalStateException.
        if (other.pcStateManager != this.pcStateManager) {
            throw new IllegalArgumentException();
        }
        if (this.pcStateManager == null) {
            throw new IllegalStateException();
        }
        for (int i = 0; i < fields.length; i++) {
            this.pcCopyField(other, fields[i]);
        }
    }

	@Override
	public void pcCopyKeyFieldsToObjectId(FieldSupplier fm, Object oid) {
        // Copying key fields into an object id is not supported for this entity, and both forms
        // throw InternalException.
        throw new InternalException();
    }

	@Override
	public void pcCopyKeyFieldsToObjectId(Object oid) {
        throw new InternalException();
    }

	@Override
	public void pcCopyKeyFieldsFromObjectId(FieldConsumer fm, Object oid) {
        super.pcCopyKeyFieldsFromObjectId(fm, oid);
        LongId o = (LongId) oid;
        // 2 + pcInheritedFieldCount is the absolute index of id, so the consumer receives the
        // LongId value as a Long.
        fm.storeObjectField(2 + pcInheritedFieldCount, new Long(o.getId()));
    }

	@Override
	public void pcCopyKeyFieldsFromObjectId(Object oid) {
        super.pcCopyKeyFieldsFromObjectId(oid);
        LongId o = (LongId) oid;
        // The superclass key fields are restored first, then id is unwrapped from the LongId.
        this.id = new Long(o.getId());
    }

	@Override
	public Object pcNewObjectIdInstance(Object o) {
        // The argument must be a String, or the cast fails; LongId is built from that string form.
        return new LongId((PushTagEntity.pushTagEntityClass != null ? PushTagEntity.pushTagEntityClass : (PushTagEntity.pushTagEntityClass = PushTagEntity.classForName("com.ibm.ralsalor.admin.entity.PushTagEntity"))), (String) o);
    }

	@Override
	public Object pcNewObjectIdInstance() {
        // A null id passes null to LongId's constructor.
        return new LongId((PushTagEntity.pushTagEntityClass != null ? PushTagEntity.pushTagEntityClass : (PushTagEntity.pushTagEntityClass = PushTagEntity.classForName("com.ibm.ralsalor.admin.entity.PushTagEntity"))), this.id);
    }


    // Without a state manager the field is read directly; with one, accessingField is called first
    // so the manager can act before the value is returned.
    private static final ApplicationEntity pcGetapplication(PushTagEntity inst) {
        if (inst.pcStateManager == null) {
            return inst.application;
        }
        inst.pcStateManager.accessingField(pcInheritedFieldCount + 0);
        return inst.application;
    }

    private static final void pcSetapplication(PushTagEntity inst, ApplicationEntity val) {
        if (inst.pcStateManager == null) {
            inst.application = val;
            return;
        }
        // When managed, this method does not assign the field; it passes the old and new values to
        // the state manager and leaves the change to it.
        inst.pcStateManager.settingObjectField(inst, pcInheritedFieldCount + 0, inst.application, val, 0);
    }

    private static final String pcGetdescription(PushTagEntity inst) {
        if (inst.pcStateManager == null) {
            return inst.description;
        }
        inst.pcStateManager.accessingField(pcInheritedFieldCount + 1);
        return inst.description;
    }

    private static final void pcSetdescription(PushTagEntity inst, String val) {
        if (inst.pcStateManager == null) {
            inst.description = val;
            return;
        }
        // Works like pcSetapplication, but uses the String-specific call for local index 1.
        inst.pcStateManager.settingStringField(inst, pcInheritedFieldCount + 1, inst.description, val, 0);
    }

    private static final Long pcGetid(PushTagEntity inst) {
        if (inst.pcStateManager == null) {
            return inst.id;
        }
        inst.pcStateManager.accessingField(pcInheritedFieldCount + 2);
        return inst.id;
    }

    private static final void pcSetid(PushTagEntity inst, Long val) {
        if (inst.pcStateManager == null) {
            inst.id = val;
            return;
        }
        // Changing id through the state manager uses absolute index pcInheritedFieldCount + 2.
        inst.pcStateManager.settingObjectField(inst, pcInheritedFieldCount + 2, inst.id, val, 0);
    }

    private static final String pcGetname(PushTagEntity inst) {
        if (inst.pcStateManager == null) {
            return inst.name;
        }
        inst.pcStateManager.accessingField(pcInheritedFieldCount + 3);
        return inst.name;
    }

    private static final void pcSetname(PushTagEntity inst, String val) {
        if (inst.pcStateManager == null) {
            inst.name = val;
            return;
        }
        // Works like pcSetdescription for local index 3; the public setName has already truncated
        // the value or replaced null.
        inst.pcStateManager.settingStringField(inst, pcInheritedFieldCount + 3, inst.name, val, 0);
    }
	
	// Class references filled lazily by the null-check ternaries in the static block and in the
	// object-id methods.
	static Class pushEntityClass;
	static Class applicationEntityClass;
	static Class stringClass;
	static Class longClass;
	static Class pushTagEntityClass; 
	
	private void writeObject(ObjectOutputStream out) throws IOException {
        // The flag is taken before writing, and only when it is true is the detached state reset
        // to null after default serialization.
        boolean serialized = this.pcSerializing();
        out.defaultWriteObject();
        if (serialized) {
            this.pcSetDetachedState(null);
        }
    }

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // The instance is marked as deserialized before its fields are read back.
        this.pcSetDetachedState(PersistenceCapable.DESERIALIZED);
        in.defaultReadObject();
    }
	
}
