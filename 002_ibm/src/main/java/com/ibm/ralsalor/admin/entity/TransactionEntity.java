/*
 * Maps one audited admin transaction to the TRANSACTIONS table and to a document id built from the
 * project name and the creation time. The transaction record holds its type, status, owning
 * project, timestamps, user, server and a free-text description. Public getters and setters call
 * the BaseEntity prepare hooks, then go through private static pc accessors. These read or write
 * the field directly when no OpenJPA StateManager is attached, and otherwise report each access or
 * change to it by field index. Lifecycle hooks (copyFrom, afterRead, onRollback, prepareForDelete)
 * take a DataStoreManager and delegate to BaseEntity. The lower section implements the
 * PersistenceCapable contract on the nine-entry index order of pcFieldNames, which every switch
 * and accessor must share.
 */
package com.ibm.ralsalor.admin.entity;

import com.google.gson.annotations.Expose;
import com.ibm.ralsalor.admin.common.annotations.GeneratedEntityMethod;
import com.ibm.ralsalor.admin.common.annotations.UsedToComputeCloudantDocId;
import com.ibm.ralsalor.admin.common.util.exceptions.SystemException;
import com.ibm.ralsalor.admin.datastore.DataStoreManager;
import com.ibm.ralsalor.admin.datastore.FieldAccessor;
import com.ibm.ralsalor.admin.datastore.FieldDatatype;
import com.ibm.ralsalor.admin.common.annotations.RDAttr;

import java.io.IOException;
import java.io.Serializable;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.Basic;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

import org.apache.openjpa.enhance.FieldConsumer;
import org.apache.openjpa.enhance.FieldSupplier;
import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.RedefinitionHelper;
import org.apache.openjpa.enhance.StateManager;

/**
 * Transaction auditing support relies on the {@link TransactionEntity} class. 
 * The main transaction information is stored in this entity table (type of transaction,
 * status, time, user, server, etc).
 */
@Entity
@Table(name = "TRANSACTIONS")
@NamedQueries({ 
	// Both queries use the alias t, the same alias that the JPQL paths in SORTABLE_FIELDS are
	// written against; deleteById needs its :id parameter bound.
	@NamedQuery(name = "TransactionEntity.findAll",
		query = "SELECT t FROM TransactionEntity t"),
	@NamedQuery(name = "TransactionEntity.deleteById",
		query = "DELETE FROM TransactionEntity t WHERE t.id = :id")
	})
public class TransactionEntity extends BaseEntity implements Serializable, Debuggable, PersistenceCapable {

	private static final long serialVersionUID = 178925673803L;

	// The constructor passes this constant to BaseEntity, computeDocIdPrefix puts it at the start
	// of every document id, and the map-reduce fragment matches it against doc.mfpEntityType, so
	// changing it changes all three at once.
	public static final String MFP_ENTITY_TYPE = "Transaction";
	
	// Maps each public sort key to a FieldAccessor that pairs a getter name with a JPQL path. The
	// keys differ from the property names for created, updated, user and server, so, for example,
	// the map has no entry for "timeCreated".
	public final static Map<String,FieldAccessor> SORTABLE_FIELDS; 
	static {
	    Map<String,FieldAccessor> fields = new HashMap<String,FieldAccessor>();
	    fields.put("id", new FieldAccessor("getId", "t.id"));
	    fields.put("type", new FieldAccessor("getType", "t.type"));
	    fields.put("status", new FieldAccessor("getStatus", "t.status"));
	    // Only the two timestamp keys carry FieldDatatype.DATE; the others use the two-argument
	    // constructor.
	    fields.put("created", new FieldAccessor("getTimeCreated", "t.timeCreated", FieldDatatype.DATE));
	    fields.put("updated", new FieldAccessor("getTimeUpdated", "t.timeUpdated", FieldDatatype.DATE));
	    fields.put("user", new FieldAccessor("getUserName", "t.userName"));
	    fields.put("server", new FieldAccessor("getAppServerId", "t.appServerId"));
	    // Runs on the still-mutable map before it is wrapped read-only, so any change it makes to
	    // the entries is kept while later callers cannot modify the map.
	    FieldAccessor.calculateCloudantAccess(TransactionEntity.class, fields);
	    SORTABLE_FIELDS = Collections.unmodifiableMap(fields);
	}
	

	// OpenJPA also calls this constructor through pcNewInstance and the static registration block,
	// before any state manager is attached, so it must work on a bare instance.
	public TransactionEntity() {
		super(MFP_ENTITY_TYPE);
	}

