/*
 * JPA entity for one row of ADMIN_NODE, holding a node's object name, start time, heartbeat time
 * and status, also mapped to a NoSQL document whose id is built from the object name. The public
 * getters and setters run BaseEntity's prepare hooks and then go through the static pcGet/pcSet
 * accessors, which notify the attached OpenJPA StateManager or touch the field directly when there
 * is none. Each managed field has a fixed relative index (heartbeatTime 0, id 1, mbeanObjectName
 * 2, startTime 3, status 4) that is offset by pcInheritedFieldCount. pcFieldNames, pcFieldTypes,
 * the switch methods and the accessors must all keep this index order. The static initializer
 * registers that metadata with PCRegistry when the class loads.
 */
package com.ibm.ralsalor.admin.entity;

import com.ibm.ralsalor.admin.common.annotations.GeneratedEntityMethod;
import com.ibm.ralsalor.admin.common.annotations.IgnoreForCloudant;
import com.ibm.ralsalor.admin.common.annotations.UsedToComputeCloudantDocId;
import com.ibm.ralsalor.admin.common.util.exceptions.SystemException;
import com.ibm.ralsalor.admin.datastore.DataStoreManager;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Date;
import java.util.List;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

import org.apache.openjpa.enhance.FieldConsumer;
import org.apache.openjpa.enhance.FieldSupplier;
import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.RedefinitionHelper;
import org.apache.openjpa.enhance.StateManager;
import org.apache.openjpa.util.InternalException;
import org.apache.openjpa.util.LongId;

/**
 * Entity bean class for entity: AdminNode
 */

@Entity
@Table(name = "ADMIN_NODE")
@NamedQueries( {
	// The lookup by name filters on mbeanObjectName and binds the searched name as positional
	// parameter ?1.
	@NamedQuery(name = "AdminNodeEntity.findAllAdminNodeEntities", query = "SELECT n FROM AdminNodeEntity n"),
	@NamedQuery(name = "AdminNodeEntity.findByName", query = "SELECT n FROM AdminNodeEntity n WHERE n.mbeanObjectName = ?1") })

public class AdminNodeEntity extends BaseEntity implements java.io.Serializable, Debuggable, PersistenceCapable {
	// Passed to BaseEntity by the constructor and used as the prefix of every computed document
	// id.
	public static final String MFP_ENTITY_TYPE = "AdminNode";

	private static final long serialVersionUID = 192425673771L;
	// Filled by the database identity column on insert; onPersist and afterRead copy the generated
	// value into the entity.
	@Id
	@Column(name = "ID")
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@IgnoreForCloudant
	private Long id;
	// Required and capped at 512 characters; setMbeanObjectName truncates longer input to match
	// the column length, and the value is part of the document id.
	@Basic(optional = false)
	@Column(name = "OBJ_NAME", nullable = false, length = 512)
	@UsedToComputeCloudantDocId
	private String mbeanObjectName;
	@Basic(optional = false)
	@Column(name = "START_TIME")
	private Date startTime;
	@Basic(optional = true)
	@Column(name = "HEARTBEAT_TIME")
	private Date heartbeatTime;
	// Stored as the enum constant's name, so every constant name must fit in 15 characters.
	@Basic(optional = false)
	@Column(name = "STATUS", nullable = false, length = 15)
	@Enumerated(EnumType.STRING)
	private FarmNodeStatus status;

	public AdminNodeEntity() {
		super(MFP_ENTITY_TYPE);
	}

	/**
	 * Method to compute the doc id for the NoSql databases
	 * 
	 * @param pName
	 * @return the fully computed Cloudant document id
	 */
	static public String computeDocId(String pName) {
		// Joins the entity type and the name with the U+2016 double vertical line character; for
		// example, name "abc" gives "AdminNode‖abc".
		return MFP_ENTITY_TYPE + "\u2016" + pName;
	}

