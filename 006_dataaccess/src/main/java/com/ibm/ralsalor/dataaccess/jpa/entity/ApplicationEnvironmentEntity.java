/*
 * Maps one row of APPLICATIONS_ENVIRONMENTS as a JPA entity: an application's build for one
 * environment and version, with its deployable resource and cached dependency data held as lazily
 * fetched LOBs. Each row must belong to an application and cascades every operation to an optional
 * access-data record and a lazily loaded collection of differential direct updates, whose own
 * applicationEnvironment fields own those links. Fields marked @Expose are the ones Gson writes
 * when told to skip unexposed fields, so neither LOB leaves through it. Because setResource resets
 * the cached dependency data, set the resource before any new cached data; equality and hashing
 * rest on the database id alone.
 */
package com.ibm.ralsalor.dataaccess.jpa.entity;

import com.google.gson.annotations.Expose;
import com.ibm.ralsalor.admin.common.annotations.RDAttr;
import com.ibm.ralsalor.dataaccess.datastore.DataUtil;
import com.ralsalor.common.type.AuthenticityCheckRule;

import java.io.Serializable;
import java.util.Collection;
import java.util.Date;

import javax.persistence.Basic;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Enumerated;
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

/**
 * The persistent class for the APPLICATIONS_ENVIRONMENTS database table.
 * 
 */
@Entity
@Table(name="APPLICATIONS_ENVIRONMENTS")
public class ApplicationEnvironmentEntity implements Serializable, Debuggable {

	private static final long serialVersionUID = 178925673803L;

	/**
	 * The database identity column assigns the key, so it stays null until the row is inserted and
	 * flushed, and equals and hashCode depend on it.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name="ID")
	private Long id;

	/**
	 * Required link: optional=false and nullable=false make a missing application fail at flush
	 * rather than store an orphan row.
	 */
	@ManyToOne(optional=false)
	@JoinColumn(name="APPLICATION_ID", referencedColumnName="ID", nullable=false, updatable=true)
	@Expose
	private ApplicationEntity application;

	@Basic(optional = false)
	@Column(name="ENVIRONMENT", length=254)
	@Expose
	@RDAttr(sampleval = "android", descr = "The platform environment of the app version: android, iphone, ...")
	private String	environment;

	@Basic(optional = false)
	@Column(name="VERSION", length=254)
	@Expose
	@RDAttr(sampleval = "1.0", descr = "The version number of the app version.")
	private String	version;

	@Basic(optional = false)
	@Column(name="DEPLOY_TIME")
	@Expose
	@RDAttr(sampleval = "2014-04-13T00:18:36.979Z", descr = "The date in ISO 8601 format when the adapter was deployed.")
	private Date deployTime;
	
	/**
	 * Kept as text, unlike deployTime, so the value is stored exactly as given with no date
	 * conversion.
	 */
	@Basic(optional = true)
	@Column(name="PREV_BUILD_TIME", length=254)
	@Expose
	@RDAttr(sampleval = "1409133967004", descr = "The timestamp of when the app that was deployed previously was built.")
	private String prevBuildTime;

	/**
	 * Stored by constant name, so renaming a constant breaks existing rows; the 15-character
	 * column bounds the names that fit.
	 */
	@Basic(optional = true)
	@Column(name="AUTHENTICITY_CHECK_RULE", length=15)
	@Enumerated(javax.persistence.EnumType.STRING)
	@Expose
	@RDAttr(sampleval = "DISABLED", descr = "Whether the authenticity is checked. Possible values are: " +
			"<code>ENABLED</code>, <code>IGNORED</code>, <code>DISABLED</code>.")
	private AuthenticityCheckRule	authenticityCheckRule;

	@Basic(optional = false)
	@Column(name="VERSION_LOCKED")
	@Expose
	@RDAttr(sampleval = "false", descr = "Whether the version is locked.")
	private Boolean	versionLocked;

	@Basic(optional = false)
	@Column(name="RESOURCE_HASH", length=254)
	@Expose
	private String	resourceHash;
	
	/**
	 * Lazy fetch on a basic field is only a hint in JPA, so a provider may still load the blob
	 * with the entity.
	 */
	@Basic(optional = false, fetch = FetchType.LAZY)
	@Lob
	@Column(name="DEPLOYABLE_RESOURCE")
	private Serializable	resource;
	
	@Basic(optional = false, fetch = FetchType.LAZY)
	@Lob
	@Column(name="CACHED_DEP_DATA")
	private Serializable cachedDepData;

	/**
	 * mappedBy puts the foreign key in the access-data table; cascade ALL persists, merges and
	 * removes it along with this entity.
	 */
	@OneToOne(optional=true, mappedBy="applicationEnvironment", cascade={CascadeType.ALL})
	private ApplicationVersionAccessDataEntity	applicationEnvironmentDataAccess;
	
	@OneToMany(mappedBy="applicationEnvironment", cascade=CascadeType.ALL, fetch = FetchType.LAZY)
	private Collection<DifferentialDirectUpdateEntity> differentialDirectUpdates;
	
    /**
     * JPA requires this no-argument constructor to build instances from query results.
     */
    public ApplicationEnvironmentEntity(){} 

	public ApplicationEnvironmentEntity(final Long id) {
		this.id = id;
	}

	/**
	 * Assigns every argument directly, so the null defaults of the setters do not apply and
	 * prevBuildTime stays null; resource and cachedDepData are set independently, unlike through
	 * setResource.
	 */
	public ApplicationEnvironmentEntity( final Long id, final ApplicationEntity application, final String environment,
								final String version,
								final Date deployTime,
								final AuthenticityCheckRule authenticityCheckRule, final Boolean versionLocked,
								final String resourcehash,
								final Serializable resource, final Serializable cachedDepData) {
		this.id = id;
		this.application = application;
		this.environment = environment;
		this.version = version;
		this.deployTime = deployTime;
		this.authenticityCheckRule = authenticityCheckRule;
		this.versionLocked = versionLocked;
		this.resourceHash = resourcehash;
		this.resource = resource;
		this.cachedDepData = cachedDepData;
	}


