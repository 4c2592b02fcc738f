/*
 * JPA entity for one row of APPLICATIONS_ENVIRONMENTS: a deployed version of an application on one
 * platform environment, with its deploy time, authenticity rule, lock flag, resource hash and two
 * large serialized payloads. The scalar fields are marked for Gson exposure; the payloads and the
 * link to the access-data entity are not. Setters replace null environment, version and deploy
 * time with defaults, and replacing the resource clears the cached data. Identity rests only on
 * the database-generated id, and toString and toStringDebug build their text through
 * toPrimitiveString.
 */
package com.ibm.ralsalor.dataaccess.jpa.entity;

import com.google.gson.annotations.Expose;
import com.ibm.ralsalor.admin.common.annotations.RDAttr;
import com.ibm.ralsalor.dataaccess.datastore.DataUtil;
import com.ralsalor.common.type.AuthenticityCheckRule;

import java.io.Serializable;
import java.util.Date;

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
import javax.persistence.OneToOne;
import javax.persistence.Table;

@Entity
@Table(name = "APPLICATIONS_ENVIRONMENTS")
public class ApplicationEnvironmentEntity implements java.io.Serializable, Debuggable {

    private static final long serialVersionUID = 178925673803L;

    /**
     * Assigned by the database identity column on insert, so it stays null for a new entity until
     * it is persisted and flushed; equals and hashCode depend on it.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "ID")
    private Long id;

    /**
     * Owning side of the link to the application; with updatable = false, pointing an already
     * stored row at another application does not change the APPLICATION_ID column.
     */
    @ManyToOne(optional = false)
    @JoinColumn(name = "APPLICATION_ID", referencedColumnName = "ID", nullable = false, updatable = false)
    @Expose
    private ApplicationEntity application;

    @Basic(optional = false)
    @Column(name = "ENVIRONMENT", length = 254)
    @Expose
    @RDAttr(descr = "The platform environment of the app version: android, iphone, ...", sampleval = "android")
    private String environment;

    @Basic(optional = false)
    @Column(name = "VERSION", length = 254)
    @Expose
    @RDAttr(descr = "The version number of the app version.", sampleval = "1.0")
    private String version;

    @Basic(optional = false)
    @Column(name = "DEPLOY_TIME")
    @Expose
    @RDAttr(descr = "The date in ISO 8601 format when the adapter was deployed.", sampleval = "2014-04-13T00:18:36.979Z")
    private Date deployTime;

    @Basic(optional = true)
    @Column(name = "AUTHENTICITY_CHECK_RULE", length = 15)
    @Enumerated(EnumType.STRING)
    @Expose
    @RDAttr(descr = "Whether the authenticity is checked. Possible values are: <code>ENABLED</code>, "
            + "<code>IGNORED</code>, <code>DISABLED</code>.", sampleval = "DISABLED")
    private AuthenticityCheckRule authenticityCheckRule;

    @Basic(optional = false)
    @Column(name = "VERSION_LOCKED")
    @Expose
    @RDAttr(descr = "Whether the version is locked.", sampleval = "false")
    private Boolean versionLocked;

    @Basic(optional = false)
    @Column(name = "RESOURCE_HASH", length = 254)
    @Expose
    private String resourceHash;

    /**
     * Lazy fetch is a hint to the JPA provider for this LOB; toPrimitiveString never reads it, so
     * printing the entity does not ask for the payload.
     */
    @Basic(optional = false, fetch = FetchType.LAZY)
    @Column(name = "DEPLOYABLE_RESOURCE")
    @Lob
    private Serializable resource;

    @Basic(optional = false, fetch = FetchType.LAZY)
    @Column(name = "CACHED_DEP_DATA")
    @Lob
    private Serializable cachedDepData;

    /**
     * Inverse side, mapped by the applicationEnvironment field of the other entity; with
     * CascadeType.ALL, persist, merge and remove on this entity carry over to it.
     */
    @OneToOne(cascade = CascadeType.ALL, mappedBy = "applicationEnvironment", optional=true)
    private ApplicationVersionAccessDataEntity applicationEnvironmentDataAccess;

    public ApplicationEnvironmentEntity() {
    }

    public ApplicationEnvironmentEntity(Long id) {
        this.id = id;
    }

