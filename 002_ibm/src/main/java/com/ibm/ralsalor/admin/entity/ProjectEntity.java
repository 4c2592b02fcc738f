/*
 * Persists a project record, keyed by a generated numeric id and a unique name, both to a
 * relational table through JPA and to a document store whose document id is built from the name.
 * Most public getters and setters first call the base class hooks prepareForGetter or
 * prepareForSetter, then read or write through static pc accessors that report each access to the
 * OpenJPA StateManager when one is attached. Lifecycle hooks inherited from BaseEntity rebind the
 * four relation collections to a DataStoreManager and cascade deletion to transactions and beacon
 * triggers. The lower part implements the OpenJPA PersistenceCapable contract over nine managed
 * fields addressed by index, registered once with PCRegistry when the class loads.
 */
package com.ibm.ralsalor.admin.entity;

import com.google.gson.annotations.Expose;
import com.ibm.ralsalor.admin.common.annotations.CloudantCollection;
import com.ibm.ralsalor.admin.common.annotations.GeneratedEntityMethod;
import com.ibm.ralsalor.admin.common.annotations.IgnoreForCloudant;
import com.ibm.ralsalor.admin.common.annotations.UsedToComputeCloudantDocId;
import com.ibm.ralsalor.admin.common.util.exceptions.SystemException;
import com.ibm.ralsalor.admin.datastore.DataStoreManager;
import com.ibm.ralsalor.admin.common.annotations.RDAttr;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Collection;
import java.util.List;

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
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.persistence.UniqueConstraint;

import org.apache.openjpa.enhance.FieldConsumer;
import org.apache.openjpa.enhance.FieldSupplier;
import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.RedefinitionHelper;
import org.apache.openjpa.enhance.StateManager;
import org.apache.openjpa.util.InternalException;
import org.apache.openjpa.util.LongId;

/**
 * The table-level unique constraint on NAME matches the document id rule in computeDocId: two
 * projects with the same name would map to the same document id, so the database rejects the
 * second insert.
 */
@Entity
@Table(name="PROJECT", uniqueConstraints=  @UniqueConstraint(columnNames={"NAME"}))
@NamedQueries({
    // findByName binds the name as positional parameter 1; with the unique NAME constraint it
    // returns at most one row.
    @NamedQuery(name = "ProjectEntity.findAllProjectEntities", query = "SELECT p FROM ProjectEntity p"),
    @NamedQuery(name = "ProjectEntity.findByName", query = "SELECT p FROM ProjectEntity p WHERE p.name = ?1")
})
public class ProjectEntity extends BaseEntity implements Serializable, Debuggable, PersistenceCapable
{
	private static final long serialVersionUID = 178925673803L;
	// Passed to the BaseEntity constructor as the entity type and used as the prefix of every
	// document id this class computes.
	public static final String MFP_ENTITY_TYPE = "Project";

    // Filled by the database on insert (IDENTITY strategy), so it is null on a new instance until
    // onPersist or afterRead sets it; it is excluded from the document-store copy.
    @Id
    @GeneratedValue(strategy=GenerationType.IDENTITY)
    @Column(name = "ID")
    @IgnoreForCloudant
    private Long id;

    // Marked as an input to the document id, which is why setName refuses changes once a document
    // id exists; setName also trims values to the 254-character column length.
    @Expose
    @Basic(optional = false)
    @Column(name = "NAME", length=254, nullable=false)
    @RDAttr(sampleval="myproject", descr="The name of the project, which is the context root of the runtime.")
    @UsedToComputeCloudantDocId
	private String name;
    
    // Holds a status text; the getter and setter substitute "ok" for null and the setter keeps at
    // most 99 characters.
    @Basic(optional = true)
    @Column(name = "SYNC_STATUS", length=100)
	private String synchronizationStatus;

    @OneToOne(optional=true, cascade={CascadeType.MERGE, CascadeType.PERSIST, CascadeType.REFRESH}) //no cascade remove
    @JoinColumn(name="LATEST_TRANS", referencedColumnName="ID", nullable=true)
    private TransactionEntity latestTransaction; //can be null

    // Starts at -1 on a new instance; the getter also reports -1 when the stored value is null,
    // for example after pcClearFields.
    @Basic(optional=false)
    @Column(name="LATEST_FINISHED_TRANS")
    private Long latestFinishedTransactionId = new Long(-1);

    // Not persisted and not one of the nine managed fields, so pcClearFields and the state manager
    // never touch it; only the constructor, its setter and copyFrom change it.
    @Transient
	private long highestActiveTransactionId;

    // Loaded lazily and owned by the project: every operation cascades, and prepareForDelete hands
    // each element to the delete list.
    @OneToMany(fetch=FetchType.LAZY, cascade=CascadeType.ALL, mappedBy="project")
    @CloudantCollection
    private Collection<TransactionEntity> transactions;

    // Many-to-many link stored in the PROJECT_APPLICATIONS join table; removeApplication keeps
    // both sides in step by also calling removeProject on the application.
    @ManyToMany(cascade=CascadeType.ALL)
    @JoinTable( name="PROJECT_APPLICATIONS",
                joinColumns=@JoinColumn(name="PROJECT_ID", referencedColumnName="ID", nullable=false),
                inverseJoinColumns=@JoinColumn(name="APPLICATION_ID", referencedColumnName="ID", nullable=false ) )
    @CloudantCollection(value="projects")
    private Collection<ApplicationEntity> applications;

    // Many-to-many link stored in the PROJECT_ADAPTERS join table; removeAdapter updates the
    // adapter side as well.
    @ManyToMany(cascade=CascadeType.ALL)
    @JoinTable( name="PROJECT_ADAPTERS",
                joinColumns=@JoinColumn(name="PROJECT_ID", referencedColumnName="ID", nullable=false),
                inverseJoinColumns=@JoinColumn(name="ADAPTER_ID", referencedColumnName="ID", nullable=false ) )
    @CloudantCollection(value="projects")
    private Collection<AdapterEntity> adapters;

