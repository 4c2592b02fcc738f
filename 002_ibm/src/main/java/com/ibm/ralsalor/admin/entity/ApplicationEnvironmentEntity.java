package com.ibm.ralsalor.admin.entity;

import com.google.gson.annotations.Expose;
import com.ibm.ralsalor.admin.common.annotations.CloudantCollection;
import com.ibm.ralsalor.admin.common.annotations.GeneratedEntityMethod;
import com.ibm.ralsalor.admin.common.annotations.IgnoreForCloudant;
import com.ibm.ralsalor.admin.common.util.exceptions.SystemException;
import com.ibm.ralsalor.admin.datastore.DataStoreLazyLoadingSerializable;
import com.ibm.ralsalor.admin.datastore.DataStoreManager;
import com.ibm.ralsalor.admin.datastore.FieldAccessor;
import com.ibm.ralsalor.admin.common.annotations.RDAttr;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.Basic;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Table;

import org.apache.openjpa.enhance.FieldConsumer;
import org.apache.openjpa.enhance.FieldSupplier;
import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.RedefinitionHelper;
import org.apache.openjpa.enhance.StateManager;
import org.apache.openjpa.util.InternalException;
import org.apache.openjpa.util.LongId;

@Entity
@Table(name = "APPLICATIONS_ENVIRONMENTS")
public class ApplicationEnvironmentEntity extends BaseEntity implements Serializable, Debuggable, PersistenceCapable
{
    /**
     * Entity type tag handed to the BaseEntity constructor.
     * getCollectionOwnerMapReduceJavaScriptFragment also compares doc.mfpEntityType against it, so
     * changing the value changes which stored documents that fragment matches.
     */
    public static final String  MFP_ENTITY_TYPE  = "ApplicationEnvironment";

    /**
     * Serialization id for the Serializable contract; changing it makes streams written with the
     * old value unreadable.
     */
    private static final long   serialVersionUID = 178925673803L;

    /** Accessors for sort columns (Cloudant sorting) */
    public static final Map<String, FieldAccessor> SORTABLE_FIELDS;
    
    static {
    	// Filled while still mutable: calculateCloudantAccess receives this map before it is
    	// wrapped read-only at the end of the block.
    	Map<String, FieldAccessor> fields = new HashMap<String, FieldAccessor>();
    	
		// Only environment and version are registered, so SORTABLE_FIELDS.get of any other field
		// name returns null.
		fields.put("environment", new FieldAccessor("getEnvironment", "v.environment"));
		fields.put("version", new FieldAccessor("getVersion", "v.version"));
		
		FieldAccessor.calculateCloudantAccess(ApplicationEnvironmentEntity.class, fields);
				
		// Wrapped unmodifiable, so a put from any caller throws UnsupportedOperationException.
		SORTABLE_FIELDS = Collections.unmodifiableMap(fields);
    }
    

    /**
     * Database-generated identity key, marked IgnoreForCloudant; it is position 6 in the pc field
     * tables.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "ID")
    @IgnoreForCloudant
    private Long                id;

    /**
     * Required owning application joined on APPLICATION_ID; prepareForDelete notifies it through
     * onDelete(this).
     */
    @ManyToOne(optional = false)
    @JoinColumn(name = "APPLICATION_ID", referencedColumnName = "ID", nullable = false, updatable = true)
    @Expose
    private ApplicationEntity   application;

    /**
     * Column length is 254, and setEnvironment truncates longer input to that length; version,
     * prevBuildTime and resourceHash follow the same rule in their setters.
     */
    @Basic(optional = false)
    @Column(name = "ENVIRONMENT", length = 254)
    @Expose
    @RDAttr(descr = "The platform environment of the app version: android, iphone, ...", sampleval = "android")
    private String              environment;

    @Basic(optional = false)
    @Column(name = "VERSION", length = 254)
    @Expose
    @RDAttr(descr = "The version number of the app version.", sampleval = "1.0")
    private String              version;

    /**
     * getDeployTime and setDeployTime both substitute the current time for null, so callers never
     * see null through them.
     */
    @Basic(optional = false)
    @Column(name = "DEPLOY_TIME")
    @Expose
    @RDAttr(descr = "The date in ISO 8601 format when the application was deployed.", sampleval = "2014-04-13T00:18:36.979Z")
    private Date                deployTime;

    /**
     * Optional column; both setPrevBuildTime and getPrevBuildTime turn null into an empty string.
     */
    @Basic(optional = true)
    @Column(name = "PREV_BUILD_TIME", length = 254)
    @Expose
    @RDAttr(descr = "The timestamp of when the app that was deployed previously was built.", sampleval = "1409133967004")
    private String              prevBuildTime;

    /**
     * getVersionLocked returns the raw value, possibly null, while isVersionLocked maps null to
     * false.
     */
    @Basic(optional = false)
    @Column(name = "VERSION_LOCKED")
    @Expose
    @RDAttr(descr = "Whether the version is locked.", sampleval = "false")
    private Boolean             versionLocked;

    @Basic(optional = false)
    @Column(name = "RESOURCE_HASH", length = 254)
    @Expose
    private String              resourceHash;

    /**
     * Deployable payload, fetched lazily as a LOB. afterRead, and copyFrom on refresh, replace it
     * with a DataStoreLazyLoadingSerializable named resource. prepareForWrite wraps it with
     * ensureLazyLoadingResource before checking it for changes.
     */
    @Basic(optional = false, fetch = FetchType.LAZY)
    @Lob
    @Column(name = "DEPLOYABLE_RESOURCE")
    private Serializable        resource;

    /**
     * Byte length of resource, or -1 when the resource is not a byte array; pcClearFields leaves
     * it at 0. updateResourceSize recomputes it only while it is 0 or below.
     */
    @Basic(optional = false)
    @Column(name = "DEPLOYABLE_SIZE", nullable = false)
    @Expose
    private int                 resourceSize;

    /**
     * Derived from resource: setResource resets it to an empty byte array. It gets the same
     * lazy-placeholder handling as resource, under the name cachedDepData.
     */
    @Basic(optional = false, fetch = FetchType.LAZY)
    @Lob
    @Column(name = "CACHED_DEP_DATA")
    private Serializable        cachedDepData;

    /**
     * Optional one-to-one whose mapping lives in the other side's applicationEnvironment field;
     * cascade ALL carries persist, merge and remove to it.
     */
    @OneToOne(optional = true, mappedBy = "applicationEnvironment", cascade = CascadeType.ALL)
    private ApplicationVersionAccessDataEntity applicationEnvironmentDataAccess;

    /**
     * Child updates mapped by their applicationEnvironment field and fetched lazily. onPersist
     * converts the collection to lazy loading, and prepareForDelete returns every child for
     * deletion.
     */
    @OneToMany(mappedBy = "applicationEnvironment", cascade = CascadeType.ALL, fetch = FetchType.LAZY)
    @CloudantCollection
    private Collection<DifferentialDirectUpdateEntity> differentialDirectUpdates;