	@Override
	public String computeDocId(Long pId, String pName) {
		// Both parameters are ignored and the id is rebuilt from the current name, so an entity
		// with a null name yields "AdminNode‖".
		return computeDocId(getMbeanObjectName());
	}

	@Override
	public Long getId() {
		return pcGetid(this);
	}

	@Override
	public void setId(Long pId) {
		pcSetid(this, pId);
	}

	@GeneratedEntityMethod
	public String getMbeanObjectName() {
		prepareForGetter();
		// A stored null is reported as an empty string, and each read goes through the accessor so
		// the state manager sees the access.
		return pcGetmbeanObjectName(this) != null ? pcGetmbeanObjectName(this) : "";
	}

	@GeneratedEntityMethod
	public void setMbeanObjectName(String pMbeanObjectName) {
		prepareForSetter();
		// The document id is derived from this name, so renaming after the id is assigned would
		// leave the id and the name out of step.
		if (getDocId() != null) {
			throw new IllegalStateException("Impossible to call setMbeanObjectName on a AdminNodeEntity after the document id is already assigned.");
		}
		// A 600-character name keeps only its first 512 characters.
		if (pMbeanObjectName != null && pMbeanObjectName.length() > 512) {
			pMbeanObjectName = pMbeanObjectName.substring(0, 512);
		}
		pcSetmbeanObjectName(this, pMbeanObjectName != null ? pMbeanObjectName : "");
	}

	@GeneratedEntityMethod
	public Date getStartTime() {
		prepareForGetter();
		// A null start time is reported as the current time, and that value is not stored, so two
		// calls can return different dates.
		return pcGetstartTime(this) != null ? pcGetstartTime(this) : new Date();
	}

	@GeneratedEntityMethod
	public void setStartTime(Date pStartTime) {
		prepareForSetter();
		// A null argument stores the current time, so this field is never set back to null through
		// this setter.
		pcSetstartTime(this, pStartTime != null ? pStartTime : new Date());
	}

	@GeneratedEntityMethod
	public Date getHeartbeatTime() {
		prepareForGetter();
		return pcGetheartbeatTime(this) != null ? pcGetheartbeatTime(this) : new Date();
	}

	@GeneratedEntityMethod
	public void setHeartbeatTime(Date pHeartbeatTime) {
		prepareForSetter();
		pcSetheartbeatTime(this, pHeartbeatTime != null ? pHeartbeatTime : new Date());
	}

	@GeneratedEntityMethod
	public FarmNodeStatus getStatus() {
		prepareForGetter();
		// Unlike the other getters, a missing status is returned as null.
		return pcGetstatus(this);
	}

	@GeneratedEntityMethod
	public void setStatus(FarmNodeStatus pStatus) {
		prepareForSetter();
		pcSetstatus(this, pStatus);
	}

	@Override
	@GeneratedEntityMethod
	public void copyFrom(final com.ibm.ralsalor.admin.datastore.DataStoreManager pDSM, final BaseEntity pOriginal,
			final boolean pOnRefresh) {
		// The original must be an AdminNodeEntity or the cast throws ClassCastException. The id is
		// not copied, and the copies go through the accessors so the state manager records them as
		// changes.
		final AdminNodeEntity original = (AdminNodeEntity) pOriginal;
		pcSetmbeanObjectName(this, pcGetmbeanObjectName(original));
		pcSetstartTime(this, pcGetstartTime(original));
		pcSetheartbeatTime(this, pcGetheartbeatTime(original));
		pcSetstatus(this, pcGetstatus(original));
		super.copyFrom(pDSM, pOriginal, pOnRefresh);
	}

	@Override
	@GeneratedEntityMethod
	public void afterRead(com.ibm.ralsalor.admin.datastore.DataStoreManager pDSM, java.lang.Long pGeneratedId) {
		// The generated id is set before the base class handles the read, while onPersist below
		// sets it only after the base class has run.
		setId(pGeneratedId);
		super.afterRead(pDSM, pGeneratedId);
	}