    // Owned, lazily loaded collection; like transactions it is emptied and its elements added to
    // the delete list in prepareForDelete.
    @OneToMany(cascade = CascadeType.ALL, mappedBy="project", fetch=FetchType.LAZY)
    @CloudantCollection
    private Collection<BeaconTriggerEntity> beaconTriggers;

    //constructor(s)
    public ProjectEntity()
    {
        // Runs before any field default here is relied on; the static registration block also
        // calls this constructor to build the prototype instance.
        super(MFP_ENTITY_TYPE);
        synchronizationStatus = "ok";
        // Starting value for the transient counter; a later copyFrom overwrites it with the
        // original's value.
        highestActiveTransactionId = 1L;
    }

    // Sets the id field directly rather than through setId, so no state manager is notified.
    public ProjectEntity(Long pId)
    {
        // Chains to the no-argument constructor first so the entity type and defaults are in place
        // before the id is stored.
        this();
        id = pId;
    }

    public ProjectEntity(Long pId, String pName)
    {
        // Goes through setName, so the name is trimmed to 254 characters and null becomes an empty
        // string.
        this(pId);
        setName(pName);
    }

    //CloudantInstance methods
    public static String computeDocId(String pName)
    {
        // Builds the document id as the entity type, a fixed separator character, then the name;
        // for name "myproject" the result starts with "Project" and ends with "myproject".
        return MFP_ENTITY_TYPE+"\u2016"+pName;
    }

    // Ignores both arguments: the document id depends only on the current name, through the static
    // overload.
    @Override
    public String computeDocId(Long pId, String pRevision)
    {
    	// getName returns an empty string rather than null, so a project without a name still
    	// yields a non-null id.
    	return computeDocId(getName());
    }

    //entity methods
    public boolean removeApplication(ApplicationEntity application)
    {
        //returns true if the collection is now empty, false otherwise
        Collection<ApplicationEntity> apps = getApplications();
        // The inverse side is updated only when the application was actually in this project's
        // collection, so an unrelated application is left untouched.
        boolean found = apps.remove(application);
        if (found)
            application.removeProject(this);
        // Reports emptiness whether or not anything was removed; calling with an absent
        // application on a one-item collection returns false.
        return apps.isEmpty();
    }

    // Mirrors removeApplication for adapters: remove here, update the adapter's side only if
    // found, then report whether the collection is empty.
    public boolean removeAdapter(AdapterEntity adapter)
    {
    	//returns true if the collection is now empty, false otherwise
        Collection<AdapterEntity> adapters = getAdapters();
        boolean found = adapters.remove(adapter);
        if(found) {
        	adapter.removeProject(this);
        }
        return adapters.isEmpty();
    }


	//getters setters
    @Override
    public Long getId()
    {
        // Reads through pcGetid so an attached state manager sees the access; unlike most
        // accessors here it skips prepareForGetter.
        return pcGetid(this);
    }

    @Override
    public void setId(Long pId)
    {
        // Writes through pcSetid so an attached state manager records the change; no
        // prepareForSetter call is made.
        pcSetid(this, pId);
    }

    @GeneratedEntityMethod
	public String getName() {
		prepareForGetter();
		// A stored null is reported as an empty string; pcGetname is called twice when the value
		// is non-null.
		return pcGetname(this)!=null?pcGetname(this):"";
	}
	@GeneratedEntityMethod
	public void setName(String pName) {
		prepareForSetter();
		// Checked after prepareForSetter, so the hook runs even when the call then throws.
		if (getDocId()!=null)
			throw new IllegalStateException("Impossible to call setName on a ProjectEntity after the document id is already assigned.");//because it is used to compute the docId
    	// Example: a 300-character name is stored as its first 254 characters, matching the column
    	// length.
    	if(pName!=null && pName.length()>254) {
    		pName = pName.substring(0,254);
    	}
		// Null is normalised to an empty string, so the NOT NULL column constraint is never
		// violated by this setter.
		pcSetname(this, pName!=null?pName:"");
	}

	@GeneratedEntityMethod
	public long getHighestActiveTransactionId() {
		prepareForGetter();
		// Returns the plain field without going through the state manager, since this field is not
		// managed.
		return highestActiveTransactionId;
	}
	@GeneratedEntityMethod
	public void setHighestActiveTransactionId(long pHighestActiveTransactionId) {
		prepareForSetter();
		highestActiveTransactionId = pHighestActiveTransactionId;
	}

	@GeneratedEntityMethod
	public Collection<TransactionEntity> getTransactions() {
		// No prepareForGetter call here; the base class getCollection decides what is returned for
		// the stored collection.
		return getCollection(pcGettransactions(this));
	}
	@GeneratedEntityMethod
	public void setTransactions(Collection<TransactionEntity> pTransactions) {
		prepareForSetter();
		// The current collection is passed to setCollection together with the new one, and its
		// result is what gets stored through the state manager.
		pcSettransactions(this, setCollection(pcGettransactions(this), pTransactions));
	}
	
	@GeneratedEntityMethod
	public Collection<ApplicationEntity> getApplications() {
		// Same pattern as getTransactions, applied to the applications field at managed index 1.
		return getCollection(pcGetapplications(this));
	}
	@GeneratedEntityMethod
	public void setApplications(Collection<ApplicationEntity> pApplications) {
		prepareForSetter();
		// Same replace-through-setCollection pattern as setTransactions.
		pcSetapplications(this, setCollection(pcGetapplications(this), pApplications));
	}