    /**
     * Tags the instance with MFP_ENTITY_TYPE; the static registration block further down also runs
     * this constructor while the class initialises.
     */
    public ApplicationEnvironmentEntity()
    {
        super(MFP_ENTITY_TYPE);
    }

    /**
     * Assigns the field directly; a freshly built instance has no StateManager to notify.
     */
    public ApplicationEnvironmentEntity(Long id)
    {
        this();
        this.id = id;
    }

    /**
     * Fields are assigned directly, so unlike the setters there is no truncation to 254 characters
     * and no null-to-default replacement. Resource size example: a 4096-byte array gives 4096, a
     * non-array resource keeps -1, and a null resource also keeps -1.
     */
    public ApplicationEnvironmentEntity(
        Long id,
        ApplicationEntity appEntity,
        String env,
        String vers,
        Date deployTime,
        Boolean versionLocked,
        String resourceHash,
        Serializable resource,
        Serializable cachedDepData)
    {
        this(id);
        this.application = appEntity;
        this.environment = env;
        this.version = vers;
        this.deployTime = deployTime;
        this.versionLocked = versionLocked;
        this.resourceHash = resourceHash;
        this.resource = resource;
        this.resourceSize = -1;  //the real value will be set using updateResourceSize
        this.cachedDepData = cachedDepData;
        this.updateResourceSize();
    }

    public Long getId()
    {
    	return pcGetid(this);
    }

    public void setId(Long pId)
    {
        pcSetid(this, pId);
    }

    @GeneratedEntityMethod
    public ApplicationEntity getApplication()
    {
    	this.prepareForGetter();
    	return pcGetapplication(this);
    }

    @GeneratedEntityMethod
    public void setApplication(ApplicationEntity pApplication)
    {
    	this.prepareForSetter();
    	pcSetapplication(this, pApplication);
    }

    @GeneratedEntityMethod
    public String getEnvironment()
    {
    	this.prepareForGetter();
        // Null reads as an empty string. pcGetenvironment runs twice for a non-null value, and
        // each call notifies an attached StateManager.
        return pcGetenvironment(this) != null ? pcGetenvironment(this) : "";
    }

    @GeneratedEntityMethod
    public void setEnvironment(String pEnvironment)
    {
    	this.prepareForSetter();

    	// Truncates to the column length before storing: a 300-character value keeps its first 254
    	// characters, while null is stored as an empty string.
    	if(pEnvironment != null && pEnvironment.length() > 254){
    		pEnvironment = pEnvironment.substring(0, 254);
    	}

        pcSetenvironment(this, pEnvironment != null ? pEnvironment : "");
    }

    @GeneratedEntityMethod
    public String getVersion()
    {
    	this.prepareForGetter();
        return pcGetversion(this)!= null ? pcGetversion(this) : "";
    }

    @GeneratedEntityMethod
    public void setVersion(String pVersion)
    {
    	this.prepareForSetter();

    	// Same truncation and null handling as setEnvironment.
    	if(pVersion != null && pVersion.length() > 254){
    		pVersion = pVersion.substring(0, 254);
    	}

        pcSetversion(this, pVersion != null ? pVersion : "");
    }

    @GeneratedEntityMethod
    public Date getDeployTime()
    {
    	this.prepareForGetter();
        // A null deploy time reads as the current time, and each call creates a new Date, so two
        // reads of a null field return different instants.
        return pcGetdeployTime(this) != null ? pcGetdeployTime(this) : new Date();
    }

    @GeneratedEntityMethod
    public void setDeployTime(Date pDeployTime)
    {
    	this.prepareForSetter();
        // Null input stores the current time, so this setter never leaves the field null.
        pcSetdeployTime(this, pDeployTime != null ? pDeployTime : new Date());
    }

    @GeneratedEntityMethod
    public String getPrevBuildTime()
    {
    	this.prepareForGetter();
        return pcGetprevBuildTime(this)!= null ? pcGetprevBuildTime(this) : "";
    }

    @GeneratedEntityMethod
    public void setPrevBuildTime(String pPrevBuildTime)
    {
    	this.prepareForSetter();

    	// Same truncation and null handling as setEnvironment.
    	if(pPrevBuildTime != null && pPrevBuildTime.length() > 254){
    		pPrevBuildTime = pPrevBuildTime.substring(0, 254);
    	}

        pcSetprevBuildTime(this, pPrevBuildTime != null ? pPrevBuildTime : "");
    }

    @GeneratedEntityMethod
    public Boolean getVersionLocked()
    {
    	this.prepareForGetter();
        return pcGetversionLocked(this);
    }

    @GeneratedEntityMethod
    public boolean isVersionLocked()
    {
    	this.prepareForGetter();
        // Unboxes with a null guard, so a null value reads as false instead of throwing
        // NullPointerException.
        return pcGetversionLocked(this) == null ? false : pcGetversionLocked(this);
    }

    @GeneratedEntityMethod
    public void setVersionLocked(Boolean pVersionLocked)
    {
    	this.prepareForSetter();
        // Stores null as given; only isVersionLocked hides it.
        pcSetversionLocked(this, pVersionLocked);
    }

    @GeneratedEntityMethod
    public String getResourceHash()
    {
    	this.prepareForGetter();
        return pcGetresourceHash(this)!= null ? pcGetresourceHash(this) : "";
    }

    @GeneratedEntityMethod
    public void setResourceHash(String pResourceHash)
    {
    	this.prepareForSetter();

    	// Same truncation and null handling as setEnvironment.
    	if(pResourceHash != null && pResourceHash.length() > 254){
    		pResourceHash = pResourceHash.substring(0, 254);
    	}

        pcSetresourceHash(this, pResourceHash != null ? pResourceHash : "");
    }

    @GeneratedEntityMethod
    public int getResourceSize()
    {
    	this.prepareForGetter();
        return pcGetresourceSize(this);
    }

    @GeneratedEntityMethod
    public void setResourceSize(int pResourceSize)
    {
    	this.prepareForSetter();
        pcSetresourceSize(this, pResourceSize);
    }


    @GeneratedEntityMethod
    public Serializable getCachedDepData()
    {
        // Passes the raw field to getSerializable; after afterRead that raw value is a
        // DataStoreLazyLoadingSerializable placeholder, not the stored bytes.
        return this.getSerializable(pcGetcachedDepData(this));
    }

    @GeneratedEntityMethod
    public void setCachedDepData(Serializable pCachedDepData)
    {
    	this.prepareForSetter();
        // Hands setSerializable both the current value and the new one, and stores whatever it
        // returns rather than pCachedDepData itself.
        pcSetcachedDepData(this, this.setSerializable(pcGetcachedDepData(this), pCachedDepData));
    }

    @GeneratedEntityMethod
    public ApplicationVersionAccessDataEntity getApplicationEnvironmentDataAccess()
    {
    	this.prepareForGetter();
        return pcGetapplicationEnvironmentDataAccess(this);
    }

    @GeneratedEntityMethod
    public void setApplicationEnvironmentDataAccess(ApplicationVersionAccessDataEntity pApplicationEnvironmentDataAccess)
    {
    	this.prepareForSetter();
        pcSetapplicationEnvironmentDataAccess(this, pApplicationEnvironmentDataAccess);
    }