	@Override
	@GeneratedEntityMethod
	public void onPersist(com.ibm.ralsalor.admin.datastore.DataStoreManager pDSM, java.lang.Long pGeneratedId, java.lang.String pDocId) {
		super.onPersist(pDSM, pGeneratedId, pDocId);
		setId(pGeneratedId);
	}

	@Override
	@GeneratedEntityMethod
	public void onRollback(DataStoreManager pDSM) {
		// The base rollback runs only when the entity changed since it was loaded; an unchanged
		// entity is left as it is.
		final boolean changed = isModifiedSinceLoading();
		if (changed) {
			super.onRollback(pDSM);
		}
	}

	@Override
	@GeneratedEntityMethod
	public boolean prepareForWrite(DataStoreManager pDSM) throws com.ibm.ralsalor.admin.common.util.exceptions.SystemException {
		return super.prepareForWrite(pDSM);
	}

	@Override
	@GeneratedEntityMethod
	public List<BaseEntity> prepareForDelete(DataStoreManager pDSM) {
		return super.prepareForDelete(pDSM);
	}

	/**
	 * Entity Bean overrides the default <code>toString()</code> method to
	 * display the id and the object name.
	 */
	@Override
	public String toString() {
		// Instances whose document id starts with "UNINITIALIZED " get a placeholder, so their
		// fields are never read.
		if (getDocId() != null && getDocId().startsWith("UNINITIALIZED ")) {
			return "<Uninitialized " + this.getClass().getSimpleName() + ">";
		}
		// Each fallback drops one more field, so the string still builds when reading the id, or
		// the id and the name, throws.
		try {
			return this.getClass().getName() + "[ id=" + pcGetid(this) + " ](" + pcGetmbeanObjectName(this) + ")";
		} catch (Exception x) {
			// may happen with uninitialized instances
			try {
				return this.getClass().getName() + "[ id=unknown ](" + pcGetmbeanObjectName(this) + ")";
			} catch (Exception xx) {
				// may happen with uninitialized instances
				return this.getClass().getName() + "[ id=unknown ]";
			}
		}
	}

	/**
	 * Uses the {@link BaseEntity#equals(Object)} method.
	 */
	@Override
	@GeneratedEntityMethod
	public boolean equals(java.lang.Object pObject) {
		// instanceof is false for null and for other types, so those return false before the base
		// comparison runs.
		if (!(pObject instanceof AdminNodeEntity)) {
			return false;
		}
		return super.equals(pObject);
	}

	@Override
	@GeneratedEntityMethod
	public String getEntitySimpleName() {
		// getClass() is the runtime class, so a subclass reports its own name.
		return this.getClass().getSimpleName();
	}

	/**
	 * Returns a String view of the Primitive attributes.
	 */
	static String toPrimitiveString(AdminNodeEntity pAdminNode) {
		if (pAdminNode == null) {
			return "null";
		}
		// Returns a short marker while a rollback is in progress instead of reading the fields.
		if (pAdminNode.isBeingRollbacked()) {
			return "...";
		}
		String sId = null;
		// If reading the id throws, the text "unkown" is printed in its place.
		try {
			sId = pAdminNode.getId().toString();
		} catch (Exception x) {
			// may happen with uninitialized instances
			sId = "unkown";
		}
		StringBuilder sb = new StringBuilder();
		// The public getters are used here, so a null name prints as empty and null dates print as
		// the current time.
		sb.append("id=").append(sId).append(", objname=")
		.append(pAdminNode.getMbeanObjectName()).append(", startTime=")
		.append(pAdminNode.getStartTime()).append(", heartBeatTime=")
		.append(pAdminNode.getHeartbeatTime()).append(", status=")
		.append(pAdminNode.getStatus());

		return sb.toString();
	}

	@Override
	public String toStringDebug() {
		return toPrimitiveString(this);
	}

	// Generated code