	@GeneratedEntityMethod
	public Collection<AdapterEntity> getAdapters() {
		// Same pattern as getTransactions, applied to the adapters field at managed index 0.
		return getCollection(pcGetadapters(this));
	}
	@GeneratedEntityMethod
	public void setAdapters(Collection<AdapterEntity> pAdapters) {
		prepareForSetter();
		// Same replace-through-setCollection pattern as setTransactions.
		pcSetadapters(this, setCollection(pcGetadapters(this), pAdapters));
	}

    @GeneratedEntityMethod
	public Collection<BeaconTriggerEntity> getBeaconTriggers() {
		// Same pattern as getTransactions, applied to the beaconTriggers field at managed index 2.
		return getCollection(pcGetbeaconTriggers(this));
	}
    @GeneratedEntityMethod
	public void setBeaconTriggers(Collection<BeaconTriggerEntity> pBeaconTriggers) {
    	prepareForSetter();
    	// Same replace-through-setCollection pattern as setTransactions.
    	pcSetbeaconTriggers(this, setCollection(pcGetbeaconTriggers(this), pBeaconTriggers));
	}


	//special properties getters setters
	public String getSynchronizationStatus()
	{
		prepareForGetter();
		// A stored null reads back as "ok", the same default the constructor assigns.
		return pcGetsynchronizationStatus(this)!=null?pcGetsynchronizationStatus(this):"ok";
	}

	public void setSynchronizationStatus(String pSynchronizationStatus)
	{
		prepareForSetter();
		// Keeps at most 99 characters: a 150-character status is stored as its first 99.
		if(pSynchronizationStatus!=null && pSynchronizationStatus.length()>99) {
			pSynchronizationStatus = pSynchronizationStatus.substring(0,99);
		}
		// Null is replaced by "ok" rather than stored, so the column only holds null if written by
		// other means.
		pcSetsynchronizationStatus(this, pSynchronizationStatus!=null?pSynchronizationStatus:"ok");
	}

    public TransactionEntity getLatestTransaction()
    {
    	prepareForGetter();
		return pcGetlatestTransaction(this); // can be null
    }

    public void setLatestTransaction(TransactionEntity transaction)
    {
		prepareForSetter();// can be null
		pcSetlatestTransaction(this, transaction);
    }

    public long getLatestFinishedTransactionId()
    {
    	prepareForGetter();
		// Converts the boxed value and maps null to -1, so callers always get a primitive.
		return pcGetlatestFinishedTransactionId(this)==null?-1:pcGetlatestFinishedTransactionId(this).longValue();
    }

    public void setLatestFinishedTransactionId(long id)
    {
    	prepareForSetter();
    	// Stored boxed because the column field is a Long; any long, including -1, is accepted.
    	pcSetlatestFinishedTransactionId(this, new Long(id));
    }

    //prepare the entity for deletion by detaching its owned relationships
    @Override
    public List<BaseEntity> prepareForDelete(DataStoreManager pDSM)
    {
    	// Starts from whatever the base class already collected, then appends the dependants of
    	// this project.
    	List<BaseEntity> result = super.prepareForDelete(pDSM);
    	// The latest transaction is only told about the deletion, not added to the result list,
    	// because that relation has no cascade remove.
    	if (getLatestTransaction()!=null)
    		getLatestTransaction().onDelete(this);

		// The collection is captured before the field is nulled, so its elements can still be
		// walked after the project lets go of them.
		Collection<TransactionEntity> mytransactions = getTransactions();
		// Clearing the field through pcSettransactions lets an attached state manager see the
		// change.
		pcSettransactions(this, null);
    	if (mytransactions!=null) {
    		for (BaseEntity e : mytransactions) {
    			// Each transaction is added before its own dependants, so the list order is parent
    			// then children; for two transactions with one dependant each the appended order
    			// is T1, its dependant, T2, its dependant.
    			result.add(e);
    			result.addAll(e.prepareForDelete(pDSM));
    		}
    	}

    	// Applications and adapters are not added to the list; only the owned one-to-many
    	// collections are cascaded here.
    	Collection<BeaconTriggerEntity> mybeaconTriggers = getBeaconTriggers();
    	pcSetbeaconTriggers(this, null);
    	if (mybeaconTriggers!=null) {
    		for (BaseEntity e : mybeaconTriggers) {
    			result.add(e);
    			result.addAll(e.prepareForDelete(pDSM));
    		}
    	}

		// Returns the mutable list from the base class, now extended with transactions, beacon
		// triggers and their dependants.
		return result;
    }

    //almost generated entity methods
    @Override
    @GeneratedEntityMethod
    public void copyFrom(DataStoreManager pDSM, BaseEntity pOriginal, boolean pOnRefresh)
    {
    	// Throws ClassCastException if pOriginal is not a ProjectEntity.
    	ProjectEntity original = (ProjectEntity)pOriginal;
    	pcSetname(this, pcGetname(original));
    	pcSetsynchronizationStatus(this, pcGetsynchronizationStatus(original));
    	// On refresh the original's reference is copied as is; otherwise it is passed through
    	// getInitializedEntity with the given DataStoreManager.
    	pcSetlatestTransaction(this, pOnRefresh?pcGetlatestTransaction(original):getInitializedEntity(pDSM, pcGetlatestTransaction(original), TransactionEntity.class, true));
    	pcSetlatestFinishedTransactionId(this, pcGetlatestFinishedTransactionId(original));
    	// The transient counter is read directly from the field because it has no pc accessor.
    	highestActiveTransactionId = original.highestActiveTransactionId;
    	// On refresh the original's collection is not reused: ensureCollectionPurpose builds a
    	// fresh one from null; otherwise the original's collection is rebound with
    	// ensureDataStoreManager.
    	pcSettransactions(this, pOnRefresh?ensureCollectionPurpose(pDSM, null, "transactions", TransactionEntity.class):ensureDataStoreManager(pDSM, pcGettransactions(original)));
    	pcSetapplications(this, pOnRefresh?ensureCollectionPurpose(pDSM, null, "applications", ApplicationEntity.class):ensureDataStoreManager(pDSM, pcGetapplications(original)));
    	pcSetadapters(this, pOnRefresh?ensureCollectionPurpose(pDSM, null, "adapters", AdapterEntity.class):ensureDataStoreManager(pDSM, pcGetadapters(original)));
    	pcSetbeaconTriggers(this, pOnRefresh?ensureCollectionPurpose(pDSM, null, "beaconTriggers", BeaconTriggerEntity.class):ensureDataStoreManager(pDSM, pcGetbeaconTriggers(original)));
    	// The base class copy runs last, after all fields of this class are in place.
    	super.copyFrom(pDSM, pOriginal, pOnRefresh);
    }