    @GeneratedEntityMethod
    public Collection<DifferentialDirectUpdateEntity> getDifferentialDirectUpdates()
    {
        // Passes the raw collection to getCollection; onDelete and prepareForDelete work on the
        // result of this getter.
        return this.getCollection(pcGetdifferentialDirectUpdates(this));
    }

    @GeneratedEntityMethod
    public void setDifferentialDirectUpdates(Collection<DifferentialDirectUpdateEntity> pDifferentialDirectUpdates)
    {
    	this.prepareForSetter();
        // Same pattern as setCachedDepData: setCollection receives the old and new collections,
        // and its return value is stored.
        pcSetdifferentialDirectUpdates(this, this.setCollection(pcGetdifferentialDirectUpdates(this), pDifferentialDirectUpdates));
    }

    public Serializable getResource()
    {
       return this.getSerializable(pcGetresource(this));
    }

    public void updateResourceSize()
    {
		// Recomputes only when no positive size is recorded and a resource exists. With size -1
		// and a 1024-byte array it stores 1024, and with a non-array resource it stores -1. An
		// already positive size is left alone even if the resource changed, which is why
		// setResource resets the size before calling this.
		if (pcGetresourceSize(this) <= 0 && pcGetresource(this) != null) {
			setResourceSize((pcGetresource(this) instanceof byte[]) ? ((byte[]) pcGetresource(this)).length : -1);
        }
    }

    public void setResource(Serializable pResource)
    {
        // The new resource is stored first, so the updateResourceSize call that follows sees it
        // with size -1.
        pcSetresource(this, this.setSerializable(pcGetresource(this), pResource));
        pcSetcachedDepData(this, new byte[0]); // remove cached data because different resource version is being stored
        this.setResourceSize(-1);  //the real value will be set using updateResourceSize
        this.updateResourceSize();
    }


	@GeneratedEntityMethod
    @Override
    public void copyFrom(
    		DataStoreManager pDSM,
    		BaseEntity pOriginal,
    		boolean pOnRefresh) {

		// The cast throws ClassCastException when pOriginal is a different entity type.
		ApplicationEnvironmentEntity original = (ApplicationEnvironmentEntity)pOriginal;

    	// On refresh the original's application reference is reused as is; otherwise it goes
    	// through getInitializedEntity with true. The access-data relation below makes the same
    	// choice.
    	pcSetapplication(
    			this,
    			pOnRefresh ? pcGetapplication(original) : this.getInitializedEntity(pDSM, pcGetapplication(original), ApplicationEntity.class, true)
    			);
    	// Plain fields are copied through the pc accessors, so the getters' defaults and the
    	// setters' truncation are not applied; a null environment in the original stays null here.
    	pcSetenvironment(
    			this,
    			pcGetenvironment(original)
    			);
    	pcSetversion(
    			this,
    			pcGetversion(original)
    			);
    	pcSetdeployTime(
    			this,
    			pcGetdeployTime(original)
    			);
    	pcSetprevBuildTime(
    			this,
    			pcGetprevBuildTime(original)
    			);
    	pcSetversionLocked(
    			this,
    			pcGetversionLocked(original)
    			);
    	pcSetresourceHash(
    			this,
    			pcGetresourceHash(original)
    			);
        // On refresh the LOB is not copied but replaced by a DataStoreLazyLoadingSerializable
        // named after the field; otherwise the original's value goes through
        // ensureDataStoreManager with pDSM. cachedDepData below follows the same rule.
        pcSetresource(
                this,
                pOnRefresh
                ? new DataStoreLazyLoadingSerializable("resource", pDSM, false)
                : this.ensureDataStoreManager(pDSM, pcGetresource(original))
                );
    	pcSetresourceSize(
    			this,
    			pcGetresourceSize(original)
    			);
        pcSetcachedDepData(
                this,
                pOnRefresh
                ? new DataStoreLazyLoadingSerializable("cachedDepData", pDSM, false)
                : this.ensureDataStoreManager(pDSM, pcGetcachedDepData(original))
                );
    	pcSetapplicationEnvironmentDataAccess(
    			this,
    			pOnRefresh ? pcGetapplicationEnvironmentDataAccess(original) : this.getInitializedEntity(pDSM, pcGetapplicationEnvironmentDataAccess(original), ApplicationVersionAccessDataEntity.class, true)
    			);
        // On refresh ensureCollectionPurpose builds the collection starting from null; otherwise
        // the original's collection goes through ensureDataStoreManager.
        pcSetdifferentialDirectUpdates(
                this,
                pOnRefresh ? 
                		this.ensureCollectionPurpose(pDSM, null, "differentialDirectUpdates", DifferentialDirectUpdateEntity.class) 
                		: this.ensureDataStoreManager(pDSM, pcGetdifferentialDirectUpdates(original)) 
                		);

    	// BaseEntity's own fields are copied last, after every field of this class.
    	super.copyFrom(pDSM, pOriginal, pOnRefresh);
    }


	@GeneratedEntityMethod
    @Override
    public void afterRead(DataStoreManager pDSM, Long pGeneratedId)
    {
    	// The generated id is set first. Both LOB fields are then replaced by placeholders named
    	// resource and cachedDepData, whatever value was read for them.
    	this.setId(pGeneratedId);
    	pcSetapplication(this, this.getInitializedEntity(pDSM, pcGetapplication(this), ApplicationEntity.class, false));
        pcSetresource(
                this, 
                new DataStoreLazyLoadingSerializable("resource", pDSM, false));
        pcSetcachedDepData(
                this, 
                new DataStoreLazyLoadingSerializable("cachedDepData", pDSM, false));        
    	// Relations pass through getInitializedEntity with false here, where copyFrom outside a
    	// refresh passes true.
    	pcSetapplicationEnvironmentDataAccess(this, this.getInitializedEntity(pDSM, pcGetapplicationEnvironmentDataAccess(this), ApplicationVersionAccessDataEntity.class, false));
    	pcSetdifferentialDirectUpdates(this, this.ensureCollectionPurpose(pDSM, pcGetdifferentialDirectUpdates(this), "differentialDirectUpdates", DifferentialDirectUpdateEntity.class));        
    	// BaseEntity's afterRead runs last, after all fields of this class are rewired.
    	super.afterRead(pDSM, pGeneratedId);
    }


    @GeneratedEntityMethod
	@Override
	public void onPersist(DataStoreManager pDSM, Long pGeneratedId, String pDocId)
	{
		// Unlike afterRead, BaseEntity's hook runs before the id is set. The children collection
		// is then converted to lazy loading for DifferentialDirectUpdateEntity elements.
		super.onPersist(pDSM, pGeneratedId, pDocId);
        this.setId(pGeneratedId);
        pcSetdifferentialDirectUpdates(
        		this, 
        		this.convertToLazyLoading(pcGetdifferentialDirectUpdates(this), pDSM, DifferentialDirectUpdateEntity.class));
    }

