/*
 * Maps a row of the PROJECT table to an entity that is keyed by an identity-generated id and
 * unique by name, and that links to its latest and last finished transaction, its transactions,
 * and the applications and adapters joined through link tables. The public getters and setters
 * never touch fields directly. They call static pcGet/pcSet helpers, which read or assign the
 * field outright while no OpenJPA StateManager is attached and otherwise route the access through
 * that manager. The PersistenceCapable methods address the seven managed fields by index, in
 * alphabetical order of field name, and that order must agree across the metadata arrays, every
 * switch and every helper offset. A static block registers the metadata with PCRegistry when the
 * class loads, and the serialization hooks set or clear the detached state that pcIsDetached later
 * inspects.
 */
package com.ibm.ralsalor.dataaccess.jpa.entity;

import com.google.gson.annotations.Expose;
import com.ibm.ralsalor.admin.common.annotations.RDAttr;
import com.ibm.ralsalor.dataaccess.datastore.DataUtil;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Collection;

import javax.persistence.Basic;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;

import org.apache.openjpa.enhance.FieldConsumer;
import org.apache.openjpa.enhance.FieldSupplier;
import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.RedefinitionHelper;
import org.apache.openjpa.enhance.StateManager;
import org.apache.openjpa.util.InternalException;
import org.apache.openjpa.util.LongId;

@Entity
@Table(name = "PROJECT", uniqueConstraints = @UniqueConstraint(columnNames = { "NAME" }))
@NamedQuery(name = "ProjectEntity.findAllProjectEntities", query = "SELECT p FROM ProjectEntity p")
public class ProjectEntity implements Serializable, Debuggable, PersistenceCapable {
	private static final long						serialVersionUID					= 178925673803L;