	public Object pcFetchObjectId() {
		// This method and the state queries below return null or false when no state manager is
		// attached.
		if (this.pcStateManager == null)
			return null;
		return this.pcStateManager.fetchObjectId();
	}

	public Object pcGetGenericContext() {
		if (this.pcStateManager == null)
			return null;
		return this.pcStateManager.getGenericContext();
	}

	public boolean pcIsDeleted() {
		if (this.pcStateManager == null)
			return false;
		return this.pcStateManager.isDeleted();
	}

	public boolean pcIsDirty() {
		if (this.pcStateManager == null)
			return false;
		StateManager sm = this.pcStateManager;
		// Lets OpenJPA run its dirty check on the state manager before the dirty flag is read.
		RedefinitionHelper.dirtyCheck(sm);
		return sm.isDirty();
	}

	public boolean pcIsNew() {
		if (this.pcStateManager == null)
			return false;
		return this.pcStateManager.isNew();
	}

	public boolean pcIsPersistent() {
		if (this.pcStateManager == null)
			return false;
		return this.pcStateManager.isPersistent();
	}

	public boolean pcIsTransactional() {
		if (this.pcStateManager == null)
			return false;
		return this.pcStateManager.isTransactional();
	}

	public boolean pcSerializing() {
		if (this.pcStateManager == null)
			return false;
		return this.pcStateManager.serializing();
	}

	public void pcDirty(String fieldName) {
		if (this.pcStateManager == null)
			return;
		this.pcStateManager.dirty(fieldName);
	}

	public StateManager pcGetStateManager() {
		return this.pcStateManager;
	}

	public Object pcGetVersion() {
		if (this.pcStateManager == null)
			return null;
		return this.pcStateManager.getVersion();
	}

	// When a state manager is already attached, that manager decides which one to keep and returns
	// it. Otherwise the given one is attached, under the instance lock.
	public synchronized void pcReplaceStateManager(StateManager sm) throws SecurityException {
		if (this.pcStateManager != null) {
			this.pcStateManager = this.pcStateManager.replaceStateManager(sm);
			return;
		}
		this.pcStateManager = sm;
	}

	// Five managed fields, matching the five entries of pcFieldNames.
	protected static int pcGetManagedFieldCount() {
		// super.pcGetManagedFieldCount() always 0: BaseEntity is not
		// persistence capable
		return 5 + 0;
	}

	public void pcReplaceField(int fieldIndex) {
		// Callers pass absolute indexes; subtracting the inherited count gives the case number.
		// For example, with pcInheritedFieldCount at 0, index 2 reloads mbeanObjectName, and index
		// 5 or a negative index throws.
		fieldIndex -= pcInheritedFieldCount;
		if (fieldIndex < 0)
			throw new IllegalArgumentException();
		switch (fieldIndex) {
		case 0:
			this.heartbeatTime = (java.util.Date) this.pcStateManager.replaceObjectField(this, fieldIndex + pcInheritedFieldCount);
			break;
		case 1:
			this.id = (java.lang.Long) this.pcStateManager.replaceObjectField(this, fieldIndex + pcInheritedFieldCount);
			break;
		case 2:
			this.mbeanObjectName = this.pcStateManager.replaceStringField(this, fieldIndex + pcInheritedFieldCount);
			break;
		case 3:
			this.startTime = (java.util.Date) this.pcStateManager.replaceObjectField(this, fieldIndex + pcInheritedFieldCount);
			break;
		case 4:
			this.status = (com.ibm.ralsalor.admin.entity.FarmNodeStatus) this.pcStateManager.replaceObjectField(this, fieldIndex
					+ pcInheritedFieldCount);
			break;
		default:
			throw new IllegalArgumentException();
		}
	}

	public void pcReplaceFields(int[] fields) {
		for (int i = 0; i < fields.length; i++)
			pcReplaceField(fields[i]);
	}