	@Override
	@GeneratedEntityMethod
    public void afterRead(DataStoreManager pDSM, Long pGeneratedId)
    {
    	// The id is set before the relations are rebound, so the helpers below see the final id.
    	this.setId(pGeneratedId);
    	// The final argument here is false, while copyFrom passes true for the same relation.
    	pcSetlatestTransaction(this, getInitializedEntity(pDSM, pcGetlatestTransaction(this), TransactionEntity.class, false));
    	// Each collection is passed with its field name so ensureCollectionPurpose can tie it to
    	// the right relation of this project.
    	pcSettransactions(this, ensureCollectionPurpose(pDSM, pcGettransactions(this), "transactions", TransactionEntity.class));
    	pcSetapplications(this, ensureCollectionPurpose(pDSM, pcGetapplications(this), "applications", ApplicationEntity.class));
    	pcSetadapters(this, ensureCollectionPurpose(pDSM, pcGetadapters(this), "adapters", AdapterEntity.class));
    	pcSetbeaconTriggers(this, ensureCollectionPurpose(pDSM, pcGetbeaconTriggers(this), "beaconTriggers", BeaconTriggerEntity.class));
	    // The base class step runs after this class has rebuilt its relations.
	    super.afterRead(pDSM, pGeneratedId);
    }

	@Override
	@GeneratedEntityMethod
    public void onPersist(DataStoreManager pDSM, Long pGeneratedId, String pDocId)
    {
    	// Unlike afterRead, the base class runs first here, before the id and collections are
    	// updated.
    	super.onPersist(pDSM, pGeneratedId, pDocId);
    	setId(pGeneratedId);
		// Each stored collection is replaced by the result of convertToLazyLoading for the
		// matching element class.
		pcSettransactions(this, convertToLazyLoading(pcGettransactions(this), pDSM, TransactionEntity.class));
    	pcSetapplications(this, convertToLazyLoading(pcGetapplications(this), pDSM, ApplicationEntity.class));
    	pcSetadapters(this, convertToLazyLoading(pcGetadapters(this), pDSM, AdapterEntity.class));
		pcSetbeaconTriggers(this, convertToLazyLoading(pcGetbeaconTriggers(this), pDSM, BeaconTriggerEntity.class));
    }

	@Override
	@GeneratedEntityMethod
    public void onRollback(DataStoreManager pDSM)
    {
    	// Uses |= rather than || so every collection is checked even after one change has been
    	// found.
    	boolean changed = isModifiedSinceLoading();
    	changed |= checkForModification(pcGettransactions(this));
    	changed |= checkForModification(pcGetapplications(this));
    	changed |= checkForModification(pcGetadapters(this));
    	changed |= checkForModification(pcGetbeaconTriggers(this));
    	// When nothing changed since loading, no rollback work is done at all, not even the base
    	// class step.
    	if (changed) {
	    	super.onRollback(pDSM);
	    	// Calls the collection overload of onRollback inherited from the base class, not this
	    	// method.
	    	onRollback(pcGettransactions(this), pDSM);
	    	onRollback(pcGetapplications(this), pDSM);
	    	onRollback(pcGetadapters(this), pDSM);
	    	onRollback(pcGetbeaconTriggers(this), pDSM);
    	}
    }

    @Override
    @GeneratedEntityMethod
    public boolean prepareForWrite(DataStoreManager pDSM)  throws SystemException
    {
    	// Combines the base class result with a check of every relation collection; |= keeps all
    	// checks running.
    	boolean changed = super.prepareForWrite(pDSM);
    	changed |= checkForModification(pcGettransactions(this));
    	changed |= checkForModification(pcGetapplications(this));
    	changed |= checkForModification(pcGetadapters(this));
    	changed |= checkForModification(pcGetbeaconTriggers(this));
    	// True if the base class or any of the four collections reported a change.
    	return changed;
    }

	@Override
	@GeneratedEntityMethod
	public void onDelete(BaseEntity pEntity)
    {
    	// The type checks are independent, so an entity matching several of these types would be
    	// removed from each matching collection.
    	if (pEntity instanceof TransactionEntity)
    		removeFromCollection(getTransactions(), (TransactionEntity)pEntity);
    	if (pEntity instanceof ApplicationEntity)
    		removeFromCollection(getApplications(), (ApplicationEntity) pEntity);
    	if (pEntity instanceof AdapterEntity)
    		removeFromCollection(getAdapters(), (AdapterEntity) pEntity);
    	if (pEntity instanceof BeaconTriggerEntity)
    		removeFromCollection(getBeaconTriggers(), (BeaconTriggerEntity) pEntity);
    }