	// Stays null until the database assigns it on insert; hashCode, equals and the object-id
	// methods all depend on it.
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "ID", nullable = true)
	private Long									id;

	// The table's unique constraint makes this unique across projects; setName stores an empty
	// string in place of null, so the non-null column is not violated through the setter.
	@Basic(optional = false)
	@Column(name = "NAME", nullable = false, length = 254)
	@Expose
	@RDAttr(descr = "The name of the project, which is the context root of the runtime.", sampleval = "myproject")
	private String									name;

	// Cascades merge, persist and refresh but not remove, so deleting a project leaves the
	// referenced transaction row to its own lifecycle.
	@OneToOne(cascade = {CascadeType.MERGE, CascadeType.PERSIST, CascadeType.REFRESH}, optional = true)
    @JoinColumn(name = "LATEST_TRANS", referencedColumnName = "ID", nullable = true)
	private TransactionEntity						latestTransaction;

	// Starts at -1, and getLatestFinishedTransactionId also reports -1 when the stored value is
	// null, so callers see one sentinel for "none yet".
	@Basic(optional = false)
	@Column(name = "LATEST_FINISHED_TRANS", nullable = true)
	private Long									latestFinishedTransactionId			= new Long(-1L);

	// The transaction side owns this relation through its project field, so only changes made
	// there reach the database; the list is loaded lazily on first access.
	@OneToMany(cascade = CascadeType.ALL, mappedBy="project", fetch=FetchType.LAZY)
	private Collection<TransactionEntity>			transactions;
	
	// This side owns the PROJECT_APPLICATIONS link table, so adding or removing entries here is
	// what changes the join rows.
	@ManyToMany(cascade=CascadeType.ALL)
	@JoinTable(
		name="PROJECT_APPLICATIONS",
		joinColumns=@JoinColumn(name="PROJECT_ID", referencedColumnName="ID"),
		inverseJoinColumns=@JoinColumn(name="APPLICATION_ID", referencedColumnName="ID")
	)
	private Collection<ApplicationEntity>			applications;

	// This side owns the PROJECT_ADAPTERS link table, in the same way as applications.
	@ManyToMany(cascade=CascadeType.ALL)
	@JoinTable(
		name="PROJECT_ADAPTERS",
		joinColumns=@JoinColumn(name="PROJECT_ID", referencedColumnName="ID"),
		inverseJoinColumns=@JoinColumn(name="ADAPTER_ID", referencedColumnName="ID")
	)
	private Collection<AdapterEntity>				adapters;

	// The no-argument constructor is needed by JPA and is also used by both pcNewInstance methods
	// and by the static registration block.
	public ProjectEntity() {
	}

	public ProjectEntity(Long id) {
		this();
		this.id = id;
	}

	// Goes through setName, so a null name is stored as an empty string.
	public ProjectEntity(Long id, String name) {
		this(id);
		setName(name);
	}

	public Long getId() {
		return pcGetid(this);
	}

	public void setId(Long id) {
		pcSetid(this, id);
	}


	public String getName() {
		// Converts null to "" so callers never need a null check, for example on an instance built
		// by pcNewInstance with cleared fields.
		return pcGetname(this) != null ? pcGetname(this) : "";
	}

	public void setName(String name) {
		pcSetname(this, name != null ? name : "");
	}

	
	public TransactionEntity getLatestTransaction() {
		return pcGetlatestTransaction(this);
	}
	
	public void setLatestTransaction(TransactionEntity trans) {
		pcSetlatestTransaction(this, trans);
	}

	public long getLatestFinishedTransactionId() {
		// Example: a null column value reads as -1, and a stored 42 reads as 42.
		return pcGetlatestFinishedTransactionId(this) == null ? -1 : pcGetlatestFinishedTransactionId(this).longValue();
	}
	
	public void setLatestFinishedTransactionId(long id) {
		pcSetlatestFinishedTransactionId(this, new Long(id));		
	}
	
	public Collection<TransactionEntity> getTransactions() {
		return pcGettransactions(this);
	}

	public void setTransactions(Collection<TransactionEntity> trans) {
		pcSettransactions(this, trans);
	}

	public Collection<ApplicationEntity> getApplications() {
		return pcGetapplications(this);
    }

    public void setApplications(Collection<ApplicationEntity> applications) {
		pcSetapplications(this, applications);
    }
    
    // Removes the link from both sides, calling application.removeProject only when something was
    // actually removed. The result tells whether the project has no applications left, not whether
    // the removal happened: with applications {A}, removing A returns true, while removing an
    // absent B returns false and leaves B untouched.
    public boolean removeApplication(ApplicationEntity application) {
    	Collection<ApplicationEntity> apps = getApplications();
    	boolean found = apps.remove(application);
    	if (found) {
        	application.removeProject(this);
    	}
		return apps.isEmpty();
    }

	public Collection<AdapterEntity> getAdapters() {
		return pcGetadapters(this);
    }

	public void setAdapters(Collection<AdapterEntity> adapters) {
		pcSetadapters(this, adapters);
    }
	
	// Same two-sided removal as removeApplication; the result is true only when no adapters remain
	// afterwards.
	public boolean removeAdapter(AdapterEntity adapter) {
		Collection<AdapterEntity> adapters = getAdapters();
		boolean ret = adapters.remove(adapter);
		if (ret) {
			adapter.removeProject(this);
		}
		return adapters.isEmpty();
	}
	
	@Override
	public int hashCode() {
		int hash = 0;
		// Uses only the id, so an unsaved entity hashes to 0 and its hash changes once the
		// database assigns an id; keep it out of hash-based collections until it is persisted.
		hash += (pcGetid(this) != null ? pcGetid(this).hashCode() : 0);
		return hash;
	}

	@Override
	public boolean equals(Object otherObject) {
		// TODO: Warning - this method won't work in the case the id fields are
		// not set
		if (!(otherObject instanceof ProjectEntity)) {
			return false;
		}
		ProjectEntity other = (ProjectEntity) otherObject;
		// Prints a warning and trips the assertion (only when assertions are enabled) before
		// falling through to the id comparison.
		if (pcGetid(this) == null) {
			System.err.println("Illegal call of equals on object that is not yet persisted!"); //$NON-NLS-1$
			assert (false);
		}
		return DataUtil.isEqual(pcGetid(this), pcGetid(other));
	}

	@Override
	public String toString() {
		// Reading fields through the state manager may throw, so each fallback drops one more
		// field: "...ProjectEntity[ id=5 ](myproject)", then "[ id=unknown ](myproject)", then the
		// class name with "[ id=unknown ]" only.
		try {
			return this.getClass().getName() + "[ id=" + pcGetid(this) + " ](" + pcGetname(this) + ")"; //$NON-NLS-1$ //$NON-NLS-2$//$NON-NLS-3$
		} catch (Exception ex) {
			try {
				return this.getClass().getName() + "[ id=unknown ](" + pcGetname(this) + ")"; //$NON-NLS-1$ //$NON-NLS-2$//$NON-NLS-3$
			} catch (Exception ex2) {
				return this.getClass().getName() + "[ id=unknown ]"; //$NON-NLS-1$
			}
		}
	}

	// Produces "id=5, name=myproject" for a saved project and "null" for a null argument; an
	// unsaved entity has a null id, so the toString call throws and the catch puts a placeholder
	// in its place.
	static String toPrimitiveString(ProjectEntity entity) {
		if (entity == null) {
			return "null";
		}
		String id = null;
		try {
			id = entity.getId().toString();
		} catch (Exception e) {
			id = "unkown";
		}

		return new StringBuilder()
				.append("id").append("=").append(id) //$NON-NLS-1$ //$NON-NLS-2$//$NON-NLS-3$
				.append(", name").append("=").append(entity.getName()) //$NON-NLS-1$ //$NON-NLS-2$//$NON-NLS-3$
				.toString();
	}

	@Override
	public String toStringDebug() {
		return toPrimitiveString(this);
	}

	@Override
	public String getEntitySimpleName() {
		return getClass().getSimpleName();
	}

	  public int pcGetEnhancementContractVersion() {
	    return 2;
	  }

	// Looks up a class by name and turns a missing class into NoClassDefFoundError, so the static
	// lookups below fail as a linkage error, not as a checked exception.
	static Class class$(String className)
	  {
		try
		{
			return Class.forName(className); 
		}
		catch(ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
		}
 	 }

	// Nulls every managed field, including latestFinishedTransactionId's -1 default, so that the
	// state manager alone supplies the values of a new managed instance.
	protected void pcClearFields()
	  {
	    this.adapters = null;
	    this.applications = null;
	    this.id = null;
	    this.latestFinishedTransactionId = null;
	    this.latestTransaction = null;
	    this.name = null;
	    this.transactions = null;
	  }
	  
	  // Builds a blank instance, optionally clears it, attaches the given manager and then copies
	  // the id out of the object id; the manager is attached first so the new instance is managed
	  // from the start.
	  public PersistenceCapable pcNewInstance(StateManager stateManager, Object objectId, boolean clearFields)
	  {
	    ProjectEntity entity = new ProjectEntity();
	    if (clearFields) {
	      entity.pcClearFields();
	    }
	    entity.pcStateManager = stateManager;
	    entity.pcCopyKeyFieldsFromObjectId(objectId);
	    return entity;
	  }
	  
	  public PersistenceCapable pcNewInstance(StateManager stateManager, boolean clearFields)
	  {
	    ProjectEntity entity = new ProjectEntity();
	    if (clearFields) {
	      entity.pcClearFields();
	    }
	    entity.pcStateManager = stateManager;
	    return entity;
	  }
	  
  // Must equal the number of entries in pcFieldNames and the number of cases in each field switch.
  protected static int pcGetManagedFieldCount()
  {
    return 7;
	  }

	  public void pcReplaceField(int fieldIndex)
	  {
	    // pcInheritedFieldCount is never assigned, so it stays 0 and absolute and relative indices
	    // coincide; for example, index 5 selects name.
	    int relativeIndex = fieldIndex - pcInheritedFieldCount;
	    if (relativeIndex < 0) {
	      throw new IllegalArgumentException();
	    }
	    switch (relativeIndex) {
	      case 0:
	        // Each case takes the new value from the state manager and casts it to the field's
	        // type, so the index-to-field mapping must match pcFieldNames exactly.
	        adapters = (Collection) pcStateManager.replaceObjectField(this, fieldIndex);
	        return;
	      case 1:
	        applications = (Collection) pcStateManager.replaceObjectField(this, fieldIndex);
	        return;
	      case 2:
	        id = (Long) pcStateManager.replaceObjectField(this, fieldIndex);
	        return;
	      case 3:
	        latestFinishedTransactionId = (Long) pcStateManager.replaceObjectField(this, fieldIndex);
	        return;
	      case 4:
	        latestTransaction = (TransactionEntity) pcStateManager.replaceObjectField(this, fieldIndex);
	        return;
	      case 5:
	        name = (String) pcStateManager.replaceStringField(this, fieldIndex);
	        return;
	      case 6:
	        transactions = (Collection) pcStateManager.replaceObjectField(this, fieldIndex);
	        return;
	      default:
	        throw new IllegalArgumentException();
	    }
	  }

	  // Applies pcReplaceField to each index in array order; an invalid index throws partway
	  // through, after the earlier fields have already been replaced.
	  public void pcReplaceFields(int[] fieldIndices)
	  {
	    for (int i = 0; i < fieldIndices.length; i++) {
	      pcReplaceField(fieldIndices[i]);
	    }
	  }

	  // Hands the current raw field value to the state manager, bypassing the pcGet helpers so the
	  // read triggers no access notification of its own.
	  public void pcProvideField(int fieldIndex)
	  {
	    int relativeIndex = fieldIndex - pcInheritedFieldCount;
	    if (relativeIndex < 0) {
	      throw new IllegalArgumentException();
	    }
	    switch (relativeIndex) {
	      case 0:
	        pcStateManager.providedObjectField(this, fieldIndex, adapters);
	        return;
	      case 1:
	        pcStateManager.providedObjectField(this, fieldIndex, applications);
	        return;
	      case 2:
	        pcStateManager.providedObjectField(this, fieldIndex, id);
	        return;
	      case 3:
	        pcStateManager.providedObjectField(this, fieldIndex, latestFinishedTransactionId);
	        return;
	      case 4:
	        pcStateManager.providedObjectField(this, fieldIndex, latestTransaction);
	        return;
	      case 5:
	        pcStateManager.providedStringField(this, fieldIndex, name);
	        return;
	      case 6:
	        pcStateManager.providedObjectField(this, fieldIndex, transactions);
	        return;
	      default:
	        throw new IllegalArgumentException();
	    }
	  }

	  public void pcProvideFields(int[] fieldIndices)
	  {
	    for (int i = 0; i < fieldIndices.length; i++) {
	      pcProvideField(fieldIndices[i]);
	    }
	  }

	  // Copies the raw field from another instance, so references such as collections are shared,
	  // not duplicated.
	  protected void pcCopyField(ProjectEntity entity, int fieldIndex)
	  {
	    int relativeIndex = fieldIndex - pcInheritedFieldCount;
	    if (relativeIndex < 0) {
	      throw new IllegalArgumentException();
	    }
	    switch (relativeIndex) {
	      case 0:
	        adapters = entity.adapters;
	        return;
	      case 1:
	        applications = entity.applications;
	        return;
	      case 2:
	        id = entity.id;
	        return;
	      case 3:
	        latestFinishedTransactionId = entity.latestFinishedTransactionId;
	        return;
	      case 4:
	        latestTransaction = entity.latestTransaction;
	        return;
	      case 5:
	        name = entity.name;
	        return;
	      case 6:
	        transactions = entity.transactions;
	        return;
	      default:
	        throw new IllegalArgumentException();
	    }
	  }

	  public void pcCopyFields(Object source, int[] fieldIndices)
	  {
	    ProjectEntity entity = (ProjectEntity) source;
	    // Copying is allowed only between instances attached to the same non-null state manager; a
	    // mismatch gives IllegalArgumentException and an unmanaged pair gives
	    // IllegalStateException.
	    if (entity.pcStateManager != pcStateManager) {
	      throw new IllegalArgumentException();
	    }
	    if (pcStateManager == null) {
	      throw new IllegalStateException();
	    }
	    for (int i = 0; i < fieldIndices.length; i++) {
	      pcCopyField(entity, fieldIndices[i]);
	    }
	  }

	  public Object pcGetGenericContext()
	  {
	    if (pcStateManager == null) {
	      return null;
	    }
	    return pcStateManager.getGenericContext();
	  }

	  public Object pcFetchObjectId()
	  {
	    if (pcStateManager == null) {
	      return null;
	    }
	    return pcStateManager.fetchObjectId();
	  }

	  // Each query method below reports the neutral answer (null or false) for an unmanaged
	  // instance and otherwise asks the state manager.
	  public boolean pcIsDeleted()
	  {
	    if (pcStateManager == null) {
	      return false;
	    }
	    return pcStateManager.isDeleted();
	  }

	  public boolean pcIsDirty()
	  {
	    if (this.pcStateManager == null) {
	      return false;
	    }
	    StateManager stateManager = this.pcStateManager;
	    // The dirty check runs on the manager before isDirty is asked, so the answer reflects that
	    // check.
	    RedefinitionHelper.dirtyCheck(stateManager);
	    return stateManager.isDirty();
	  }

	  public boolean pcIsNew()
	  {
	    if (pcStateManager == null) {
	      return false;
	    }
	    return pcStateManager.isNew();
	  }

	  public boolean pcIsPersistent()
	  {
	    if (pcStateManager == null) {
	      return false;
	    }
	    return pcStateManager.isPersistent();
	  }

	  public boolean pcIsTransactional()
	  {
	    if (pcStateManager == null) {
	      return false;
	    }
	    return pcStateManager.isTransactional();
	  }

	  public boolean pcSerializing()
	  {
	    if (pcStateManager == null) {
	      return false;
	    }
	    return pcStateManager.serializing();
	  }

	  public void pcDirty(String fieldName)
	  {
	    if (pcStateManager == null) {
	      return;
	    }
	    pcStateManager.dirty(fieldName);
	  }

	  public StateManager pcGetStateManager()
	  {
	    return pcStateManager;
	  }

	  public Object pcGetVersion()
	  {
	    if (pcStateManager == null) {
	      return null;
	    }
	    return pcStateManager.getVersion();
	  }

	  // An attached manager decides what replaces it through replaceStateManager; only an
	  // unmanaged instance takes the argument directly. Synchronized so two concurrent
	  // replacements cannot interleave.
	  public synchronized void pcReplaceStateManager(StateManager stateManager) throws SecurityException
	  {
	    if (this.pcStateManager != null) {
	      this.pcStateManager = this.pcStateManager.replaceStateManager(stateManager);
	      return;
	    }
	    this.pcStateManager = stateManager;
	  }

	  public void pcCopyKeyFieldsToObjectId(FieldSupplier supplier, Object objectId)
	  {
	    throw new InternalException();
	  }

	  public void pcCopyKeyFieldsToObjectId(Object objectId)
	  {
	    throw new InternalException();
	  }

	  public void pcCopyKeyFieldsFromObjectId(FieldConsumer consumer, Object objectId)
	  {
	    LongId longId = (LongId) objectId;
	    // Stores the id at absolute index 2 + pcInheritedFieldCount, the same slot that case 2
	    // maps to id in the field switches.
	    consumer.storeObjectField(2 + pcInheritedFieldCount, new Long(longId.getId()));
	  }

	  public void pcCopyKeyFieldsFromObjectId(Object objectId)
	  {
	    LongId longId = (LongId) objectId;
	    // Assigns the field directly; pcNewInstance relies on this to set the key before any other
	    // access.
	    this.id = new Long(longId.getId());
	  }

	  public Object pcNewObjectIdInstance(Object key)
	  {
	    return new LongId(projectEntityClass != null ? projectEntityClass : (projectEntityClass = class$("com.ibm.ralsalor.dataaccess.jpa.entity.ProjectEntity")),
	      (String) key);
	  }

	  public Object pcNewObjectIdInstance()
	  {
	    // Reads the id field directly, so the object id carries whatever key is currently held,
	    // including null for an unsaved entity.
	    return new LongId(projectEntityClass != null ? projectEntityClass : (projectEntityClass = class$("com.ibm.ralsalor.dataaccess.jpa.entity.ProjectEntity")),
	      id);
	  }

  // Null while the entity is unmanaged; every pc accessor tests it first and falls back to plain
  // field access or a neutral answer.
  protected transient StateManager pcStateManager;
	  // Class caches filled on first use through class$ and shared by pcFieldTypes, the
	  // registration block and the object-id methods.
	  static Class collectionClass;
  static Class longClass;
  static Class transactionEntityClass;
  static Class stringClass;
  static Class projectEntityClass;
  // Stays 0 because the entity has no persistent superclass (pcPCSuperclass is null), so field
  // offsets start at 0.
  private static int pcInheritedFieldCount;
  // Transient, so its value is not written out; readObject sets it to the DESERIALIZED marker
  // instead.
  private transient Object pcDetachedState;