	// Same index mapping as pcReplaceField, but it hands the current field value to the state
	// manager instead of loading one from it.
	public void pcProvideField(int fieldIndex) {
		fieldIndex -= pcInheritedFieldCount;
		if (fieldIndex < 0)
			throw new IllegalArgumentException();
		switch (fieldIndex) {
		case 0:
			this.pcStateManager.providedObjectField(this, fieldIndex + pcInheritedFieldCount, this.heartbeatTime);
			break;
		case 1:
			this.pcStateManager.providedObjectField(this, fieldIndex + pcInheritedFieldCount, this.id);
			break;
		case 2:
			this.pcStateManager.providedStringField(this, fieldIndex + pcInheritedFieldCount, this.mbeanObjectName);
			break;
		case 3:
			this.pcStateManager.providedObjectField(this, fieldIndex + pcInheritedFieldCount, this.startTime);
			break;
		case 4:
			this.pcStateManager.providedObjectField(this, fieldIndex + pcInheritedFieldCount, this.status);
			break;
		default:
			throw new IllegalArgumentException();
		}
	}

	public void pcProvideFields(int[] fields) {
		for (int i = 0; i < fields.length; i++)
			pcProvideField(fields[i]);
	}

	// Copies raw fields straight from the other instance, bypassing the accessors, so the state
	// manager is not notified.
	protected void pcCopyField(AdminNodeEntity fromObject, int fieldIndex) {
		fieldIndex -= pcInheritedFieldCount;
		if (fieldIndex < 0)
			throw new IllegalArgumentException();
		switch (fieldIndex) {
		case 0:
			this.heartbeatTime = fromObject.heartbeatTime;
			break;
		case 1:
			this.id = fromObject.id;
			break;
		case 2:
			this.mbeanObjectName = fromObject.mbeanObjectName;
			break;
		case 3:
			this.startTime = fromObject.startTime;
			break;
		case 4:
			this.status = fromObject.status;
			break;
		default:
			throw new IllegalArgumentException();
		}
	}

	public void pcCopyFields(Object fromObject, int[] fields) {
		AdminNodeEntity other = (AdminNodeEntity) fromObject;
		// Both instances must share the same state manager, and that manager must not be null.
		if (other.pcStateManager != this.pcStateManager)
			throw new IllegalArgumentException();
		if (this.pcStateManager == null)
			throw new IllegalStateException();
		for (int i = 0; i < fields.length; i++)
			pcCopyField(other, fields[i]);
	}

	public int pcGetEnhancementContractVersion() {
		return 2;
	}

	public void pcCopyKeyFieldsFromObjectId(final FieldConsumer fc, Object oid) {
		// The object id must be a LongId; its value is stored at absolute index
		// pcInheritedFieldCount + 1, the id field.
		final LongId id = (LongId) oid;
		fc.storeObjectField(pcInheritedFieldCount + 1, new java.lang.Long(id.getId()));
	}

	public void pcCopyKeyFieldsFromObjectId(final Object oid) {
		final LongId id = (LongId) oid;
		this.id = new java.lang.Long(id.getId());
	}

	public void pcCopyKeyFieldsToObjectId(FieldSupplier fs, Object oid) {
		// Copying key fields into an object id is not supported; both variants throw
		// InternalException.
		throw new InternalException();
	}

	public void pcCopyKeyFieldsToObjectId(Object oid) {
		throw new InternalException();
	}

	public Object pcNewObjectIdInstance(Object oid) {
		// Builds the LongId from the string form of the id; the no-argument variant below uses the
		// current id field.
		return new org.apache.openjpa.util.LongId(AdminNodeEntity.class, (java.lang.String) oid);
	}

	public Object pcNewObjectIdInstance() {
		return new org.apache.openjpa.util.LongId(AdminNodeEntity.class, this.id);
	}

	// With a state manager attached, accessingField lets it load or track the field before it is
	// read.
	private static final java.util.Date pcGetheartbeatTime(AdminNodeEntity inst) {
		if (inst.pcStateManager == null)
			return inst.heartbeatTime;
		inst.pcStateManager.accessingField(pcInheritedFieldCount + 0);
		return inst.heartbeatTime;
	}