    /**
     * Assigns fields directly, so none of the setter defaults apply here: nulls stay null, and the
     * adapter argument becomes the resource without clearing cachedDepData.
     */
    public ApplicationEnvironmentEntity(Long id, ApplicationEntity application, String environment, String version, Date deployTime,
            AuthenticityCheckRule authenticityCheckRule, Boolean versionLocked, String resourceHash, Serializable adapter,
            Serializable cachedDepData) {
        this.id = id;
        this.application = application;
        this.environment = environment;
        this.version = version;
        this.deployTime = deployTime;
        this.authenticityCheckRule = authenticityCheckRule;
        this.versionLocked = versionLocked;
        this.resourceHash = resourceHash;
        this.resource = adapter;
        this.cachedDepData = cachedDepData;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public ApplicationEntity getApplication() {
        return application;
    }

    public void setApplication(ApplicationEntity application) {
        this.application = application;
    }

    public String getEnvironment() {
        return environment;
    }

    public void setEnvironment(String environment) {
        // A null argument is stored as an empty string, so the non-optional column gets a value.
        this.environment = environment != null ? environment : "";
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version != null ? version : "";
    }

    public Date getDeployTime() {
        return deployTime;
    }

    public void setDeployTime(Date deployTime) {
        // A null argument is replaced by the time of this call.
        this.deployTime = (deployTime != null) ? deployTime : new Date();
    }

    public AuthenticityCheckRule getAuthenticityCheckRule() {
        return authenticityCheckRule;
    }

    public void setAuthenticityCheckRule(AuthenticityCheckRule authenticityCheckRule) {
        this.authenticityCheckRule = authenticityCheckRule;
    }

    public Boolean getVersionLocked() {
        return versionLocked;
    }

    public void setVersionLocked(Boolean versionLocked) {
        this.versionLocked = versionLocked;
    }

    public String getResourceHash() {
        return resourceHash;
    }

    public void setResourceHash(String resourceHash) {
        this.resourceHash = resourceHash;
    }

    public Serializable getResource() {
        return resource;
    }

    public void setResource(Serializable resource) {
        this.resource = resource;
        // Any earlier cached data is dropped and replaced by an empty byte array, so
        // setCachedDepData must come after setResource or its value is lost.
        this.cachedDepData = new byte[0];
    }

    public Serializable getCachedDepData() {
        return cachedDepData;
    }

    public void setCachedDepData(Serializable depData) {
        this.cachedDepData = depData;
    }

	public ApplicationVersionAccessDataEntity getApplicationEnvironmentDataAccess() {
		return applicationEnvironmentDataAccess;
	}

	public void setApplicationEnvironmentDataAccess(
			ApplicationVersionAccessDataEntity applicationEnvironmentDataAccess) {
		this.applicationEnvironmentDataAccess = applicationEnvironmentDataAccess;
	}

	@Override
	public int hashCode() {
		// An unsaved entity hashes to 0, and the hash changes once an id is assigned; an entity
		// put into a hash-based set before persisting can then no longer be found.
		int hash = id != null ? id.hashCode() : 0;
		return hash;
	}
	
	@Override
	public boolean equals(Object pId) {
		if (!(pId instanceof ApplicationEnvironmentEntity)) {
			return false;
		}
		ApplicationEnvironmentEntity apev = (ApplicationEnvironmentEntity) pId;
		// Comparing an unsaved entity prints a warning and fails the assertion only when
		// assertions are enabled; otherwise the ids are still compared through DataUtil.isEqual.
		if (getId() == null) {
			System.err.println("Illegal call of equals on object that is not yet persisted!");
			assert (false);
		}
		return DataUtil.isEqual(getId(), apev.getId());
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[" + toPrimitiveString(this) + "]";
	}

	static String toPrimitiveString(ApplicationEnvironmentEntity ae) {
		if (ae == null) {
			return "null";
		}
		String id;
		try {
			// A null id throws a NullPointerException here, which is caught, and "unkown" is
			// printed in its place.
			id = ae.getId().toString();
		} catch (Exception e) {
			id = "unkown";
		}
		StringBuilder sb = new StringBuilder();
		// The application is rendered by its own toString; resource, cachedDepData and the
		// access-data link are left out of the text.
		return sb.append("id=").append(id).append(", application=").append(ae.getApplication()).append(", environment=")
				.append(ae.getEnvironment()).append(", version=").append(ae.getVersion()).append(", deployTime=")
				.append(ae.getDeployTime()).append(", authenticityCheckRule=").append(ae.getAuthenticityCheckRule())
				.append(", versionLocked=").append(ae.getVersionLocked()).append(", resourceHash=")
				.append(ae.getResourceHash()).toString();
	}

	@Override
	public String toStringDebug() {
		// Same text as toString, without the class-name prefix and brackets.
		return toPrimitiveString(this);
	}

	@Override
	public String getEntitySimpleName() {
		return getClass().getSimpleName();
	}
}