	/**
	 * Rolls back this entity and its lazily loaded fields, but only if
	 * something was modified since loading.
	 */
	@GeneratedEntityMethod
    @Override
    public void onRollback(DataStoreManager pDSM)
	{
		// All four checks always run because |= does not short-circuit. Only when any of them
		// reports a change are BaseEntity and every lazy field rolled back. Example: only resource
		// modified gives false | true | false | false = true, so all four rollbacks run, not just
		// resource's.
		boolean changed = this.isModifiedSinceLoading();
		changed |= this.checkForModification(pcGetresource(this));
		changed |= this.checkForModification(pcGetcachedDepData(this));
		changed |= this.checkForModification(pcGetdifferentialDirectUpdates(this));
		if(changed)
    	{
    		super.onRollback(pDSM);
    		this.onRollback(pcGetresource(this), pDSM);
    		this.onRollback(pcGetcachedDepData(this), pDSM);
    		this.onRollback(pcGetdifferentialDirectUpdates(this), pDSM);
	    }
    }

	@GeneratedEntityMethod
	@Override
	public boolean prepareForWrite(DataStoreManager pDSM) throws SystemException
    {
		// Starts from BaseEntity's result and ORs in each part. Each LOB is wrapped by
		// ensureLazyLoadingResource under its field name and then passed to
		// checkModificationAndWriteSerializableToDBAsNeeded. The collection is only checked. The
		// result is true if any part reports a change.
		boolean changed = super.prepareForWrite(pDSM);
        pcSetresource(this, this.ensureLazyLoadingResource(pDSM, pcGetresource(this), "resource", false));
        changed |= this.checkModificationAndWriteSerializableToDBAsNeeded(pcGetresource(this));
        pcSetcachedDepData(this, this.ensureLazyLoadingResource(pDSM, pcGetcachedDepData(this), "cachedDepData", false));
        changed |= this.checkModificationAndWriteSerializableToDBAsNeeded(pcGetcachedDepData(this));
        changed |= this.checkForModification(pcGetdifferentialDirectUpdates(this));
		return changed;
    }

	@GeneratedEntityMethod
	@Override
    public List<BaseEntity> prepareForDelete(DataStoreManager pDSM)
    {
		// The list from BaseEntity is extended with the children below and returned to the caller.
		List<BaseEntity> result = super.prepareForDelete(pDSM);

        if (this.getApplication() != null)
        {
            this.getApplication().onDelete(this);
        }
        
        if (this.getApplicationEnvironmentDataAccess() != null)
        {
        	this.getApplicationEnvironmentDataAccess().onDelete(this);
        }
        
        // The children are held in a local variable and the field is set to null before the loop,
        // so the iteration runs over the local reference while the entity itself no longer holds
        // them.
        Collection<DifferentialDirectUpdateEntity> mydifferentialDirectUpdates = this.getDifferentialDirectUpdates();
        pcSetdifferentialDirectUpdates(this, null);
        if(mydifferentialDirectUpdates != null)
        {
            for(BaseEntity e : mydifferentialDirectUpdates)
            {
            	// Each child is added before the entities its own prepareForDelete returns. For
            	// example, children A and B with no dependents yield the BaseEntity list followed
            	// by A, then B.
            	result.add(e);
                result.addAll(e.prepareForDelete(pDSM));
            }
        }

        return result;
    }	

	@GeneratedEntityMethod
	@Override
	public void onDelete(BaseEntity pEntity)
	{
        // Only DifferentialDirectUpdateEntity instances are removed from the collection; any other
        // entity type is ignored.
        if (pEntity instanceof DifferentialDirectUpdateEntity)
        {
            this.removeFromCollection(this.getDifferentialDirectUpdates(), (DifferentialDirectUpdateEntity)pEntity);
        }        
    }
	
    /**
     * Builds a JavaScript map-function fragment. For a document whose mfpEntityType equals
     * MFP_ENTITY_TYPE and whose application path is set, it emits the key [application value,
     * "applicationEnvironments"] with value 1. With the path resolved to P the output reads
     * if(doc.mfpEntityType=="ApplicationEnvironment"){if(doc.P){emit([doc.P,"applicationEnvironments"],1);}}.
     */
    @GeneratedEntityMethod
    public static String getCollectionOwnerMapReduceJavaScriptFragment()
    {
    	StringBuilder buf = new StringBuilder();
		buf.append( String.format( "if(doc.mfpEntityType==\"%s\"){", MFP_ENTITY_TYPE ) );
		{
	        String fn = FieldAccessor.getCloudantAccess(ApplicationEnvironmentEntity.class, "application");
			buf.append( String.format( "if(doc.%s){emit([doc.%s,\"applicationEnvironments\"],1);}", fn, fn ) );
		}
		buf.append( "}" );
		return buf.toString();
    }


    public String toString()
    {
    	// A document id beginning with "UNINITIALIZED " prints as <Uninitialized
    	// ApplicationEnvironmentEntity> without reading any field; otherwise the class name is
    	// followed by toPrimitiveString in brackets.
    	if(this.getDocId() != null && this.getDocId().startsWith("UNINITIALIZED "))
    	{
    		return "<Uninitialized "+this.getClass().getSimpleName()+">";
    	}
    	else
    	{
    		return this.getClass().getSimpleName() + "[" + toPrimitiveString(this) + "]";
    	}
    }


	@GeneratedEntityMethod
	@Override
	public boolean equals(Object pObject) {

		// Rejects null and any other type; equality of two instances of this type is decided by
		// BaseEntity.equals.
		if (!(pObject instanceof ApplicationEnvironmentEntity)) {
			return false;
		}

		return super.equals(pObject);
	}

	@GeneratedEntityMethod
	@Override
	public String getEntitySimpleName()
	{
		// getClass makes a subclass report its own simple name.
		return this.getClass().getSimpleName();
	}

    /**
     * Prints only id, application, environment, version, deployTime, versionLocked and
     * resourceHash. The LOBs, size, prevBuildTime and the other relations are not read here.
     */
    static String toPrimitiveString(ApplicationEnvironmentEntity theObject)
    {
        if(theObject == null)
        {
            return "null";
        }

        // During a rollback the entity prints as three dots and reads no fields.
        if(theObject.isBeingRollbacked())
        {
            return "...";
        }

        String idStr = null;
        try
        {		
            // A null id makes toString throw NullPointerException; the catch below substitutes a
            // fixed fallback text.
            idStr = theObject.getId().toString();
        }
        catch (Exception e)
        {
            idStr = "unkown";
        }
        StringBuilder sb = new StringBuilder();
        return
            sb.append("id=")               .append(idStr)                            .append(", ")
              .append("application=")      .append(theObject.getApplication())       .append(", ")
              .append("environment=")      .append(theObject.getEnvironment())       .append(", ")
              .append("version=")          .append(theObject.getVersion())           .append(", ")
              .append("deployTime=")       .append(theObject.getDeployTime())        .append(", ")
              .append("versionLocked=")    .append(theObject.getVersionLocked())     .append(", ")
              .append("resourceHash=")     .append(theObject.getResourceHash())
              .toString();
    }

    /**
     * Implement Debuggable interface
     */
	@Override
    public String toStringDebug()
    {
        return toPrimitiveString(this);
    }