	private static final void pcSetheartbeatTime(AdminNodeEntity inst, java.util.Date val) {
		if (inst.pcStateManager == null) {
			inst.heartbeatTime = val;
			return;
		}
		// The old and new values go to the state manager, and the field is not assigned here, so
		// the new value arrives only through the manager.
		inst.pcStateManager.settingObjectField(inst, pcInheritedFieldCount + 0, inst.heartbeatTime, val, 0);
	}

	private static final java.lang.Long pcGetid(AdminNodeEntity inst) {
		if (inst.pcStateManager == null)
			return inst.id;
		inst.pcStateManager.accessingField(pcInheritedFieldCount + 1);
		return inst.id;
	}

	private static final void pcSetid(AdminNodeEntity inst, java.lang.Long val) {
		if (inst.pcStateManager == null) {
			inst.id = val;
			return;
		}
		inst.pcStateManager.settingObjectField(inst, pcInheritedFieldCount + 1, inst.id, val, 0);
	}

	private static final java.lang.String pcGetmbeanObjectName(AdminNodeEntity inst) {
		if (inst.pcStateManager == null)
			return inst.mbeanObjectName;
		inst.pcStateManager.accessingField(pcInheritedFieldCount + 2);
		return inst.mbeanObjectName;
	}

	private static final void pcSetmbeanObjectName(AdminNodeEntity inst, java.lang.String val) {
		if (inst.pcStateManager == null) {
			inst.mbeanObjectName = val;
			return;
		}
		inst.pcStateManager.settingStringField(inst, pcInheritedFieldCount + 2, inst.mbeanObjectName, val, 0);
	}

	private static final java.util.Date pcGetstartTime(AdminNodeEntity inst) {
		if (inst.pcStateManager == null)
			return inst.startTime;
		inst.pcStateManager.accessingField(pcInheritedFieldCount + 3);
		return inst.startTime;
	}

	private static final void pcSetstartTime(AdminNodeEntity inst, java.util.Date val) {
		if (inst.pcStateManager == null) {
			inst.startTime = val;
			return;
		}
		inst.pcStateManager.settingObjectField(inst, pcInheritedFieldCount + 3, inst.startTime, val, 0);
	}

	private static final com.ibm.ralsalor.admin.entity.FarmNodeStatus pcGetstatus(AdminNodeEntity inst) {
		if (inst.pcStateManager == null)
			return inst.status;
		inst.pcStateManager.accessingField(pcInheritedFieldCount + 4);
		return inst.status;
	}

	private static final void pcSetstatus(AdminNodeEntity inst, com.ibm.ralsalor.admin.entity.FarmNodeStatus val) {
		if (inst.pcStateManager == null) {
			inst.status = val;
			return;
		}
		inst.pcStateManager.settingObjectField(inst, pcInheritedFieldCount + 4, inst.status, val, 0);
	}

	public PersistenceCapable pcNewInstance(StateManager sm, boolean clear) {
		// The public constructor is used so that BaseEntity gets the entity type. clear nulls all
		// managed fields before the given state manager is attached.
		AdminNodeEntity result = new AdminNodeEntity();
		if (clear) {
			result.pcClearFields();
		}
		result.pcStateManager = sm;
		return result;
	}

	public PersistenceCapable pcNewInstance(StateManager sm, Object oid, boolean clear) {
		AdminNodeEntity result = new AdminNodeEntity();
		if (clear) {
			result.pcClearFields();
		}
		result.pcStateManager = sm;
		// Also fills the id from the supplied LongId, so the new instance carries its key.
		result.pcCopyKeyFieldsFromObjectId(oid);
		return result;
	}

	// Nulls all five managed fields; the public getters then substitute their defaults (empty
	// name, current time).
	protected void pcClearFields() {
		this.heartbeatTime = null;
		this.id = null;
		this.mbeanObjectName = null;
		this.startTime = null;
		this.status = null;
	}