	// IDENTITY generation leaves id null until the database assigns it on insert;
	// toPrimitiveString and pcIsDetached both allow for a null id.
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "ID")
	@Expose
	@RDAttr(descr = "The id of the transaction.", sampleval = "1")
	private Long id;

	// Stored as the enum constant name in a 45-character column, so renaming a TransactionType
	// constant stops existing rows from mapping back to a value.
	@Basic(optional = false)
	@Column(name = "TYPE", length = 45)
	@Enumerated(EnumType.STRING)
	@Expose
	@RDAttr(descr = "The type of the transaction.", sampleval = "DELETE_ADAPTER")
	private TransactionType type;

	// Also stored by constant name, here in a 15-character column, so a TransactionStatus name
	// longer than 15 characters does not fit.
	@Basic(optional = false)
	@Column(name = "STATUS", length = 15)
	@Enumerated(EnumType.STRING)
	@Expose
	@RDAttr(key="status", type="s", descr = "The state of the transaction: \n<code>PENDING</code>, <code>PREPARING</code>, <code>COMMITTING</code>, <code>REJECTING</code>, <code>SUCCESS</code>, <code>FAILURE</code>, <code>CANCELED</code>. \n"+
		"Synchronous transactions can have the state <code>SUCCESS</code> and <code>FAILURE</code>. \n"+
		"Asynchronous transactions can also have the other states.", sampleval = "FAILURE")
	private TransactionStatus status;

	// Required and not updatable in the database, in line with setProject, which refuses a new
	// project once the document id exists; persisting or refreshing a transaction cascades to its
	// project.
	@JoinColumn(name = "PROJECT_ID", referencedColumnName = "ID", nullable = false, updatable = false)
	@ManyToOne(optional = false, cascade = { CascadeType.PERSIST, CascadeType.REFRESH })
	@Expose
	@RDAttr(descr = "The current project.", reference="project")
	@UsedToComputeCloudantDocId
	private ProjectEntity project;

	// Declared non-optional for JPA, yet computeDocId substitutes the current time when it is
	// still null.
	@Basic(optional = false)
	@Column(name = "TIME_CREATED")
	@Expose
	@RDAttr(descr = "The date in ISO 8601 format when the adapter was created.", sampleval = "2014-04-13T00:18:36.979Z")
	private Date timeCreated;

	// Nullable column; unlike the string getters, getTimeUpdated passes a null value through
	// unchanged.
	@Basic(optional = true)
	@Column(name = "TIME_UPDATED", nullable = true)
	@Expose
	@RDAttr(descr = "The date in ISO 8601 format when the adapter was updated.", sampleval = "2014-04-14T00:18:36.979Z")
	private Date timeUpdated;

	// setUserName enforces the 254-character column length by truncation, and both the getter and
	// the setter turn null into an empty string.
	@Basic(optional = false)
	@Column(name = "USER_NAME", length = 254)
	@Expose
	@RDAttr(descr = "The user that initiated the transaction.", sampleval = "demouser")
	private String userName;

	// Gets the same 254-character truncation and null-to-empty handling as userName, in
	// setAppServerId and getAppServerId.
	@Basic(optional = false)
	@Column(name = "APP_SERVER_ID", length = 254)
	@Expose
	@RDAttr(descr = "The id of the web application server.", sampleval = "Tomcat")
	private String appServerId;

	// Large object fetched eagerly; unlike every other field it has neither @Expose nor RDAttr,
	// and setDescription does not truncate it.
	@Basic(optional = false, fetch = FetchType.EAGER)
	@Lob
	@Column(name = "DESCRIPTION")
	private String description;

	// Builds the shared start of every transaction document id of one project: the entity type, a
	// separator character, the project name and the separator again, so it can serve as a prefix
	// that selects all transactions of that project.
	public static String computeDocIdPrefix(String pProjectName) {
		return MFP_ENTITY_TYPE + '\u2016' + pProjectName + '\u2016';
	}
	
	// Splitting a document id on the separator gives entity type, project name, hex creation time
	// and unicity part, so the project name is at index 1.
	public static final int PROJECT_NAME_INDEX_IN_DOCID = 1;

	// Appends the creation time as lowercase hex plus the unicity part to the project prefix. For
	// project "demo", creation time 1099511627776 ms (hex 10000000000) and unicity part "u1", the
	// id is Transaction, demo, 10000000000 and u1 joined by the separator.
	@Override
	public String computeDocId(Long pId, String pIdUnicityPart) {
		// A missing creation time is replaced by the current time only for building this id; the
		// field itself stays null.
		Date timeCreated = getTimeCreated();
		if (timeCreated == null) {
			timeCreated = new Date();
		}
		String timeCreatedPart = Long.toHexString(timeCreated.getTime());
		// Only millisecond values from 16^10 to 16^11 - 1 give exactly 11 hex digits, and any
		// other value throws. This keeps the time part fixed width, so the string order of ids
		// within one project follows creation time.
		if (timeCreatedPart.length() != 11) {
			throw new RuntimeException("time warp");
		}
		// The project name is embedded in the id, so an entity without a project cannot have one
		// computed; setProject forbids changing the project after the id is assigned.
		if (getProject() == null) {
			throw new IllegalStateException();
		}
		return computeDocIdPrefix(getProject().getName()) + timeCreatedPart + '\u2016' + pIdUnicityPart;
	}

	// Like every public accessor here, runs prepareForGetter before the pc accessor, which informs
	// the state manager of the read when one is attached.
	public Date getTimeCreated() {
		prepareForGetter();
		return pcGettimeCreated(this);
	}

	// Setters call prepareForSetter first and then pass old and new values to the state manager
	// through the pc setter; assigning the field directly would bypass that change tracking.
	public void setTimeCreated(Date pTimeCreated) {
		prepareForSetter();
		pcSettimeCreated(this, pTimeCreated);
	}

	public Date getTimeUpdated() {
		prepareForGetter();
		return pcGettimeUpdated(this);
	}

	public void setTimeUpdated(Date pTimeUpdated) {
		prepareForSetter();
		pcSettimeUpdated(this, pTimeUpdated);
	}
	
	@GeneratedEntityMethod
	public String getAppServerId() {
		prepareForGetter();
    	// pcGetappServerId is called twice, and a stored null is reported as an empty string, so
    	// callers never receive null here.
    	return pcGetappServerId(this) == null ? "" : pcGetappServerId(this);  
    }
    @GeneratedEntityMethod
    public void setAppServerId(String pAppServerId) {
    	prepareForSetter();
    	// Truncates to the 254-character column length before storing; for example, a
    	// 300-character value keeps its first 254 characters. Null is stored as an empty string.
    	if (pAppServerId != null &&  pAppServerId.length() > 254) pAppServerId = pAppServerId.substring(0, 254);
    	pcSetappServerId(this, pAppServerId == null ? "" : pAppServerId); 
    }
	
	@Override
	@GeneratedEntityMethod
	public Long getId() {
		prepareForGetter();
    	return pcGetid(this);  
    }
	@Override
    @GeneratedEntityMethod
    public void setId(Long pId) {
    	prepareForSetter();
    	pcSetid(this, pId); 
    }
	@GeneratedEntityMethod
	public TransactionType getType() {
		prepareForGetter();
    	return pcGettype(this);  
    }
    @GeneratedEntityMethod
    public void setType(TransactionType pType) {
    	prepareForSetter();
    	pcSettype(this, pType); 
    }
	@GeneratedEntityMethod
	public TransactionStatus getStatus() {
		prepareForGetter();
    	return pcGetstatus(this);  
    }
    @GeneratedEntityMethod
    public void setStatus(TransactionStatus pStatus) {
    	prepareForSetter();
    	pcSetstatus(this, pStatus); 
    }
	@GeneratedEntityMethod
	public ProjectEntity getProject() {
		prepareForGetter();
    	return pcGetproject(this);  
    }
    @GeneratedEntityMethod
    public void setProject(ProjectEntity pProject) {
    	prepareForSetter();
    	// Checked after prepareForSetter: once a document id exists, the project name embedded in
    	// it by computeDocId would no longer match a new project, so the call throws.
    	if (getDocId() != null) throw new IllegalStateException("Impossible to call setProject on a TransactionEntity after the document id is already assigned.");
    	pcSetproject(this, pProject); 
    }
	@GeneratedEntityMethod
	public String getUserName() {
		prepareForGetter();
    	// Same null-to-empty conversion and double read as getAppServerId.
    	return pcGetuserName(this) == null ? "" : pcGetuserName(this);  
    }
    @GeneratedEntityMethod
    public void setUserName(String pUserName) {
    	prepareForSetter();
    	// Same 254-character truncation and null-to-empty storage as setAppServerId.
    	if (pUserName != null &&  pUserName.length() > 254) pUserName = pUserName.substring(0, 254);
    	pcSetuserName(this, pUserName == null ? "" : pUserName);  
    }
	@GeneratedEntityMethod
	public String getDescription() {
		prepareForGetter();
    	return pcGetdescription(this) == null ? "" : pcGetdescription(this);  
    }
    @GeneratedEntityMethod
    public void setDescription(String pDescription) {
    	prepareForSetter();
    	// Only null is normalized; no length limit is applied, matching the Lob column, which
    	// declares no length.
    	pcSetdescription(this, pDescription == null ? "" : pDescription);  
    }
	
	@Override
	@GeneratedEntityMethod
	public void copyFrom(DataStoreManager pDSM, BaseEntity pOriginal, boolean pOnRefresh) {
		// The cast throws ClassCastException for any other entity type. Fields are copied through
		// the pc accessors, so the setter rules (truncation, null-to-empty, the setProject
		// document id check) are not applied to copied values.
		TransactionEntity original = (TransactionEntity)pOriginal;
		pcSetid(this, pcGetid(original));
		pcSettype(this, pcGettype(original));
		pcSetstatus(this, pcGetstatus(original));
		// On refresh the original's project reference is taken as is; otherwise it goes through
		// getInitializedEntity with ProjectEntity and true, whereas afterRead passes false.
		pcSetproject(this, pOnRefresh ? pcGetproject(original) : getInitializedEntity(pDSM, pcGetproject(original), ProjectEntity.class, true));
		pcSettimeCreated(this, pcGettimeCreated(original));
		pcSettimeUpdated(this, pcGettimeUpdated(original));
		pcSetuserName(this, pcGetuserName(original));
		pcSetappServerId(this, pcGetappServerId(original));
		pcSetdescription(this, pcGetdescription(original));
		// The superclass copy runs last, after every field of this class has been set.
		super.copyFrom(pDSM, pOriginal, pOnRefresh);
	}
	@Override
	@GeneratedEntityMethod
	public void afterRead(DataStoreManager pDSM, Long pGeneratedId) {
		// After a read, the loaded project reference is replaced by the result of
		// getInitializedEntity before the superclass hook runs.
		pcSetproject(this, getInitializedEntity(pDSM, pcGetproject(this), ProjectEntity.class, false));
		super.afterRead(pDSM, pGeneratedId);
	}
	@Override
	@GeneratedEntityMethod
	public void onPersist(DataStoreManager pDSM, Long pGeneratedId, String pDocId) {
		super.onPersist(pDSM, pGeneratedId, pDocId);
	}
	@Override
	@GeneratedEntityMethod
	public void onRollback(DataStoreManager pDSM) {
		// The superclass rollback runs only for entities modified since loading; unmodified
		// entities are left untouched.
		if (isModifiedSinceLoading()) super.onRollback(pDSM);
	}
	@Override
	@GeneratedEntityMethod
	public boolean prepareForWrite(DataStoreManager pDSM) throws SystemException {
		return super.prepareForWrite(pDSM);
	}
	@Override
	@GeneratedEntityMethod
	public List<BaseEntity> prepareForDelete(DataStoreManager pDSM) {
		List<BaseEntity> result = super.prepareForDelete(pDSM);
		// Runs after the superclass result is obtained: the project is told about this
		// transaction's deletion, a null project is skipped, and the returned list is not changed.
		if (getProject() != null) getProject().onDelete(this);
		return result;
	}
	@GeneratedEntityMethod
	public static String getCollectionOwnerMapReduceJavaScriptFragment() {
		StringBuilder buf = new StringBuilder();
		buf.append(String.format("if(doc.mfpEntityType==\"%s\"){", MFP_ENTITY_TYPE));
		
		// FieldAccessor supplies the document field name for project. With a name p the result is
		// if(doc.mfpEntityType=="Transaction"){if(doc.p){emit([doc.p,"transactions"],1);}}.
		String fn = FieldAccessor.getCloudantAccess(TransactionEntity.class, "project");
		buf.append(String.format("if(doc.%s){emit([doc.%s,\"transactions\"],1);}", fn, fn));
		buf.append("}");
		return buf.toString();
	}
	@Override
	public String toString() {
		// A document id starting with "UNINITIALIZED " yields a placeholder, and no field is read
		// through the getters.
		if (getDocId() != null && getDocId().startsWith("UNINITIALIZED ")) {
			return "<Uninitialized "+getClass().getSimpleName()+">";
		} else {
			// Otherwise lists every field via toPrimitiveString, which also calls toString on the
			// project.
			return getClass().getSimpleName()+'['+toPrimitiveString(this)+']';
		}
	}
	@Override
	@GeneratedEntityMethod
	public boolean equals(Object pObject) {
		// Any object that is not a TransactionEntity, including null, is unequal; the rest of the
		// comparison is left to BaseEntity.
		if (! (pObject instanceof TransactionEntity)) return false;
		return super.equals(pObject);
	}
	@Override
	@GeneratedEntityMethod
	public String getEntitySimpleName() {
		return getClass().getSimpleName();
	}
	static String toPrimitiveString(TransactionEntity pEntity) {
		if (pEntity == null) return "null";
		// While a rollback is in progress only "..." is returned, and no getter is called.
		if (pEntity.isBeingRollbacked()) return "...";
		String idStr = null;
		// getId().toString() throws for a null id, for example before the database assigns one;
		// the catch then substitutes a fixed fallback text.
		try {
			idStr = pEntity.getId().toString();
		} catch (Exception e) {
			idStr = "unkown";
		}
		StringBuilder sb = new StringBuilder();
		sb.append("id=").append(idStr);
		// Uses the public getters, so the string fields print as empty text instead of null.
		sb.append(", project=").append(pEntity.getProject());
		sb.append(", type=").append(pEntity.getType());
		sb.append(", status=").append(pEntity.getStatus());
		sb.append(", timeCreated=").append(pEntity.getTimeCreated());
		sb.append(", timeUpdated=").append(pEntity.getTimeUpdated());
		sb.append(", userName=").append(pEntity.getUserName());
		sb.append(", appServerId=").append(pEntity.getAppServerId());
		sb.append(", description=").append(pEntity.getDescription());
		return sb.toString();
	}
	@Override
	public String toStringDebug() {
		return toPrimitiveString(this);
	}
    
    // -------------------- OpenJPA -------------------------
	protected transient StateManager pcStateManager;
	
	// These Class references are cached lazily by the conditional expressions in pcFieldTypes, the
	// registration block and pcNewObjectIdInstance; each is loaded through loadClass on first use.
	static java.lang.Class classString;
	
	static java.lang.Class classLong;
	
	static java.lang.Class classProjectEntity;
	
	static java.lang.Class classTransactionStatus;
	
	static java.lang.Class classDate;
	
	static java.lang.Class classTransactionType;
	
	static java.lang.Class classTransactionEntity;
	
	// Holds the detached-state marker: readObject sets it to PersistenceCapable.DESERIALIZED, and
	// writeObject clears it after a serialization in which the state manager reported serializing.
	private transient Object pcDetachedState;
	
    // No persistence-capable superclass is registered (pcPCSuperclass is null), so this class's
    // field indices start at 0.
    private static int pcInheritedFieldCount = 0;
    
    // Alphabetical index order of the nine managed fields. Each name's position is the index used
    // by pcFieldTypes, every switch, the pc accessors and pcCopyKeyFieldsFromObjectId (id is 2),
    // so adding or reordering a field means changing all of them together.
    private static String pcFieldNames[] = {
        "appServerId",
        "description",
        "id",
        "project",
        "status",
        "timeCreated",
        "timeUpdated",
        "type",
        "userName",
    };
    
    // Types in the same order as pcFieldNames: appServerId and description are String, id is Long,
    // and so on down to userName as String.
    private static java.lang.Class pcFieldTypes[] = {
        (classString != null) ? classString :
            (classString = loadClass("java.lang.String")),
        (classString != null) ? classString :
            (classString = loadClass("java.lang.String")),
        (classLong != null) ? classLong :
            (classLong = loadClass("java.lang.Long")),
        (classProjectEntity != null) ? classProjectEntity :
            (classProjectEntity = loadClass("com.ibm.ralsalor.admin.entity.ProjectEntity")),
        (classTransactionStatus != null) ? classTransactionStatus :
            (classTransactionStatus = loadClass("com.ibm.ralsalor.admin.entity.TransactionStatus")),
        (classDate != null) ? classDate :
            (classDate = loadClass("java.util.Date")),
        (classDate != null) ? classDate :
            (classDate = loadClass("java.util.Date")),
        (classTransactionType != null) ? classTransactionType :
            (classTransactionType = loadClass("com.ibm.ralsalor.admin.entity.TransactionType")),
        (classString != null) ? classString :
            (classString = loadClass("java.lang.String")),
    };
    
    private static byte pcFieldFlags[] = {
        26, 26, 26, 26, 26, 26, 26, 26, 26,
    };
    
    private static java.lang.Class pcPCSuperclass = null;
    
    static {
        // Must stay after pcFieldNames, pcFieldTypes and pcFieldFlags, because static initializers
        // run in text order; placed above them, it would register null arrays. It also constructs
        // one instance during class initialization, which runs the BaseEntity constructor.
        PCRegistry.register(
            (classTransactionEntity != null) ? classTransactionEntity :
                (classTransactionEntity = loadClass("com.ibm.ralsalor.admin.entity.TransactionEntity")),
            pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass,
            "TransactionEntity", new TransactionEntity());
    }
	
	public int pcGetEnhancementContractVersion() {
		return 2;
	}
	
	// A missing class becomes NoClassDefFoundError, an Error rather than an Exception, so ordinary
	// exception handlers do not catch it, including during static initialization.
	static java.lang.Class loadClass(
		String typeName) {
		try {
			return java.lang.Class.forName(typeName);
		} catch (java.lang.ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
	
	// Nulls only the nine fields of this class; BaseEntity state is left as it is.
	protected void pcClearFields() {
		this.appServerId = null;
		this.description = null;
		this.id = null;
		this.project = null;
		this.status = null;
		this.timeCreated = null;
		this.timeUpdated = null;
		this.type = null;
		this.userName = null;
	}
	
	// The instance is built unmanaged, and clear nulls its fields before sm is attached, so no
	// change is reported to the manager.
	public org.apache.openjpa.enhance.PersistenceCapable pcNewInstance(
		org.apache.openjpa.enhance.StateManager sm, boolean clear) {
		TransactionEntity result =
			new TransactionEntity();
		if (clear) {
			result.pcClearFields();
		}
		result.pcStateManager = sm;
		return result;
	}
	
	// Additionally copies the key out of oid, which must be a LongId; any other type makes
	// pcCopyKeyFieldsFromObjectId throw ClassCastException.
	public org.apache.openjpa.enhance.PersistenceCapable pcNewInstance(
		org.apache.openjpa.enhance.StateManager sm, Object oid,
		boolean clear) {
		TransactionEntity result =
			new TransactionEntity();
		if (clear) {
			result.pcClearFields();
		}
		result.pcStateManager = sm;
		result.pcCopyKeyFieldsFromObjectId(oid);
		return result;
	}
	
	protected static int pcGetManagedFieldCount() {
		return pcFieldNames.length;
	}
	
	// Loads a value from the state manager into a field. The index is absolute, so
	// pcInheritedFieldCount is subtracted first, and anything outside 0 to 8 throws
	// IllegalArgumentException. String fields use replaceStringField; the others use
	// replaceObjectField with a cast.
	public void pcReplaceField(int fieldIndex) {
		int i = fieldIndex - pcInheritedFieldCount;
		if (i < 0) throw new IllegalArgumentException();
		switch (i) {
			case 0:
				this.appServerId = this.pcStateManager
					.replaceStringField(this, fieldIndex);
				return;
			case 1:
				this.description = this.pcStateManager
					.replaceStringField(this, fieldIndex);
				return;
			case 2:
				this.id = (java.lang.Long) this.pcStateManager
					.replaceObjectField(this, fieldIndex);
				return;
			case 3:
				this.project = (ProjectEntity) this.pcStateManager
					.replaceObjectField(this, fieldIndex);
				return;
			case 4:
				this.status = (TransactionStatus) this.pcStateManager
					.replaceObjectField(this, fieldIndex);
				return;
			case 5:
				this.timeCreated = (java.util.Date) this.pcStateManager
					.replaceObjectField(this, fieldIndex);
				return;
			case 6:
				this.timeUpdated = (java.util.Date) this.pcStateManager
					.replaceObjectField(this, fieldIndex);
				return;
			case 7:
				this.type = (TransactionType) this.pcStateManager
					.replaceObjectField(this, fieldIndex);
				return;
			case 8:
				this.userName = this.pcStateManager
					.replaceStringField(this, fieldIndex);
				return;
		}
		throw new IllegalArgumentException();
	}
	
	public void pcReplaceFields(int[] fieldIndices) {
		for (int i = 0; i < fieldIndices.length; i++) {
			pcReplaceField(fieldIndices[i]);
		}
	}
	
	// The reverse of pcReplaceField: hands the current raw field value to the state manager, under
	// the same index rules.
	public void pcProvideField(int fieldIndex) {
		int i = fieldIndex - pcInheritedFieldCount;
		if (i < 0) throw new IllegalArgumentException();
		switch (i) {
			case 0:
				this.pcStateManager.providedStringField(this, fieldIndex,
					this.appServerId);
				return;
			case 1:
				this.pcStateManager.providedStringField(this, fieldIndex,
					this.description);
				return;
			case 2:
				this.pcStateManager.providedObjectField(this, fieldIndex,
					this.id);
				return;
			case 3:
				this.pcStateManager.providedObjectField(this, fieldIndex,
					this.project);
				return;
			case 4:
				this.pcStateManager.providedObjectField(this, fieldIndex,
					this.status);
				return;
			case 5:
				this.pcStateManager.providedObjectField(this, fieldIndex,
					this.timeCreated);
				return;
			case 6:
				this.pcStateManager.providedObjectField(this, fieldIndex,
					this.timeUpdated);
				return;
			case 7:
				this.pcStateManager.providedObjectField(this, fieldIndex,
					this.type);
				return;
			case 8:
				this.pcStateManager.providedStringField(this, fieldIndex,
					this.userName);
				return;
		}
		throw new IllegalArgumentException();
	}
	
	public void pcProvideFields(int[] fieldIndices) {
		for (int i = 0; i < fieldIndices.length; i++) {
			pcProvideField(fieldIndices[i]);
		}
	}
	
	// Copies raw values from another instance without notifying a state manager; pcCopyFields, its
	// caller here, first requires both instances to share one non-null manager.
	protected void pcCopyField(TransactionEntity from, int fieldIndex) {
		int i = fieldIndex - pcInheritedFieldCount;
		if (i < 0) throw new IllegalArgumentException();
		switch (i) {
			case 0:
				this.appServerId = from.appServerId;
				return;
			case 1:
				this.description = from.description;
				return;
			case 2:
				this.id = from.id;
				return;
			case 3:
				this.project = from.project;
				return;
			case 4:
				this.status = from.status;
				return;
			case 5:
				this.timeCreated = from.timeCreated;
				return;
			case 6:
				this.timeUpdated = from.timeUpdated;
				return;
			case 7:
				this.type = from.type;
				return;
			case 8:
				this.userName = from.userName;
				return;
		}
		throw new IllegalArgumentException();
	}
	
	public void pcCopyFields(Object obj, int[] fieldIndices) {
		TransactionEntity other = (TransactionEntity) obj;
		// A different manager throws IllegalArgumentException, and two unmanaged instances (both
		// null) throw IllegalStateException, before any field is copied.
		if (other.pcStateManager != this.pcStateManager) {
			throw new IllegalArgumentException();
		}
		if (this.pcStateManager == null) {
			throw new IllegalStateException();
		}
		for (int i = 0; i < fieldIndices.length; i++) {
			pcCopyField(other, fieldIndices[i]);
		}
	}
	
	// This and the status queries below return null or false for an unmanaged instance instead of
	// failing.
	public Object pcGetGenericContext() {
		if (this.pcStateManager == null) return null;
		
		return this.pcStateManager.getGenericContext();
	}
	
	public Object pcFetchObjectId() {
		if (this.pcStateManager == null) return null;
		
		return this.pcStateManager.fetchObjectId();
	}
	
	public boolean pcIsDeleted() {
		if (this.pcStateManager == null) return false;
		
		return this.pcStateManager.isDeleted();
	}
	
	public boolean pcIsDirty() {
		if (this.pcStateManager == null) return false;
		
		StateManager sm = this.pcStateManager;
		// RedefinitionHelper.dirtyCheck is run on the manager before it is asked for the dirty
		// flag.
		RedefinitionHelper.dirtyCheck(sm);
		return sm.isDirty();
	}
	
	public boolean pcIsNew() {
		if (this.pcStateManager == null) return false;
		
		return this.pcStateManager.isNew();
	}
	
	public boolean pcIsPersistent() {
		if (this.pcStateManager == null) return false;
		
		return this.pcStateManager.isPersistent();
	}
	
	public boolean pcIsTransactional() {
		if (this.pcStateManager == null) return false;
		
		return this.pcStateManager.isTransactional();
	}
	
	public boolean pcSerializing() {
		if (this.pcStateManager == null) return false;
		
		return this.pcStateManager.serializing();
	}
	
	public void pcDirty(String fieldName) {
		if (this.pcStateManager == null) return;
		
		this.pcStateManager.dirty(fieldName);
	}
	
	public org.apache.openjpa.enhance.StateManager pcGetStateManager() {
		return pcStateManager;
	}
	
	public Object pcGetVersion() {
		if (this.pcStateManager == null) return null;
		
		return this.pcStateManager.getVersion();
	}
	
	// Synchronized, so concurrent replacements are applied one at a time. An existing manager
	// decides through replaceStateManager what gets stored; only an unmanaged instance takes sm
	// directly.
	public synchronized void pcReplaceStateManager(StateManager sm)
		throws SecurityException {
		if (this.pcStateManager != null) {
			this.pcStateManager = this.pcStateManager.replaceStateManager(sm);
			return;
		}
		this.pcStateManager = sm;
	}
	
	public void pcCopyKeyFieldsToObjectId(FieldSupplier fs, Object oid) {
		throw new org.apache.openjpa.util.InternalException();
	}
	
	public void pcCopyKeyFieldsToObjectId(Object oid) {
		throw new org.apache.openjpa.util.InternalException();
	}
	
	// Writes the LongId value into field index 2 (id) through the consumer; the cast requires a
	// LongId.
	public void pcCopyKeyFieldsFromObjectId(FieldConsumer fc, Object o) {
		org.apache.openjpa.util.LongId id = (org.apache.openjpa.util.LongId) o;
		fc.storeObjectField(2 + pcInheritedFieldCount, new Long(id.getId()));
	}
	
	public void pcCopyKeyFieldsFromObjectId(Object o) {
		org.apache.openjpa.util.LongId id = (org.apache.openjpa.util.LongId) o;
		this.id = new Long(id.getId());
	}
	
	// This overload casts o to String and has LongId parse it; the no-argument overload wraps the
	// current id field instead.
	public Object pcNewObjectIdInstance(Object o) {
		return new org.apache.openjpa.util.LongId(
			(classTransactionEntity != null) ? classTransactionEntity :
				(classTransactionEntity = loadClass("com.ibm.ralsalor.admin.entity.TransactionEntity")), (String) o);
	}
	
	public Object pcNewObjectIdInstance() {
		return new org.apache.openjpa.util.LongId(
			(classTransactionEntity != null) ? classTransactionEntity :
				(classTransactionEntity = loadClass("com.ibm.ralsalor.admin.entity.TransactionEntity")), this.id);
	}
	// With a state manager attached, accessingField is called before the read so the manager can
	// supply the field; an unmanaged instance reads the field directly. Every pc getter below
	// follows this pattern with its own index.
	private static final java.lang.String pcGetappServerId(
		TransactionEntity inst) {
		if (inst.pcStateManager == null) return inst.appServerId;
		
		int i = pcInheritedFieldCount + 0;
		inst.pcStateManager.accessingField(i);
		return inst.appServerId;
	}
	
	// With a manager attached, the setter passes index, old value and new value to it and leaves
	// the assignment to the manager; an unmanaged instance assigns directly. The last argument is
	// 0 in every pc setter.
	private static final void pcSetappServerId(
		TransactionEntity inst, java.lang.String val) {
		if (inst.pcStateManager == null) {
			inst.appServerId = val;
			return;
		}
		inst.pcStateManager.settingStringField(inst,
			pcInheritedFieldCount + 0, inst.appServerId, val, 0);
	}
	
	private static final java.lang.String pcGetdescription(
		TransactionEntity inst) {
		if (inst.pcStateManager == null) return inst.description;
		
		int i = pcInheritedFieldCount + 1;
		inst.pcStateManager.accessingField(i);
		return inst.description;
	}
	
	private static final void pcSetdescription(
		TransactionEntity inst, java.lang.String val) {
		if (inst.pcStateManager == null) {
			inst.description = val;
			return;
		}
		inst.pcStateManager.settingStringField(inst,
			pcInheritedFieldCount + 1, inst.description, val, 0);
	}
	
	private static final java.lang.Long pcGetid(TransactionEntity inst) {
		if (inst.pcStateManager == null) return inst.id;
		
		int i = pcInheritedFieldCount + 2;
		inst.pcStateManager.accessingField(i);
		return inst.id;
	}
	
	private static final void pcSetid(TransactionEntity inst,
		java.lang.Long val) {
		if (inst.pcStateManager == null) {
			inst.id = val;
			return;
		}
		inst.pcStateManager.settingObjectField(inst, pcInheritedFieldCount + 2,
			inst.id, val, 0);
	}
	
	private static final ProjectEntity pcGetproject(TransactionEntity inst) {
		if (inst.pcStateManager == null) return inst.project;
		
		int i = pcInheritedFieldCount + 3;
		inst.pcStateManager.accessingField(i);
		return inst.project;
	}
	
	private static final void pcSetproject(TransactionEntity inst,
		ProjectEntity val) {
		if (inst.pcStateManager == null) {
			inst.project = val;
			return;
		}
		inst.pcStateManager.settingObjectField(inst, pcInheritedFieldCount + 3,
			inst.project, val, 0);
	}
	
	private static final TransactionStatus pcGetstatus(TransactionEntity inst) {
		if (inst.pcStateManager == null) return inst.status;
		
		int i = pcInheritedFieldCount + 4;
		inst.pcStateManager.accessingField(i);
		return inst.status;
	}
	
	private static final void pcSetstatus(
		TransactionEntity inst, TransactionStatus val) {
		if (inst.pcStateManager == null) {
			inst.status = val;
			return;
		}
		inst.pcStateManager.settingObjectField(inst, pcInheritedFieldCount + 4,
			inst.status, val, 0);
	}
	
	private static final java.util.Date pcGettimeCreated(
		TransactionEntity inst) {
		if (inst.pcStateManager == null) return inst.timeCreated;
		
		int i = pcInheritedFieldCount + 5;
		inst.pcStateManager.accessingField(i);
		return inst.timeCreated;
	}
	
	private static final void pcSettimeCreated(
		TransactionEntity inst, java.util.Date val) {
		if (inst.pcStateManager == null) {
			inst.timeCreated = val;
			return;
		}
		inst.pcStateManager.settingObjectField(inst, pcInheritedFieldCount + 5,
			inst.timeCreated, val, 0);
	}
	
	private static final java.util.Date pcGettimeUpdated(
		TransactionEntity inst) {
		if (inst.pcStateManager == null) return inst.timeUpdated;
		
		int i = pcInheritedFieldCount + 6;
		inst.pcStateManager.accessingField(i);
		return inst.timeUpdated;
	}
	
	private static final void pcSettimeUpdated(
		TransactionEntity inst, java.util.Date val) {
		if (inst.pcStateManager == null) {
			inst.timeUpdated = val;
			return;
		}
		inst.pcStateManager.settingObjectField(inst, pcInheritedFieldCount + 6,
			inst.timeUpdated, val, 0);
	}
	
	private static final TransactionType pcGettype(TransactionEntity inst) {
		if (inst.pcStateManager == null) return inst.type;
		
		int i = pcInheritedFieldCount + 7;
		inst.pcStateManager.accessingField(i);
		return inst.type;
	}
	
	private static final void pcSettype(
		TransactionEntity inst, TransactionType val) {
		if (inst.pcStateManager == null) {
			inst.type = val;
			return;
		}
		inst.pcStateManager.settingObjectField(inst, pcInheritedFieldCount + 7,
			inst.type, val, 0);
	}
	
	private static final java.lang.String pcGetuserName(
		TransactionEntity inst) {
		if (inst.pcStateManager == null) return inst.userName;
		
		int i = pcInheritedFieldCount + 8;
		inst.pcStateManager.accessingField(i);
		return inst.userName;
	}
	
	private static final void pcSetuserName(
		TransactionEntity inst, java.lang.String val) {
		if (inst.pcStateManager == null) {
			inst.userName = val;
			return;
		}
		inst.pcStateManager.settingStringField(inst,
			pcInheritedFieldCount + 8, inst.userName, val, 0);
	}
	// Decision order: an attached manager answers directly; otherwise a detached state other than
	// the DESERIALIZED marker, or a non-null id, counts as detached.
	public Boolean pcIsDetached() {
		if (pcStateManager != null) {
			if (pcStateManager.isDetached())
				return Boolean.TRUE;
			else
				return Boolean.FALSE;
		}
		if (pcGetDetachedState() != null && 
			pcGetDetachedState() != PersistenceCapable.DESERIALIZED)
			return Boolean.TRUE;
		if (this.id != null)
			return Boolean.TRUE;
		// pcisDetachedStateDefinitive returns false, so an unmanaged instance with no id and no
		// such detached state ends here with null, meaning undetermined.
		if (!pcisDetachedStateDefinitive())
			return null;
		if (pcGetDetachedState() == null)
			return Boolean.FALSE;
		return null;
}private boolean pcisDetachedStateDefinitive () {
 return (true && (true&&false));
}public Object pcGetDetachedState() {
 return this.pcDetachedState;
}
public void pcSetDetachedState(Object o) {
 this.pcDetachedState = o;
}
// pcSerializing is read before defaultWriteObject, and when it was true the detached state is
// cleared after writing.
private void writeObject(java.io.ObjectOutputStream s)throws IOException {
boolean serializing = pcSerializing();
s.defaultWriteObject();
if (serializing) pcSetDetachedState(null);
}
private void readObject(java.io.ObjectInputStream s)throws IOException, ClassNotFoundException {
// The marker is set before the fields are read, so pcIsDetached on a deserialized copy then
// depends on whether the copy has an id.
pcSetDetachedState(PersistenceCapable.DESERIALIZED);
s.defaultReadObject();
}
	// -------------------- END OpenJPA ---------------------
}