    // *** OpenJPA Byte-code enhancements ***
    
	private static int pcInheritedFieldCount = 0;
	/**
	 * Field names in alphabetical order. A field's position here is its index in pcFieldTypes and
	 * pcFieldFlags, in every switch of pcReplaceField, pcProvideField and pcCopyField, and in the
	 * offset its pc accessor uses. Example: id is position 6, matching case 6 and the 6 in
	 * pcCopyKeyFieldsFromObjectId. Adding a field means shifting all of these together.
	 */
	private static String[] pcFieldNames = {
		"application",
		"applicationEnvironmentDataAccess",
		"cachedDepData",
		"deployTime",
		"differentialDirectUpdates",
		"environment",
		"id",
		"prevBuildTime",
		"resource",
		"resourceHash",
		"resourceSize",
		"version",
		"versionLocked",
	};
	/**
	 * Class objects cached on first use by the pcFieldTypes and registration initialisers through
	 * loadClass.
	 */
	static Class applicationEntityClass ;
	static Class applicationVersionAccessDataEntityClass ;
	static Class serializableClass ;
	static Class dateClass ;
	static Class collectionClass ;
	static Class stringClass ;
	static Class longClass ;
	static Class booleanClass ;
	static Class applicationEnvironmentEntityClass ;
	/**
	 * Types in the same order as pcFieldNames; resourceSize at position 10 is the only primitive,
	 * so it uses Integer.TYPE.
	 */
	private static Class[] pcFieldTypes = {
		applicationEntityClass != null ? applicationEntityClass : (applicationEntityClass = loadClass(
			"com.ibm.ralsalor.admin.entity.ApplicationEntity")),
		applicationVersionAccessDataEntityClass != null ? applicationVersionAccessDataEntityClass : (applicationVersionAccessDataEntityClass = loadClass(
			"com.ibm.ralsalor.admin.entity.ApplicationVersionAccessDataEntity")),
		serializableClass != null ? serializableClass : (serializableClass = loadClass(
			"java.io.Serializable")),
		dateClass != null ? dateClass : (dateClass = loadClass(
			"java.util.Date")),
		collectionClass != null ? collectionClass : (collectionClass = loadClass(
			"java.util.Collection")),
		stringClass != null ? stringClass : (stringClass = loadClass(
			"java.lang.String")),
		longClass != null ? longClass : (longClass = loadClass(
			"java.lang.Long")),
		stringClass != null ? stringClass : (stringClass = loadClass(
			"java.lang.String")),
		serializableClass != null ? serializableClass : (serializableClass = loadClass(
			"java.io.Serializable")),
		stringClass != null ? stringClass : (stringClass = loadClass(
			"java.lang.String")),
		Integer.TYPE,
		stringClass != null ? stringClass : (stringClass = loadClass(
			"java.lang.String")),
		booleanClass != null ? booleanClass : (booleanClass = loadClass(
			"java.lang.Boolean")),
	};
	/**
	 * One flag per field in the same order as pcFieldNames, passed to PCRegistry together with the
	 * names and types.
	 */
	private static byte[] pcFieldFlags = {
		26,
		26,
		21,
		26,
		5,
		26,
		26,
		26,
		21,
		26,
		26,
		26,
		26,
	};
	/**
	 * Null, matching a pcInheritedFieldCount of 0: field numbering starts at this class's own
	 * first field.
	 */
	private static Class pcPCSuperclass = null ;
	/**
	 * Transient, so serialization never writes it; while it is null every pc accessor works on the
	 * field directly.
	 */
	protected transient StateManager pcStateManager ;
  static 
  {
      // Registers this class's field metadata with OpenJPA during class initialisation, together
      // with a prototype built by the no-argument constructor. Static initialisers run in text
      // order, so the field tables above are already filled by the time this runs.
      PCRegistry.register(
    	(applicationEnvironmentEntityClass != null ? applicationEnvironmentEntityClass : (applicationEnvironmentEntityClass = loadClass(
    			"com.ibm.ralsalor.admin.entity.ApplicationEnvironmentEntity"))),
		ApplicationEnvironmentEntity.pcFieldNames,
		ApplicationEnvironmentEntity.pcFieldTypes,
		ApplicationEnvironmentEntity.pcFieldFlags,
		ApplicationEnvironmentEntity.pcPCSuperclass,
		"ApplicationEnvironmentEntity", new ApplicationEnvironmentEntity());
  }
	public int pcGetEnhancementContractVersion ()
	{
		return 2;
	}
	