	// Transient, so a serialized copy arrives with no state manager and acts as unmanaged.
	protected transient StateManager pcStateManager;

	// Cached Class references, filled lazily by classForName while pcFieldTypes is built.
	static Class dateClass;
	static Class longClass;
	static Class stringClass;
	static Class farmNodeStatusClass;
	static Class adminNodeEntityClass;

	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			// Turns the checked ClassNotFoundException into an unchecked error so it can be used
			// in static field initializers.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	private static int pcInheritedFieldCount;
	// The position of each name is the field's relative index used by every switch in this class.
	private static String[] pcFieldNames = new java.lang.String[] { "heartbeatTime", "id", "mbeanObjectName", "startTime", "status" };
	// Types follow the same order as pcFieldNames; the cached dateClass serves both heartbeatTime
	// and startTime.
	private static Class[] pcFieldTypes = new java.lang.Class[] {
			dateClass != null ? dateClass : (dateClass = classForName("java.util.Date")),
			longClass != null ? longClass : (longClass = classForName("java.lang.Long")),
			stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")),
			dateClass != null ? dateClass : (dateClass = classForName("java.util.Date")),
			farmNodeStatusClass != null ? farmNodeStatusClass : (farmNodeStatusClass = classForName("com.ibm.ralsalor.admin.entity.FarmNodeStatus")) };
	// One flag byte per field in the same order, with the same value for all five.
	private static byte[] pcFieldFlags = new byte[] { 26, 26, 26, 26, 26 };
	// Never assigned, so it stays null and registration reports no persistence-capable superclass,
	// matching the note at pcGetManagedFieldCount.
	private static java.lang.Class pcPCSuperclass;

	static {
		// Static field initializers run before this block in textual order, so the name, type and
		// flag arrays are filled before registration. A template instance is registered too.
		PCRegistry.register(AdminNodeEntity.class, pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass, "AdminNodeEntity",
				new AdminNodeEntity());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Boolean pcIsDetached() {
		// An attached state manager decides. Without one, a detached-state value other than
		// DESERIALIZED means detached, and so does a non-null id.
		if (pcStateManager != null) {
			return pcStateManager.isDetached() ? Boolean.TRUE : Boolean.FALSE;
		}

		if (this.pcGetDetachedState() != null && this.pcGetDetachedState() != PersistenceCapable.DESERIALIZED) {
			return Boolean.TRUE;
		}

		if (this.id != null) {
			return Boolean.TRUE;
		}

		// pcisDetachedStateDefinitive always returns false, so an instance that reaches this check
		// gets null, meaning undetermined, including a freshly deserialized instance without an
		// id.
		if (!pcisDetachedStateDefinitive()) {
			return null;
		}

		if (this.pcGetDetachedState() == null) {
			return Boolean.FALSE;
		}

		return null;
	}

	private boolean pcisDetachedStateDefinitive() {
		return false;
	}

	// Transient, so it is not written during serialization; readObject sets it to DESERIALIZED
	// instead.
	private transient Object pcDetachedState;

	public Object pcGetDetachedState() {
		return pcDetachedState;
	}

	public void pcSetDetachedState(Object detachedState) {
		pcDetachedState = detachedState;
	}

	// Serialization enhancement
	private void writeObject(ObjectOutputStream out) throws IOException {
		// The serializing flag is read before the fields are written. When the state manager
		// reports serializing, the detached state is cleared after the write.
		boolean serializing = pcSerializing();
		out.defaultWriteObject();
		if (serializing) {
			pcSetDetachedState(null);
		}
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		// The DESERIALIZED marker is set before the fields are read, so pcIsDetached can tell this
		// copy was deserialized rather than created fresh.
		pcSetDetachedState(PersistenceCapable.DESERIALIZED);
		in.defaultReadObject();
	}
}