    //Object methods
    @Override
    public String toString()
    {
    	//does not call the public getters
    	if (getDocId()!=null && getDocId().startsWith("UNINITIALIZED ")) {
    		// A document id with the UNINITIALIZED prefix yields a placeholder and no field is
    		// read.
    		return "<Uninitialized "+this.getClass().getSimpleName()+">";
    	}
    	try {
	        // Reading the id may throw when a state manager is attached; the nested handlers fall
	        // back step by step.
	        return (this.getClass().getName() + "[ id=" + pcGetid(this) + " ](" + pcGetname(this) + ")");
    	}
    	catch (Exception ex1) {
    		try {
        		// Second attempt leaves out the id and tries only the name.
        		return (this.getClass().getName() + "[ id=unknown ](" + pcGetname(this) + ")");
        	}
        	catch (Exception ex2) {
        		// Last fallback prints only the class name, so toString itself does not throw from
        		// field access.
        		return (this.getClass().getName() + "[ id=unknown ]");
        	}
    	}
    }

    @GeneratedEntityMethod
	@Override
	public boolean equals(Object pObject)
	{
    	// instanceof is false for null, so equals(null) returns false without reaching the base
    	// class.
    	if (!(pObject instanceof ProjectEntity)) {
    		return false;
    	}
        // All further comparison rules come from BaseEntity.equals.
        return super.equals(pObject);
	}

	@Override
	@GeneratedEntityMethod
	    public String getEntitySimpleName() {
     // Returns the runtime class's simple name, so a subclass reports its own name.
     return this.getClass().getSimpleName();
    }


    //Debug methods
    static String toPrimitiveString(ProjectEntity pProject)
    {
    	// Example output for a loaded project: id=5, name=myproject.
    	if (pProject==null)
    		return "null";
    	// During rollback no getter is called and only a short placeholder is returned.
    	if (pProject.isBeingRollbacked()) { //do not execute any getter when being rollbacked
    		return "...";
    	}
    	String idStr = null;
    	try {
    		// getId may throw or return null; either case lands in the handler below.
    		idStr = pProject.getId().toString();
    	}
    	catch (Exception ex) {
    		idStr = "unkown";
    	}
    	StringBuilder sb = new StringBuilder();
		sb.append("id=");
		sb.append(idStr);
		sb.append(", name=");
		// getName never returns null, so an unnamed project prints as "name=" with nothing after
		// it.
		sb.append(pProject.getName());
    	return sb.toString();
    }

	@Override
	public String toStringDebug()
	{
		// Delegates to the static helper so the null and rollback handling applies to this
		// instance too.
		return toPrimitiveString(this);
	}
	
    
// <generated-openjpa>
    public int pcGetEnhancementContractVersion() {
        // Tells OpenJPA which version of the PersistenceCapable contract this class implements.
        return 2;
    }