	/**
	 * Turns ClassNotFoundException into the unchecked NoClassDefFoundError, keeping its message,
	 * so the static initialisers that call this need no try block.
	 */
	static Class loadClass(String className)
	{
		try
		{
			return Class.forName(className);
		}
		catch (ClassNotFoundException x)
		{
			throw new NoClassDefFoundError(x.getMessage());
		}
	}
	/**
	 * Resets every managed field to its Java default, resourceSize to 0; pcNewInstance calls it
	 * when pcCopyKeyFields is true.
	 */
	protected void pcClearFields ()
	{
		this.application = null;
		this.applicationEnvironmentDataAccess = null;
		this.cachedDepData = null;
		this.deployTime = null;
		this.differentialDirectUpdates = null;
		this.environment = null;
		this.id = null;
		this.prevBuildTime = null;
		this.resource = null;
		this.resourceHash = null;
		this.resourceSize = 0;
		this.version = null;
		this.versionLocked = null;
	}
	/**
	 * Creates a blank instance bound to the given StateManager and loads id from pcObjectId; an
	 * object id that is not a LongId fails with ClassCastException.
	 */
	public PersistenceCapable pcNewInstance (StateManager pcStateManager, Object pcObjectId, boolean pcCopyKeyFields)
	{
		ApplicationEnvironmentEntity result = new ApplicationEnvironmentEntity();
		if (pcCopyKeyFields)
		{
			result.pcClearFields();
		}
		result.pcStateManager = pcStateManager;
		result.pcCopyKeyFieldsFromObjectId(pcObjectId);
		return result;
	}
	public PersistenceCapable pcNewInstance (StateManager pcStateManager, boolean pcCopyKeyFields)
	{
		ApplicationEnvironmentEntity result = new ApplicationEnvironmentEntity();
		if (pcCopyKeyFields)
		{
			result.pcClearFields();
		}
		result.pcStateManager = pcStateManager;
		return result;
	}
	/**
	 * 13 own fields plus 0 inherited gives 13, the length of pcFieldNames.
	 */
	protected static int pcGetManagedFieldCount ()
	{
		return 13 + pcInheritedFieldCount;
	}
	public void pcReplaceField (int field)
    {
		// Converts an absolute field number to this class's index: with 0 inherited, field 7 is
		// prevBuildTime. A negative number or one above 12 throws IllegalArgumentException.
		int pcBase = field - pcInheritedFieldCount;
		if (pcBase < 0)
		{
			throw new IllegalArgumentException();
		}
		switch (pcBase)
		{
			// String fields use replaceStringField and resourceSize uses replaceIntField; every
			// other field goes through replaceObjectField and a cast, so a value of the wrong type
			// fails here with ClassCastException.
			case 0  : this.application = (ApplicationEntity) pcStateManager.replaceObjectField(this, field);
						return;
			case 1  : this.applicationEnvironmentDataAccess = (ApplicationVersionAccessDataEntity) pcStateManager.replaceObjectField(this, field);
						return;
			case 2  : this.cachedDepData = (Serializable) pcStateManager.replaceObjectField(this, field);
						return;
			case 3  : this.deployTime = (Date) pcStateManager.replaceObjectField(this, field);
						return;
			case 4  : this.differentialDirectUpdates = (Collection) pcStateManager.replaceObjectField(this, field);
						return;
			case 5  : this.environment = pcStateManager.replaceStringField(this, field);
						return;
			case 6  : this.id = (Long) pcStateManager.replaceObjectField(this, field);
						return;
			case 7  : this.prevBuildTime = pcStateManager.replaceStringField(this, field);
						return;
			case 8  : this.resource = (Serializable) pcStateManager.replaceObjectField(this, field);
						return;
			case 9  : this.resourceHash = pcStateManager.replaceStringField(this, field);
						return;
			case 10  : this.resourceSize = pcStateManager.replaceIntField(this, field);
						return;
			case 11  : this.version = pcStateManager.replaceStringField(this, field);
						return;
			case 12  : this.versionLocked = (Boolean) pcStateManager.replaceObjectField(this, field);
						return;
			default  : throw new IllegalArgumentException();
		}
    }
	public void pcReplaceFields (int[] fields)
    {
		// Fields are replaced in array order, so an invalid entry throws after the earlier fields
		// were already replaced.
		for (int i = 0; i < fields.length; i++)
		{
			pcReplaceField(fields[i]);
		}
    }
	public void pcProvideField (int field)
    {
		// Mirror of pcReplaceField: it pushes the current field value to the StateManager instead
		// of pulling one, with the same index mapping and String or int variants.
		int pcBase = field - pcInheritedFieldCount;
		if (pcBase < 0)
		{
			throw new IllegalArgumentException();
		}
		switch (pcBase)
		{
			case 0  : pcStateManager.providedObjectField(this, field, this.application);
						return;
			case 1  : pcStateManager.providedObjectField(this, field, this.applicationEnvironmentDataAccess);
						return;
			case 2  : pcStateManager.providedObjectField(this, field, this.cachedDepData);
						return;
			case 3  : pcStateManager.providedObjectField(this, field, this.deployTime);
						return;
			case 4  : pcStateManager.providedObjectField(this, field, this.differentialDirectUpdates);
						return;
			case 5  : pcStateManager.providedStringField(this, field, this.environment);
						return;
			case 6  : pcStateManager.providedObjectField(this, field, this.id);
						return;
			case 7  : pcStateManager.providedStringField(this, field, this.prevBuildTime);
						return;
			case 8  : pcStateManager.providedObjectField(this, field, this.resource);
						return;
			case 9  : pcStateManager.providedStringField(this, field, this.resourceHash);
						return;
			case 10  : pcStateManager.providedIntField(this, field, this.resourceSize);
						return;
			case 11  : pcStateManager.providedStringField(this, field, this.version);
						return;
			case 12  : pcStateManager.providedObjectField(this, field, this.versionLocked);
						return;
			default  : throw new IllegalArgumentException();
		}
    }
	public void pcProvideFields (int[] fields)
    {
		for (int i = 0; i < fields.length; i++)
		{
			pcProvideField(fields[i]);
		}
    }
	/**
	 * Copies raw field values from another instance with no StateManager notification; reference
	 * fields such as the collection and the LOBs end up shared by both objects.
	 */
	protected void pcCopyField (ApplicationEnvironmentEntity from, int field)
    {
		int pcBase = field - pcInheritedFieldCount;
		if (pcBase < 0)
		{
			throw new IllegalArgumentException();
		}
		switch (pcBase)
		{
			case 0  : this.application = from.application;
						return;
			case 1  : this.applicationEnvironmentDataAccess = from.applicationEnvironmentDataAccess;
						return;
			case 2  : this.cachedDepData = from.cachedDepData;
						return;
			case 3  : this.deployTime = from.deployTime;
						return;
			case 4  : this.differentialDirectUpdates = from.differentialDirectUpdates;
						return;
			case 5  : this.environment = from.environment;
						return;
			case 6  : this.id = from.id;
						return;
			case 7  : this.prevBuildTime = from.prevBuildTime;
						return;
			case 8  : this.resource = from.resource;
						return;
			case 9  : this.resourceHash = from.resourceHash;
						return;
			case 10  : this.resourceSize = from.resourceSize;
						return;
			case 11  : this.version = from.version;
						return;
			case 12  : this.versionLocked = from.versionLocked;
						return;
			default  : throw new IllegalArgumentException();
		}
    }
	public void pcCopyFields (Object from, int[] fields)
    {
		// The argument must be an ApplicationEnvironmentEntity sharing this instance's
		// StateManager, and that manager must not be null. A different manager throws
		// IllegalArgumentException, and a null one throws IllegalStateException.
		ApplicationEnvironmentEntity o = (ApplicationEnvironmentEntity)from;
		if (o.pcStateManager != this.pcStateManager)
		{
			throw new IllegalArgumentException();
		}
		if (this.pcStateManager == null)
		{
			throw new IllegalStateException();
		}
		for (int i = 0; i < fields.length; i++)
		{
			pcCopyField(o, fields[i]);
		}
    }
	/**
	 * Like the other state queries that follow, this gives a neutral answer (null or false) when
	 * no StateManager is attached and otherwise asks the manager.
	 */
	public Object pcGetGenericContext ()
	{
		if (this.pcStateManager == null)
		{
			return null;
		}
		return this.pcStateManager.getGenericContext();
	}
	public Object pcFetchObjectId ()
	{
		if (this.pcStateManager == null)
		{
			return null;
		}
		return this.pcStateManager.fetchObjectId();
	}
	public boolean pcIsDeleted ()
	{
		if (this.pcStateManager == null)
		{
			return false;
		}
		return this.pcStateManager.isDeleted();
	}
	public boolean pcIsDirty ()
	{
		if (this.pcStateManager == null)
		{
			return false;
		}
		StateManager sm = this.pcStateManager;
		// The dirty check runs on the manager before isDirty is read.
		RedefinitionHelper.dirtyCheck(sm);
		return sm.isDirty();
	}
	public boolean pcIsNew ()
	{
		if (this.pcStateManager == null)
		{
			return false;
		}
		return this.pcStateManager.isNew();
	}
	public boolean pcIsPersistent ()
	{
		if (this.pcStateManager == null)
		{
			return false;
		}
		return this.pcStateManager.isPersistent();
	}
	public boolean pcIsTransactional ()
	{
		if (this.pcStateManager == null)
		{
			return false;
		}
		return this.pcStateManager.isTransactional();
	}
	public boolean pcSerializing ()
	{
		if (this.pcStateManager == null)
		{
			return false;
		}
		return this.pcStateManager.serializing();
	}
	public void pcDirty (String fieldName)
	{
		if (this.pcStateManager == null)
		{
			return;
		}
		this.pcStateManager.dirty(fieldName);
	}
	public StateManager pcGetStateManager ()
	{
		return this.pcStateManager;
	}
	public Object pcGetVersion ()
	{
		if (this.pcStateManager == null)
		{
			return null;
		}
		return this.pcStateManager.getVersion();
	}
	/**
	 * Synchronized so two threads cannot swap managers at once. An attached manager produces the
	 * result through its replaceStateManager, and the field takes whatever that returns; only an
	 * unmanaged instance takes sm directly.
	 */
	public synchronized void pcReplaceStateManager (StateManager sm)
		throws SecurityException
	{
		if (this.pcStateManager != null)
		{
			this.pcStateManager = this.pcStateManager.replaceStateManager(sm);
		}
		else
		{
			this.pcStateManager = sm;
		}
	}
	/**
	 * Both overloads throw InternalException every time; object ids for this class come from
	 * pcNewObjectIdInstance instead.
	 */
	public void pcCopyKeyFieldsToObjectId (FieldSupplier supplier, Object o)
	{
		throw new InternalException();
	}
	public void pcCopyKeyFieldsToObjectId (Object o)
	{
		throw new InternalException();
	}
	public void pcCopyKeyFieldsFromObjectId (FieldConsumer consumer, Object o)
	{
		LongId id = (LongId) o;
		// 6 plus the inherited count is id's position in pcFieldNames; the LongId's long value is
		// boxed into a Long for the consumer.
		consumer.storeObjectField(6 + pcInheritedFieldCount, new Long(id.getId()));
	}
	public void pcCopyKeyFieldsFromObjectId (Object o)
	{
		LongId id = (LongId) o;
		this.id = new Long(id.getId());
	}
	public Object pcNewObjectIdInstance (Object o)
	{
		// Builds a LongId from a string form; any non-String argument fails the cast.
		return new LongId((applicationEnvironmentEntityClass != null ? applicationEnvironmentEntityClass : (applicationEnvironmentEntityClass = loadClass(
			"com.ibm.ralsalor.admin.entity.ApplicationEnvironmentEntity"))),
			(String) o);
	}
	public Object pcNewObjectIdInstance ()
	{
		// Reads the id field directly, not through pcGetid, so no field-access notification is
		// sent.
		return new LongId((applicationEnvironmentEntityClass != null ? applicationEnvironmentEntityClass : (applicationEnvironmentEntityClass = loadClass(
			"com.ibm.ralsalor.admin.entity.ApplicationEnvironmentEntity"))),
			this.id);
	}
	/**
	 * Every accessor pair below follows the same pattern. When unmanaged, the getter returns the
	 * field and the setter assigns it. When managed, the getter first calls accessingField with
	 * the field's index, letting the manager load it before the read. The setter instead hands the
	 * old and new values to settingObjectField, settingStringField or settingIntField and does not
	 * assign the field itself.
	 */
	private static final ApplicationEntity pcGetapplication (ApplicationEnvironmentEntity o)
	{
		if (o.pcStateManager == null)
		{
			return o.application;
		}
		int i = ApplicationEnvironmentEntity.pcInheritedFieldCount + 0;
		o.pcStateManager.accessingField(i);
		return o.application;
	}
	private static final void pcSetapplication (ApplicationEnvironmentEntity o, ApplicationEntity val)
	{
		if (o.pcStateManager == null)
		{
			o.application = val;
			return;
		}
		o.pcStateManager.settingObjectField(o, ApplicationEnvironmentEntity.pcInheritedFieldCount + 0, o.application, val, 0);
	}
	private static final ApplicationVersionAccessDataEntity pcGetapplicationEnvironmentDataAccess (ApplicationEnvironmentEntity o)
	{
		if (o.pcStateManager == null)
		{
			return o.applicationEnvironmentDataAccess;
		}
		int i = ApplicationEnvironmentEntity.pcInheritedFieldCount + 1;
		o.pcStateManager.accessingField(i);
		return o.applicationEnvironmentDataAccess;
	}
	private static final void pcSetapplicationEnvironmentDataAccess (ApplicationEnvironmentEntity o, ApplicationVersionAccessDataEntity val)
	{
		if (o.pcStateManager == null)
		{
			o.applicationEnvironmentDataAccess = val;
			return;
		}
		o.pcStateManager.settingObjectField(o, ApplicationEnvironmentEntity.pcInheritedFieldCount + 1, o.applicationEnvironmentDataAccess, val, 0);
	}
	private static final Serializable pcGetcachedDepData (ApplicationEnvironmentEntity o)
	{
		if (o.pcStateManager == null)
		{
			return o.cachedDepData;
		}
		int i = ApplicationEnvironmentEntity.pcInheritedFieldCount + 2;
		o.pcStateManager.accessingField(i);
		return o.cachedDepData;
	}
	private static final void pcSetcachedDepData (ApplicationEnvironmentEntity o, Serializable val)
	{
		if (o.pcStateManager == null)
		{
			o.cachedDepData = val;
			return;
		}
		o.pcStateManager.settingObjectField(o, ApplicationEnvironmentEntity.pcInheritedFieldCount + 2, o.cachedDepData, val, 0);
	}
	private static final Date pcGetdeployTime (ApplicationEnvironmentEntity o)
	{
		if (o.pcStateManager == null)
		{
			return o.deployTime;
		}
		int i = ApplicationEnvironmentEntity.pcInheritedFieldCount + 3;
		o.pcStateManager.accessingField(i);
		return o.deployTime;
	}
	private static final void pcSetdeployTime (ApplicationEnvironmentEntity o, Date val)
	{
		if (o.pcStateManager == null)
		{
			o.deployTime = val;
			return;
		}
		o.pcStateManager.settingObjectField(o, ApplicationEnvironmentEntity.pcInheritedFieldCount + 3, o.deployTime, val, 0);
	}
	private static final Collection pcGetdifferentialDirectUpdates (ApplicationEnvironmentEntity o)
	{
		if (o.pcStateManager == null)
		{
			return o.differentialDirectUpdates;
		}
		int i = ApplicationEnvironmentEntity.pcInheritedFieldCount + 4;
		o.pcStateManager.accessingField(i);
		return o.differentialDirectUpdates;
	}
	private static final void pcSetdifferentialDirectUpdates (ApplicationEnvironmentEntity o, Collection val)
	{
		if (o.pcStateManager == null)
		{
			o.differentialDirectUpdates = val;
			return;
		}
		o.pcStateManager.settingObjectField(o, ApplicationEnvironmentEntity.pcInheritedFieldCount + 4, o.differentialDirectUpdates, val, 0);
	}
	private static final String pcGetenvironment (ApplicationEnvironmentEntity o)
	{
		if (o.pcStateManager == null)
		{
			return o.environment;
		}
		int i = ApplicationEnvironmentEntity.pcInheritedFieldCount + 5;
		o.pcStateManager.accessingField(i);
		return o.environment;
	}
	private static final void pcSetenvironment (ApplicationEnvironmentEntity o, String val)
	{
		if (o.pcStateManager == null)
		{
			o.environment = val;
			return;
		}
		o.pcStateManager.settingStringField(o, ApplicationEnvironmentEntity.pcInheritedFieldCount + 5, o.environment, val, 0);
	}
	private static final Long pcGetid (ApplicationEnvironmentEntity o)
	{
		if (o.pcStateManager == null)
		{
			return o.id;
		}
		int i = ApplicationEnvironmentEntity.pcInheritedFieldCount + 6;
		o.pcStateManager.accessingField(i);
		return o.id;
	}
	private static final void pcSetid (ApplicationEnvironmentEntity o, Long val)
	{
		if (o.pcStateManager == null)
		{
			o.id = val;
			return;
		}
		o.pcStateManager.settingObjectField(o, ApplicationEnvironmentEntity.pcInheritedFieldCount + 6, o.id, val, 0);
	}
	private static final String pcGetprevBuildTime (ApplicationEnvironmentEntity o)
	{
		if (o.pcStateManager == null)
		{
			return o.prevBuildTime;
		}
		int i = ApplicationEnvironmentEntity.pcInheritedFieldCount + 7;
		o.pcStateManager.accessingField(i);
		return o.prevBuildTime;
	}
	private static final void pcSetprevBuildTime (ApplicationEnvironmentEntity o, String val)
	{
		if (o.pcStateManager == null)
		{
			o.prevBuildTime = val;
			return;
		}
		o.pcStateManager.settingStringField(o, ApplicationEnvironmentEntity.pcInheritedFieldCount + 7, o.prevBuildTime, val, 0);
	}
	private static final Serializable pcGetresource (ApplicationEnvironmentEntity o)
	{
		if (o.pcStateManager == null)
		{
			return o.resource;
		}
		int i = ApplicationEnvironmentEntity.pcInheritedFieldCount + 8;
		o.pcStateManager.accessingField(i);
		return o.resource;
	}
	private static final void pcSetresource (ApplicationEnvironmentEntity o, Serializable val)
	{
		if (o.pcStateManager == null)
		{
			o.resource = val;
			return;
		}
		o.pcStateManager.settingObjectField(o, ApplicationEnvironmentEntity.pcInheritedFieldCount + 8, o.resource, val, 0);
	}
	private static final String pcGetresourceHash (ApplicationEnvironmentEntity o)
	{
		if (o.pcStateManager == null)
		{
			return o.resourceHash;
		}
		int i = ApplicationEnvironmentEntity.pcInheritedFieldCount + 9;
		o.pcStateManager.accessingField(i);
		return o.resourceHash;
	}
	private static final void pcSetresourceHash (ApplicationEnvironmentEntity o, String val)
	{
		if (o.pcStateManager == null)
		{
			o.resourceHash = val;
			return;
		}
		o.pcStateManager.settingStringField(o, ApplicationEnvironmentEntity.pcInheritedFieldCount + 9, o.resourceHash, val, 0);
	}
	private static final int pcGetresourceSize (ApplicationEnvironmentEntity o)
	{
		if (o.pcStateManager == null)
		{
			return o.resourceSize;
		}
		int i = ApplicationEnvironmentEntity.pcInheritedFieldCount + 10;
		o.pcStateManager.accessingField(i);
		return o.resourceSize;
	}
	private static final void pcSetresourceSize (ApplicationEnvironmentEntity o, int val)
	{
		if (o.pcStateManager == null)
		{
			o.resourceSize = val;
			return;
		}
		// resourceSize is the one int field, so its setter uses the int-specific call.
		o.pcStateManager.settingIntField(o, ApplicationEnvironmentEntity.pcInheritedFieldCount + 10, o.resourceSize, val, 0);
	}
	private static final String pcGetversion (ApplicationEnvironmentEntity o)
	{
		if (o.pcStateManager == null)
		{
			return o.version;
		}
		int i = ApplicationEnvironmentEntity.pcInheritedFieldCount + 11;
		o.pcStateManager.accessingField(i);
		return o.version;
	}
	private static final void pcSetversion (ApplicationEnvironmentEntity o, String val)
	{
		if (o.pcStateManager == null)
		{
			o.version = val;
			return;
		}
		o.pcStateManager.settingStringField(o, ApplicationEnvironmentEntity.pcInheritedFieldCount + 11, o.version, val, 0);
	}
	private static final Boolean pcGetversionLocked (ApplicationEnvironmentEntity o)
	{
		if (o.pcStateManager == null)
		{
			return o.versionLocked;
		}
		int i = ApplicationEnvironmentEntity.pcInheritedFieldCount + 12;
		o.pcStateManager.accessingField(i);
		return o.versionLocked;
	}
	private static final void pcSetversionLocked (ApplicationEnvironmentEntity o, Boolean val)
	{
		if (o.pcStateManager == null)
		{
			o.versionLocked = val;
			return;
		}
		o.pcStateManager.settingObjectField(o, ApplicationEnvironmentEntity.pcInheritedFieldCount + 12, o.versionLocked, val, 0);
	}