// Enhancement metadata registered with OpenJPA's PCRegistry.
	  private static String[] pcFieldNames = {
		"adapters", "applications", "id", "latestFinishedTransactionId", "latestTransaction", "name", "transactions"
	  };
	  
	  // One type per entry of pcFieldNames in the same order, so id and
	  // latestFinishedTransactionId both map to Long.
	  private static Class[] pcFieldTypes = { collectionClass != null ? collectionClass : (collectionClass = class$("java.util.Collection")), collectionClass != null ? collectionClass : (collectionClass = class$("java.util.Collection")), longClass != null ? longClass : (longClass = class$("java.lang.Long")), longClass != null ? longClass : (longClass = class$("java.lang.Long")), transactionEntityClass != null ? transactionEntityClass : (transactionEntityClass = class$("com.ibm.ralsalor.dataaccess.jpa.entity.TransactionEntity")), stringClass != null ? stringClass : (stringClass = class$("java.lang.String")), collectionClass != null ? collectionClass : (collectionClass = class$("java.util.Collection")) };
	  
	  // One flag byte per managed field, in the same order as pcFieldNames.
	  private static byte[] pcFieldFlags = { 5, 5, 26, 26, 26, 26, 5 };
	  
	  private static Class pcPCSuperclass;
	  
	  // Static initializers run in textual order, so the three arrays above are filled before this
	  // block registers them; moving the block above them would register nulls.
	  static
	  {
	    PCRegistry.register(projectEntityClass != null ? projectEntityClass : (projectEntityClass = class$("com.ibm.ralsalor.dataaccess.jpa.entity.ProjectEntity")), 
	    pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass, 
	      "ProjectEntity", new ProjectEntity());
	  }
	  
	  private static final Collection pcGetadapters(ProjectEntity entity)
	  {
	    if (entity.pcStateManager == null) {
	      return entity.adapters;
	    }
	    
	    int i = pcInheritedFieldCount + 0;
	    // Notifies the state manager before the read so it can load the field first, for example
	    // the lazily fetched collections; every pcGet helper follows this pattern with its own
	    // offset.
	    entity.pcStateManager.accessingField(i);
	    return entity.adapters;
	  }
	  
  @SuppressWarnings("unchecked")
	private static final void pcSetadapters(ProjectEntity entity, Collection adapters)
	  {
	    if (entity.pcStateManager == null) {
	      entity.adapters = adapters;
	      return;
	    }
	    // With a manager attached, the change goes through settingObjectField with both the old
	    // and the new value instead of a plain assignment; every pcSet helper follows this
	    // pattern.
	    entity.pcStateManager.settingObjectField(entity, pcInheritedFieldCount + 0, entity.adapters, adapters, 0);
	  }
	  
	  private static final Collection pcGetapplications(ProjectEntity entity)
	  {
	    if (entity.pcStateManager == null) {
	      return entity.applications;
	    }
	    
	    int i = pcInheritedFieldCount + 1;
	    entity.pcStateManager.accessingField(i);
	    return entity.applications;
	  }
	  
  @SuppressWarnings("unchecked")
	private static final void pcSetapplications(ProjectEntity entity, Collection applications)
	  {
	    if (entity.pcStateManager == null) {
	      entity.applications = applications;
	      return;
	    }
	    entity.pcStateManager.settingObjectField(entity, pcInheritedFieldCount + 1, entity.applications, applications, 0);
	  }
	  
	  private static final Long pcGetid(ProjectEntity entity)
	  {
	    if (entity.pcStateManager == null) {
	      return entity.id;
	    }
	    
	    int i = pcInheritedFieldCount + 2;
	    entity.pcStateManager.accessingField(i);
	    return entity.id;
	  }
	  
	  private static final void pcSetid(ProjectEntity entity, Long id)
	  {
	    if (entity.pcStateManager == null) {
	      entity.id = id;
	      return;
	    }
	    entity.pcStateManager.settingObjectField(entity, pcInheritedFieldCount + 2, entity.id, id, 0);
	  }
	  
	  private static final Long pcGetlatestFinishedTransactionId(ProjectEntity entity)
	  {
	    if (entity.pcStateManager == null) {
	      return entity.latestFinishedTransactionId;
	    }
	    
	    int i = pcInheritedFieldCount + 3;
	    entity.pcStateManager.accessingField(i);
	    return entity.latestFinishedTransactionId;
	  }
	  
	  private static final void pcSetlatestFinishedTransactionId(ProjectEntity entity, Long latestFinishedTransactionId)
	  {
	    if (entity.pcStateManager == null) {
	      entity.latestFinishedTransactionId = latestFinishedTransactionId;
	      return;
	    }
	    entity.pcStateManager.settingObjectField(entity, pcInheritedFieldCount + 3, entity.latestFinishedTransactionId, latestFinishedTransactionId, 0);
	  }
	  
	  private static final TransactionEntity pcGetlatestTransaction(ProjectEntity entity)
	  {
	    if (entity.pcStateManager == null) {
	      return entity.latestTransaction;
	    }
	    
	    int i = pcInheritedFieldCount + 4;
	    entity.pcStateManager.accessingField(i);
	    return entity.latestTransaction;
	  }
	  
	  private static final void pcSetlatestTransaction(ProjectEntity entity, TransactionEntity latestTransaction)
	  {
	    if (entity.pcStateManager == null) {
	      entity.latestTransaction = latestTransaction;
	      return;
	    }
	    entity.pcStateManager.settingObjectField(entity, pcInheritedFieldCount + 4, entity.latestTransaction, latestTransaction, 0);
	  }
	  
	  private static final String pcGetname(ProjectEntity entity)
	  {
	    if (entity.pcStateManager == null) {
	      return entity.name;
	    }
	    
	    int i = pcInheritedFieldCount + 5;
	    entity.pcStateManager.accessingField(i);
	    return entity.name;
	  }
	  
	  private static final void pcSetname(ProjectEntity entity, String name)
	  {
	    if (entity.pcStateManager == null) {
	      entity.name = name;
	      return;
	    }
	    // The name is the only String field, so it uses the string-specific setting call, matching
	    // replaceStringField and providedStringField in the switches.
	    entity.pcStateManager.settingStringField(entity, pcInheritedFieldCount + 5, entity.name, name, 0);
	  }
	  
	  private static final Collection pcGettransactions(ProjectEntity entity)
	  {
	    if (entity.pcStateManager == null) {
	      return entity.transactions;
	    }
	    
	    int i = pcInheritedFieldCount + 6;
	    entity.pcStateManager.accessingField(i);
	    return entity.transactions;
	  }
	  
  @SuppressWarnings("unchecked")
	private static final void pcSettransactions(ProjectEntity entity, Collection transactions)
	  {
	    if (entity.pcStateManager == null) {
	      entity.transactions = transactions;
	      return;
	    }
	    entity.pcStateManager.settingObjectField(entity, pcInheritedFieldCount + 6, entity.transactions, transactions, 0);
	  }
	  
	  public Boolean pcIsDetached()
	  {
   // An attached manager gives a definite answer; without one, a detached-state object other than
   // the DESERIALIZED marker or a non-null id means detached. For example, a deserialized project
   // with id 5 reports TRUE through the id check.
   if (pcStateManager != null) {
	      if (pcStateManager.isDetached())
	        return Boolean.TRUE;
	      return Boolean.FALSE;
	    }
   if ((pcGetDetachedState() != null) && (pcGetDetachedState() != PersistenceCapable.DESERIALIZED))
	    {
	      return Boolean.TRUE;
	    }
   if (id != null)
	    {
   return Boolean.TRUE;
	    }
   // pcisDetachedStateDefinitive returns false, so an unmanaged entity without an id and without a
   // real detached state reports null (unknown) here.
   if (!pcisDetachedStateDefinitive())
   {
 return null;
   }
   if (pcGetDetachedState() == null)
	    {
   return Boolean.FALSE;
	    }
 return null;
	  }

	private boolean pcisDetachedStateDefinitive() {
		return false;
	}

	public Object pcGetDetachedState() {
		return pcDetachedState;
	}

	public void pcSetDetachedState(Object detachedState) {
		pcDetachedState = detachedState;
		
	}
	
	private void writeObject(ObjectOutputStream out) throws IOException
	 {
	   // Asks whether the manager is serializing before the fields are written, so the detached
	   // state is cleared only after a write that happened under that condition.
	   boolean serializing = pcSerializing();
	   out.defaultWriteObject();
	   if (serializing)
	   {
	     pcSetDetachedState(null);
	   }
	}
	
	private void readObject(ObjectInputStream in)
	 throws IOException, ClassNotFoundException
	   {
	     // Sets the marker before reading fields, so a deserialized copy is told apart from one
	     // that never held detached state.
	     pcSetDetachedState(PersistenceCapable.DESERIALIZED);
	     in.defaultReadObject();
	  }
}