    // Loads a class by name and turns ClassNotFoundException into NoClassDefFoundError, an
    // unchecked error usable inside static initialisers.
    static Class classForName(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    // Nulls all nine managed fields; the transient highestActiveTransactionId keeps the value set
    // by the constructor.
    protected void pcClearFields() {
        adapters = null;
        applications = null;
        beaconTriggers = null;
        id = null;
        latestFinishedTransactionId = null;
        latestTransaction = null;
        name = null;
        synchronizationStatus = null;
        transactions = null;
    }

    // Builds a fresh instance via the no-argument constructor, optionally wipes its defaults,
    // attaches the state manager and copies the key from oid, which must be a LongId.
    public PersistenceCapable pcNewInstance(StateManager sm, Object oid, boolean clear) {
        ProjectEntity result = new ProjectEntity();
        if (clear) {
            result.pcClearFields();
        }
        result.pcStateManager = sm;
        // Casts oid to LongId, so any other object id type fails with ClassCastException.
        result.pcCopyKeyFieldsFromObjectId(oid);
        return result;
    }

    // Same as the overload above but leaves the id unset.
    public PersistenceCapable pcNewInstance(StateManager sm, boolean clear) {
        ProjectEntity result = new ProjectEntity();
        if (clear) {
            result.pcClearFields();
        }
        result.pcStateManager = sm;
        return result;
    }

    // Must equal the number of cases in the field switches and the length of the field name, type
    // and flag arrays: nine.
    protected static int pcGetManagedFieldCount() {
        return 9;
    }

    // Absolute index minus the inherited count gives the local index; for example index 6 replaces
    // name with the value the state manager supplies.
    public void pcReplaceField(int index) {
        index -= pcInheritedFieldCount;
        // Negative local indices and values above 8 both throw IllegalArgumentException.
        if (index < 0) {
            throw new IllegalArgumentException();
        }
        switch (index) {
        case 0:
            adapters = (Collection) pcStateManager.replaceObjectField(this, pcInheritedFieldCount + 0);
            break;
        case 1:
            applications = (Collection) pcStateManager.replaceObjectField(this, pcInheritedFieldCount + 1);
            break;
        case 2:
            beaconTriggers = (Collection) pcStateManager.replaceObjectField(this, pcInheritedFieldCount + 2);
            break;
        case 3:
            id = (Long) pcStateManager.replaceObjectField(this, pcInheritedFieldCount + 3);
            break;
        case 4:
            latestFinishedTransactionId = (Long) pcStateManager.replaceObjectField(this, pcInheritedFieldCount + 4);
            break;
        case 5:
            latestTransaction = (TransactionEntity) pcStateManager.replaceObjectField(this, pcInheritedFieldCount + 5);
            break;
        case 6:
            name = pcStateManager.replaceStringField(this, pcInheritedFieldCount + 6);
            break;
        case 7:
            synchronizationStatus = pcStateManager.replaceStringField(this, pcInheritedFieldCount + 7);
            break;
        case 8:
            transactions = (Collection) pcStateManager.replaceObjectField(this, pcInheritedFieldCount + 8);
            break;
        default:
            throw new IllegalArgumentException();
        }
    }

    // Processes indices in array order; an invalid index throws partway through, leaving earlier
    // fields already replaced.
    public void pcReplaceFields(int[] fieldIndices) {
        for (int i = 0; i < fieldIndices.length; i++) {
            pcReplaceField(fieldIndices[i]);
        }
    }

    // The reverse of pcReplaceField: hands the current value of one field to the state manager,
    // using the same index layout.
    public void pcProvideField(int index) {
        index -= pcInheritedFieldCount;
        if (index < 0) {
            throw new IllegalArgumentException();
        }
        switch (index) {
        case 0:
            pcStateManager.providedObjectField(this, pcInheritedFieldCount + 0, adapters);
            break;
        case 1:
            pcStateManager.providedObjectField(this, pcInheritedFieldCount + 1, applications);
            break;
        case 2:
            pcStateManager.providedObjectField(this, pcInheritedFieldCount + 2, beaconTriggers);
            break;
        case 3:
            pcStateManager.providedObjectField(this, pcInheritedFieldCount + 3, id);
            break;
        case 4:
            pcStateManager.providedObjectField(this, pcInheritedFieldCount + 4, latestFinishedTransactionId);
            break;
        case 5:
            pcStateManager.providedObjectField(this, pcInheritedFieldCount + 5, latestTransaction);
            break;
        case 6:
            pcStateManager.providedStringField(this, pcInheritedFieldCount + 6, name);
            break;
        case 7:
            pcStateManager.providedStringField(this, pcInheritedFieldCount + 7, synchronizationStatus);
            break;
        case 8:
            pcStateManager.providedObjectField(this, pcInheritedFieldCount + 8, transactions);
            break;
        default:
            throw new IllegalArgumentException();
        }
    }

    // Walks the indices in order, stopping at the first invalid one.
    public void pcProvideFields(int[] fieldIndices) {
        for (int i = 0; i < fieldIndices.length; i++) {
            pcProvideField(fieldIndices[i]);
        }
    }

    // Copies a raw field value from another instance without notifying any state manager.
    protected void pcCopyField(ProjectEntity obj, int index) {
        index -= pcInheritedFieldCount;
        if (index < 0) {
            throw new IllegalArgumentException();
        }
        switch (index) {
        case 0:
            adapters = obj.adapters;
            break;
        case 1:
            applications = obj.applications;
            break;
        case 2:
            beaconTriggers = obj.beaconTriggers;
            break;
        case 3:
            id = obj.id;
            break;
        case 4:
            latestFinishedTransactionId = obj.latestFinishedTransactionId;
            break;
        case 5:
            latestTransaction = obj.latestTransaction;
            break;
        case 6:
            name = obj.name;
            break;
        case 7:
            synchronizationStatus = obj.synchronizationStatus;
            break;
        case 8:
            transactions = obj.transactions;
            break;
        default:
            throw new IllegalArgumentException();
        }
    }

    // Both instances must share the same non-null state manager, otherwise it throws before
    // copying anything.
    public void pcCopyFields(Object obj, int[] fieldIndices) {
        ProjectEntity other = (ProjectEntity) obj;
        if (other.pcStateManager != pcStateManager) {
            throw new IllegalArgumentException();
        }
        if (pcStateManager == null) {
            throw new IllegalStateException();
        }
        for (int i = 0; i < fieldIndices.length; i++) {
            pcCopyField(other, fieldIndices[i]);
        }
    }

    // Each of the following state queries returns a neutral value (null or false) when no state
    // manager is attached.
    public Object pcGetGenericContext() {
        if (pcStateManager == null) {
            return null;
        }
        return pcStateManager.getGenericContext();
    }

    public Object pcFetchObjectId() {
        if (pcStateManager == null) {
            return null;
        }
        return pcStateManager.fetchObjectId();
    }

    public boolean pcIsDeleted() {
        if (pcStateManager == null) {
            return false;
        }
        return pcStateManager.isDeleted();
    }

    // RedefinitionHelper.dirtyCheck runs before the dirty flag is read.
    public boolean pcIsDirty() {
        if (pcStateManager == null) {
            return false;
        }
        StateManager sm = pcStateManager;
        RedefinitionHelper.dirtyCheck(sm);
        return sm.isDirty();
    }

    public boolean pcIsNew() {
        if (pcStateManager == null) {
            return false;
        }
        return pcStateManager.isNew();
    }

    public boolean pcIsPersistent() {
        if (pcStateManager == null) {
            return false;
        }
        return pcStateManager.isPersistent();
    }

    public boolean pcIsTransactional() {
        if (pcStateManager == null) {
            return false;
        }
        return pcStateManager.isTransactional();
    }

    public boolean pcSerializing() {
        if (pcStateManager == null) {
            return false;
        }
        return pcStateManager.serializing();
    }

    public void pcDirty(String fieldName) {
        if (pcStateManager == null) {
            return;
        }
        pcStateManager.dirty(fieldName);
    }

    public StateManager pcGetStateManager() {
        return pcStateManager;
    }

    public Object pcGetVersion() {
        if (pcStateManager == null) {
            return null;
        }
        return pcStateManager.getVersion();
    }

    // When a manager is already attached, the current one decides which manager is installed;
    // synchronized so concurrent replacements do not interleave.
    public synchronized void pcReplaceStateManager(StateManager sm) throws SecurityException {
        if (pcStateManager != null) {
            pcStateManager = pcStateManager.replaceStateManager(sm);
        } else {
            pcStateManager = sm;
        }
    }

    // Copying key fields into an object id is not supported; both overloads throw
    // InternalException.
    public void pcCopyKeyFieldsToObjectId(FieldSupplier fs, Object o) {
        throw new InternalException();
    }

    public void pcCopyKeyFieldsToObjectId(Object o) {
        throw new InternalException();
    }

    // Stores the id at absolute index 3 plus the inherited count, matching the position of id in
    // the field name array.
    public void pcCopyKeyFieldsFromObjectId(FieldConsumer fc, Object o) {
        LongId o2 = (LongId) o;
        fc.storeObjectField(3 + pcInheritedFieldCount, new Long(o2.getId()));
    }

    // Sets the field directly, without telling a state manager.
    public void pcCopyKeyFieldsFromObjectId(Object o) {
        LongId o2 = (LongId) o;
        id = new Long(o2.getId());
    }

    // Builds a LongId for this class from a string form of the key; the class object is looked up
    // once and cached.
    public Object pcNewObjectIdInstance(Object o) {
        return new LongId(projectEntityClass != null ? projectEntityClass : (projectEntityClass = classForName("com.ibm.ralsalor.admin.entity.ProjectEntity")), (String) o);
    }

    // Builds a LongId from the current id field.
    public Object pcNewObjectIdInstance() {
        return new LongId(projectEntityClass != null ? projectEntityClass : (projectEntityClass = classForName("com.ibm.ralsalor.admin.entity.ProjectEntity")), id);
    }

    // Accessor pattern used for every managed field: without a state manager the field is read
    // directly; with one, accessingField is called first so the manager can load the value if
    // needed.
    private static final Collection pcGetadapters(ProjectEntity o) {
        if (o.pcStateManager == null) {
            return (Collection) o.adapters;
        }
        int field = pcInheritedFieldCount + 0;
        o.pcStateManager.accessingField(field);
        return o.adapters;
    }

    // Setter pattern for every managed field: without a state manager the field is written
    // directly; with one, the old and new values go to settingObjectField and the field is written
    // by the manager, not by this method.
    private static final void pcSetadapters(ProjectEntity o, Collection val) {
        if (o.pcStateManager == null) {
            o.adapters = val;
        } else {
            o.pcStateManager.settingObjectField(o, pcInheritedFieldCount + 0, o.adapters, val, 0);
        }
    }

    // Read accessor for applications, managed index 1.
    private static final Collection pcGetapplications(ProjectEntity o) {
        if (o.pcStateManager == null) {
            return (Collection) o.applications;
        }
        int field = pcInheritedFieldCount + 1;
        o.pcStateManager.accessingField(field);
        return o.applications;
    }

    // Write accessor for applications, managed index 1.
    private static final void pcSetapplications(ProjectEntity o, Collection val) {
        if (o.pcStateManager == null) {
            o.applications = val;
        } else {
            o.pcStateManager.settingObjectField(o, pcInheritedFieldCount + 1, o.applications, val, 0);
        }
    }

    // Read accessor for beaconTriggers, managed index 2.
    private static final Collection pcGetbeaconTriggers(ProjectEntity o) {
        if (o.pcStateManager == null) {
            return (Collection) o.beaconTriggers;
        }
        int field = pcInheritedFieldCount + 2;
        o.pcStateManager.accessingField(field);
        return o.beaconTriggers;
    }

    // Write accessor for beaconTriggers, managed index 2.
    private static final void pcSetbeaconTriggers(ProjectEntity o, Collection val) {
        if (o.pcStateManager == null) {
            o.beaconTriggers = val;
        } else {
            o.pcStateManager.settingObjectField(o, pcInheritedFieldCount + 2, o.beaconTriggers, val, 0);
        }
    }

    // Read accessor for id, managed index 3.
    private static final Long pcGetid(ProjectEntity o) {
        if (o.pcStateManager == null) {
            return o.id;
        }
        int field = pcInheritedFieldCount + 3;
        o.pcStateManager.accessingField(field);
        return o.id;
    }

    // Write accessor for id, managed index 3.
    private static final void pcSetid(ProjectEntity o, Long val) {
        if (o.pcStateManager == null) {
            o.id = val;
        } else {
            o.pcStateManager.settingObjectField(o, pcInheritedFieldCount + 3, o.id, val, 0);
        }
    }

    // Read accessor for latestFinishedTransactionId, managed index 4.
    private static final Long pcGetlatestFinishedTransactionId(ProjectEntity o) {
        if (o.pcStateManager == null) {
            return o.latestFinishedTransactionId;
        }
        int field = pcInheritedFieldCount + 4;
        o.pcStateManager.accessingField(field);
        return o.latestFinishedTransactionId;
    }

    // Write accessor for latestFinishedTransactionId, managed index 4.
    private static final void pcSetlatestFinishedTransactionId(ProjectEntity o, Long val) {
        if (o.pcStateManager == null) {
            o.latestFinishedTransactionId = val;
        } else {
            o.pcStateManager.settingObjectField(o, pcInheritedFieldCount + 4, o.latestFinishedTransactionId, val, 0);
        }
    }

    // Read accessor for latestTransaction, managed index 5.
    private static final TransactionEntity pcGetlatestTransaction(ProjectEntity o) {
        if (o.pcStateManager == null) {
            return o.latestTransaction;
        }
        int field = pcInheritedFieldCount + 5;
        o.pcStateManager.accessingField(field);
        return o.latestTransaction;
    }

    // Write accessor for latestTransaction, managed index 5.
    private static final void pcSetlatestTransaction(ProjectEntity o, TransactionEntity val) {
        if (o.pcStateManager == null) {
            o.latestTransaction = val;
        } else {
            o.pcStateManager.settingObjectField(o, pcInheritedFieldCount + 5, o.latestTransaction, val, 0);
        }
    }

    // Read accessor for name, managed index 6.
    private static final String pcGetname(ProjectEntity o) {
        if (o.pcStateManager == null) {
            return o.name;
        }
        int field = pcInheritedFieldCount + 6;
        o.pcStateManager.accessingField(field);
        return o.name;
    }

    // String fields use settingStringField instead of settingObjectField.
    private static final void pcSetname(ProjectEntity o, String val) {
        if (o.pcStateManager == null) {
            o.name = val;
        } else {
            o.pcStateManager.settingStringField(o, pcInheritedFieldCount + 6, o.name, val, 0);
        }
    }

    // Read accessor for synchronizationStatus, managed index 7.
    private static final String pcGetsynchronizationStatus(ProjectEntity o) {
        if (o.pcStateManager == null) {
            return o.synchronizationStatus;
        }
        int field = pcInheritedFieldCount + 7;
        o.pcStateManager.accessingField(field);
        return o.synchronizationStatus;
    }

    // Write accessor for synchronizationStatus, managed index 7.
    private static final void pcSetsynchronizationStatus(ProjectEntity o, String val) {
        if (o.pcStateManager == null) {
            o.synchronizationStatus = val;
        } else {
            o.pcStateManager.settingStringField(o, pcInheritedFieldCount + 7, o.synchronizationStatus, val, 0);
        }
    }

    // Read accessor for transactions, managed index 8.
    private static final Collection pcGettransactions(ProjectEntity o) {
        if (o.pcStateManager == null) {
            return (Collection) o.transactions;
        }
        int field = pcInheritedFieldCount + 8;
        o.pcStateManager.accessingField(field);
        return o.transactions;
    }

    // Write accessor for transactions, managed index 8.
    private static final void pcSettransactions(ProjectEntity o, Collection val) {
        if (o.pcStateManager == null) {
            o.transactions = val;
        } else {
            o.pcStateManager.settingObjectField(o, pcInheritedFieldCount + 8, o.transactions, val, 0);
        }
    }


    // Zero because no persistence-capable superclass is registered, so absolute and local field
    // indices are the same.
    private static int pcInheritedFieldCount = 0;

    // Cached class objects, filled on first use by the lazy lookups below.
    static Class collectionClass;
    static Class longClass;
    static Class transactionEntityClass;
    static Class stringClass;
    static Class projectEntityClass;

    // Order of this array fixes each field's index: adapters is 0 and transactions is 8, matching
    // every switch above.
    private static String[] pcFieldNames = new String[] {
        "adapters", "applications", "beaconTriggers", "id", "latestFinishedTransactionId", "latestTransaction", "name", "synchronizationStatus", "transactions"
    };

    // Parallel to the name array, one type per managed field in the same order.
    private static Class[] pcFieldTypes = new Class[] {
        ((collectionClass) != null) ? collectionClass : (collectionClass = classForName("java.util.Collection")),
        ((collectionClass) != null) ? collectionClass : (collectionClass = classForName("java.util.Collection")),
        ((collectionClass) != null) ? collectionClass : (collectionClass = classForName("java.util.Collection")),
        ((longClass) != null) ? longClass : (longClass = classForName("java.lang.Long")),
        ((longClass) != null) ? longClass : (longClass = classForName("java.lang.Long")),
        ((transactionEntityClass) != null) ? transactionEntityClass : (transactionEntityClass = classForName("com.ibm.ralsalor.admin.entity.TransactionEntity")),
        ((stringClass) != null) ? stringClass : (stringClass = classForName("java.lang.String")),
        ((stringClass) != null) ? stringClass : (stringClass = classForName("java.lang.String")),
        ((collectionClass) != null) ? collectionClass : (collectionClass = classForName("java.util.Collection"))
    };

    // Parallel to the name array, one flag byte per managed field.
    private static byte[] pcFieldFlags = new byte[] {
        5, 5, 5, 26, 26, 26, 26, 26, 5
    };

    // Null registers the class with no persistence-capable superclass, consistent with an
    // inherited field count of zero.
    private static Class pcPCSuperclass = null;

    static {
        // Registers the field metadata and a prototype instance; the arrays are declared above
        // this block so they are already initialised when it runs.
        PCRegistry.register((projectEntityClass != null) ? projectEntityClass : (projectEntityClass = classForName("com.ibm.ralsalor.admin.entity.ProjectEntity")), pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass, "ProjectEntity", new ProjectEntity());
    }

    // Transient, so a serialised copy carries no state manager.
    protected transient StateManager pcStateManager;
// </generated-openjpa>

// <generated-openjpa>
    private transient Object pcDetachedState;

    // With a state manager, asks it directly; without one, a non-null id counts as detached, and
    // with no id the answer is null because the detached state is never treated as definitive.
    public Boolean pcIsDetached() {
        if (pcStateManager != null) {
            if (pcStateManager.isDetached()) {
                return Boolean.TRUE;
            } else {
                return Boolean.FALSE;
            }
        } else {
            // The DESERIALIZED marker set by readObject is treated like no state, so the id
            // decides.
            if (pcGetDetachedState() == null || pcGetDetachedState() == PersistenceCapable.DESERIALIZED) {
                if (id != null) {
                    return Boolean.TRUE;
                } else if (pcisDetachedStateDefinitive()) {
                    if (pcGetDetachedState() == null) {
                        return Boolean.FALSE;
                    } else {
                        return null;
                    }
                } else {
                    return null;
                }
            } else {
                // Any other detached state object means the instance is detached.
                return Boolean.TRUE;
            }
        }
    }

    // Always false, so pcIsDetached returns null rather than FALSE for an instance without id or
    // state manager.
    private boolean pcisDetachedStateDefinitive() {
        return false;
    }

    public Object pcGetDetachedState() {
        return pcDetachedState;
    }

    public void pcSetDetachedState(Object state) {
        pcDetachedState = state;
    }

    // The serializing flag is read before writing, since the detached state is cleared only after
    // the fields are written.
    private void writeObject(ObjectOutputStream out) throws IOException {
        boolean trigger = this.pcSerializing();
        out.defaultWriteObject();
        if (trigger) {
            this.pcSetDetachedState(null);
        }
    }

    private void readObject(ObjectInputStream in) throws IOException,
            ClassNotFoundException {
        // The marker is set before the fields are read, so pcIsDetached can recognise an instance
        // rebuilt from a stream.
        this.pcSetDetachedState(PersistenceCapable.DESERIALIZED);
        in.defaultReadObject();
    }
// </generated-openjpa>
}