	/**
	 * Uses the StateManager when there is one. Without one, a stored detached state other than
	 * DESERIALIZED means detached, and so does a non-null id; anything else returns null, meaning
	 * unknown, because pcisDetachedStateDefinitive returns false. Example: a deserialized copy
	 * with id 42 reads as TRUE through the id check.
	 */
	public Boolean pcIsDetached ()
	{
		if (this.pcStateManager != null)
		{
			if (this.pcStateManager.isDetached())
			{
				return Boolean.TRUE;
			}
			return Boolean.FALSE;
		}
		if ((this.pcGetDetachedState() != null) && !(this.pcGetDetachedState() == PersistenceCapable.DESERIALIZED))
		{
			return Boolean.TRUE;
		}
		if (this.id != null)
		{
			return Boolean.TRUE;
		}
		if (!this.pcisDetachedStateDefinitive())
		{
			return null;
		}
		else if (this.pcGetDetachedState() == null)
		{
			return Boolean.FALSE;
		}
		return null;
	}
	private boolean pcisDetachedStateDefinitive ()
	{
		return false;
	}
	public Object pcGetDetachedState ()
	{
		return pcDetachedState;
	}
	public void pcSetDetachedState (Object state)
	{
		pcDetachedState = state;
	}
	private void writeObject (ObjectOutputStream out)
		throws IOException
	{
		// pcSerializing is read before the default write; if it was true, the detached state is
		// cleared afterwards. The transient pcStateManager and pcDetachedState are not written.
		boolean unset = pcSerializing();
		out.defaultWriteObject();
		if (unset)
			pcSetDetachedState(null);
	}
	private void readObject (ObjectInputStream in)
		throws IOException,java.lang.ClassNotFoundException
	{
		// Marks the instance DESERIALIZED before its fields are read, so pcIsDetached skips the
		// detached-state test and falls through to the id check.
		pcSetDetachedState(PersistenceCapable.DESERIALIZED);
		in.defaultReadObject();
	}
	/**
	 * Backs pcGetDetachedState and pcSetDetachedState; being transient, it is left out of the
	 * serialized form.
	 */
	private transient Object pcDetachedState;
}