	public Long getId() {
		return id;
	}

	public void setId(final Long id) {
		this.id = id;
	}

	public ApplicationEntity getApplication() {
		return application;
	}

	public void setApplication(final ApplicationEntity application) {
		this.application = application;
	}

	public String getEnvironment() {
		return environment;
	}
	public void setEnvironment(final String environment) {
		// Null becomes an empty string so the non-optional column always receives a value.
		this.environment = environment == null ? "" : environment;
	}

	public String getVersion() {
		return version;
	}
	public void setVersion(final String version) {
		this.version = version == null ? "" : version;
	}

	public Date getDeployTime() {
		return deployTime;
	}
	public void setDeployTime(final Date deployTime) {
		// Null is replaced by the time of this call, not the time of the flush.
		this.deployTime = deployTime == null ? new Date()  : deployTime;
	}
	
	public String getPrevBuildTime() {
		return prevBuildTime;
	}

	public void setPrevBuildTime(final String prevBuildTime) {
		this.prevBuildTime = prevBuildTime;
	}

	public AuthenticityCheckRule getAuthenticityCheckRule() {
		return authenticityCheckRule;
	}

	public void setAuthenticityCheckRule(final AuthenticityCheckRule authenticityCheckRule) {
		this.authenticityCheckRule= authenticityCheckRule;
	}

	public Boolean getVersionLocked() {
		return versionLocked;
	}

	public void setVersionLocked(final Boolean versionLocked) {
		this.versionLocked = versionLocked; 
	}

	public String getResourceHash() {
		return resourceHash;
	}

	public void setResourceHash(final String resourcehash) {
		this.resourceHash = resourcehash;
	}

	public Serializable getResource() {
		return resource;
	}

	/**
	 * Call before setCachedDepData when both change, or the cached data just set is lost.
	 */
	public void setResource(final Serializable resource) {
		this.resource = resource;
		this.cachedDepData = new byte[0]; // a new resource invalidates the cached dependency data
	}
	
	public Serializable getCachedDepData() {
		return cachedDepData;
	}

	public void setCachedDepData(final Serializable depData) {
		this.cachedDepData = depData;
	}

	public ApplicationVersionAccessDataEntity getApplicationEnvironmentDataAccess() {
		return applicationEnvironmentDataAccess;
	}
	
	public void setApplicationEnvironmentDataAccess(final ApplicationVersionAccessDataEntity applicationEnvironmentDataAccess) {
		this.applicationEnvironmentDataAccess = applicationEnvironmentDataAccess;
	}
	
	public Collection<DifferentialDirectUpdateEntity> getDifferentialDirectUpdates() {
		return differentialDirectUpdates;
	}

	public void setDifferentialDirectUpdates(final Collection<DifferentialDirectUpdateEntity> differentialDirectUpdates) {
		this.differentialDirectUpdates = differentialDirectUpdates;
	}
	
    @Override
    public int hashCode() {
        // With a null id the hash is 0, and it changes once the row is persisted, so an unsaved
        // entity placed in a hash set or map can no longer be found there after saving.
        int hash = 0;
        hash += (id!= null) ? id.hashCode() : 0;

        return hash;
    }

    @Override
    public boolean equals(final Object pObject) {
        if (!(pObject instanceof ApplicationEnvironmentEntity)) {
            return false;
        }
        final ApplicationEnvironmentEntity other = (ApplicationEnvironmentEntity) pObject;
        // On an unsaved entity this prints a warning and trips the assertion only when assertions
        // are enabled; otherwise the comparison goes on with a null id.
        if(this.id == null){
			System.err.println("Illegal call of equals on object that is not yet persisted!");
        	assert(false);
        }
        return DataUtil.isEqual( this.id,other.id);
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName() + '[' + toPrimitiveString(this) + ']';
    }

    /**
     * Null-safe and static, so callers can render an entity that may be absent without checking
     * first.
     */
    static String toPrimitiveString(final ApplicationEnvironmentEntity entity) {
    	if (entity == null) {
    		return "null";
    	}
    	
    	String idStr = null;
		// A null id throws here and is caught, so an unsaved entity shows the "unkown" label
		// instead of failing.
		try {
			idStr = entity.getId().toString();
		}
		catch (final Exception e) {
			idStr = "unkown";
		}
    	
    	final StringBuilder sb = new StringBuilder();
    	sb.append("id=").append(idStr);
    	// The application is rendered through its own toString; the LOBs and the lazy collections
    	// are left out, so printing does not force them to load.
    	sb.append(", application=").append(entity.getApplication());
    	sb.append(", environment=").append(entity.getEnvironment());
    	sb.append(", version=").append(entity.getVersion());
    	sb.append(", deployTime=").append(entity.getDeployTime());
    	sb.append(", authenticityCheckRule=").append(entity.getAuthenticityCheckRule());
    	sb.append(", versionLocked=").append(entity.getVersionLocked());
    	sb.append(", resourceHash=").append(entity.getResourceHash());
     
    	return sb.toString();
    }

    @Override
	public String toStringDebug() {
        // Same text as toString but without the class-name wrapper.
        return toPrimitiveString(this);
    }

    @Override
    public String getEntitySimpleName() {
    	// Returns the runtime class, so a subclass or a provider proxy reports its own simple
    	// name.
    	return this.getClass().getSimpleName();
    }
    
}
