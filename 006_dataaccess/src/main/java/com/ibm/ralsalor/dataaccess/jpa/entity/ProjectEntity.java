package com.ibm.ralsalor.dataaccess.jpa.entity;

import com.google.gson.annotations.Expose;
import com.ibm.ralsalor.admin.common.annotations.RDAttr;
import com.ibm.ralsalor.dataaccess.datastore.DataUtil;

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

/**
 * This is an entity class representing a row from the PROJECT table (which represents a Ralsalor Project).
 * It is mapped using JPA, persisted by Apache OpenJPA and can be converted to a JSON object using the GSON library.
 */
@Entity
@Table (name ="PROJECT", uniqueConstraints = {@UniqueConstraint(columnNames = {"NAME"})})
@NamedQuery(name = "ProjectEntity.findAllProjectEntities", query = "SELECT p FROM ProjectEntity p")
public class ProjectEntity implements Serializable, Debuggable {
    // Keep this constant fixed so serialized instances stay readable after the class changes.
    private static final long serialVersionUID = 178925673803L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "ID")
    private Long id;
    
    @Column(name = "NAME", length = 254, nullable = false)
    @Basic(optional = false)
    @RDAttr(descr = "The name of the project, which is the context root of the runtime.", sampleval = "myproject")
    @Expose
    private String name;
    
    @Column(name = "SYNC_STATUS", length = 100)
    @Basic(optional = true)
    private String synchronizationStatus;
    
    // REMOVE is not cascaded here, so deleting a project does not remove its latest transaction
    // through this link. Removal cascades only through the transactions collection.
    @OneToOne(optional = true, cascade={CascadeType.MERGE, CascadeType.PERSIST, CascadeType.REFRESH})
    @JoinColumn (name ="LATEST_TRANS", referencedColumnName="ID", nullable = true)
    private TransactionEntity latestTransaction;
    
    @Column(name = "LATEST_FINISHED_TRANS")
    @Basic(optional = false)
    private Long latestFinishedTransactionId = new Long(-1);
    
    // Cascades every operation, including remove, to the project's transactions, and loads them on
    // first access.
    @OneToMany(mappedBy="project", cascade=javax.persistence.CascadeType.ALL, fetch=FetchType.LAZY)
    private Collection<TransactionEntity> transactions;

    /**
     * Important note: To make sure that cascading delete works when persisting instances of this class, always keep both directions in sync.
     * For example remove an Application from an Project when removing the Project like this:
     * <br/><br/>
     *    {@link ApplicationEntity} deletedApplication = ...
     *    <br/>deletedApplication.removeProject(this);
     *    <br/>this.getApplications().remove(deletedApplication);
     */
    @ManyToMany(cascade=CascadeType.ALL)
    @JoinTable(
            name="PROJECT_APPLICATIONS", 
            joinColumns=
                @JoinColumn(
                        name="PROJECT_ID"
                        , referencedColumnName="ID"
                        , nullable=false
                        ) 
            ,
            inverseJoinColumns=
                @JoinColumn(
                        name="APPLICATION_ID"
                        , referencedColumnName="ID"
                        , nullable=false
                ) 
            )
    private java.util.Collection<ApplicationEntity> applications;

    /**
     * Important note: To make sure that cascading delete works when persisting instances of this class, always keep both directions in sync.
     * For example remove an Adapter from an Project when removing the Project like this:
     * <br/><br/>
     *    {@link AdapterEntity} deletedAdapter = ...
     *    <br/>deletedAdapter.removeProject(this);
     *    <br/>this.getAdapters().remove(deletedAdapter);
     */
    @ManyToMany(cascade=CascadeType.ALL)
    @JoinTable(
            name="PROJECT_ADAPTERS", 
            joinColumns=
                @JoinColumn(
                        name="PROJECT_ID"
                        , referencedColumnName="ID"
                        , nullable=false
                        ) 
            ,
            inverseJoinColumns=
                @JoinColumn(
                        name="ADAPTER_ID"
                        , referencedColumnName="ID"
                        , nullable=false
                ) 
            )
    private java.util.Collection<AdapterEntity> adapters;

    // Cascades every operation, including remove, to the project's beacon triggers, and loads them
    // on first access.
    @OneToMany(mappedBy="project", cascade=CascadeType.ALL, fetch=FetchType.LAZY)
    private java.util.Collection<BeaconTriggerEntity> beaconTriggers;


    public ProjectEntity() {
        // Matches the default that the getter and setter apply to a null status.
        this.synchronizationStatus = "ok";
    }

    public ProjectEntity(Long id) {
        // Chains to the default constructor so the synchronization status starts as "ok".
        this();
        this.id = id;
    }

    public ProjectEntity(Long id, String name) {
        this(id);
        // Uses the setter so a null name becomes "".
        setName(name);
    }

    /**
     * @return The entity's primary key.
     */
    public Long getId() {
        return id;
    }

    /**
     * Set the entity's primary key.
     * @param id The id.
     */
    public void setId(Long id) {
        this.id = id;
    }

    /**
     * @return The name of the project.
     */
    public String getName() {
        // Null reads as "", so callers never need a null check.
        return name != null ? name : "";  //$NON-NLS-1$
    }

    /**
     * Sets the name of this project.
     * @param name The new name.
     */
    public void setName(String name) {
        // Null is stored as "", so NAME, which is non-nullable and unique, never receives null
        // through this setter.
        this.name = name != null ? name : "";  //$NON-NLS-1$
    }

    public String getSynchronizationStatus() {
        return synchronizationStatus != null ? synchronizationStatus : "ok";
    }

    public void setSynchronizationStatus(String synchronizationStatus) {
        // Truncates to 99 characters so the value fits the 100-character SYNC_STATUS column; for
        // example a 150-character message is stored as its first 99 characters.
        if(synchronizationStatus != null && synchronizationStatus.length() > 99) {
            synchronizationStatus = synchronizationStatus.substring(0, 99);
        }
        // Null is stored as "ok", so the field is never null after this setter; the getter applies
        // the same default to values loaded as null.
        this.synchronizationStatus = synchronizationStatus != null ? synchronizationStatus : "ok";
    }

    /**
     * @return The latest transaction on this project.
     */
    public TransactionEntity getLatestTransaction() {
        return latestTransaction;
    }
    
    /**
     * Sets the latest transaction on this project
     * @param latestTransaction The latest transaction.
     */
    public void setLatestTransaction(TransactionEntity latestTransaction) {
        this.latestTransaction = latestTransaction;
    }
    
    /**
     * @return The latest finished transaction in this runtime. If there is no such transaction then -1 is returned.
     */
    public long getLatestFinishedTransactionId() {
        // A null column value is reported as -1, the same value used for "no finished
        // transaction".
        if(latestFinishedTransactionId == null) {
            return -1;
        }
        else {
            return latestFinishedTransactionId;
        }
    }

    /**
     * Sets the latest finished transaction id for this project.
     * @param latestFinishedTransactionId An id to set. Could be -1 if there is no finished transaction id.
     */
    public void setLatestFinishedTransactionId(long latestFinishedTransactionId) {
        this.latestFinishedTransactionId = new Long(latestFinishedTransactionId);
    }
    
    /**
     * @return All transactions on this project.
     */
    public Collection<TransactionEntity> getTransactions() {
        return transactions;
    }

    /**
     * Set all transactions on this project.
     * @param transactions A list of transactions to register on this entity.
     */
    public void setTransactions(Collection<TransactionEntity> transactions) {
        this.transactions = transactions;
    }
    
    /**
     * @return All applications that are part of this project.
     */
    public java.util.Collection<ApplicationEntity> getApplications() {
        return applications;
    }

    /**
     * Set this project's applications.
     * @param applications The applications to set.
     */
    public void setApplications(java.util.Collection<ApplicationEntity> applications) {
        this.applications = applications;
    }
    
    /**
     * Removes the given application from this project. 
     * <br/>
     * !Important note: This method ensures that all existing relationships are removed as well (in both directions)!
     * @param applicationToRemove The application to remove.
     * @return A flag indicating whether the list of applications is empty now.
     */
    public boolean removeApplication(ApplicationEntity applicationToRemove) {
        Collection<ApplicationEntity> applications = this.getApplications();
        // This side is removed first, and the inverse side is updated only when something was
        // actually removed. The applications collection must be non-null, or this call throws.
        boolean removed = applications.remove(applicationToRemove);
        if(removed) {
            applicationToRemove.removeProject(this);
        }
        // Reports emptiness even when the given application was not in the collection.
        return applications.isEmpty();
    }

    /**
     * Gets all adapters that are part of this project.
     * @return All adapters of this entity.
     */
    public java.util.Collection<AdapterEntity> getAdapters() {
        return adapters;
    }

    /**
     * Sets all adapters that are part of this project.
     * @param adapters All adapters to set.
     */
    public void setAdapters(java.util.Collection<AdapterEntity> adapters) {
        this.adapters = adapters;
    }
    
    /**
     * Removes the given adapter from this project.
     * <br/>
     * !Important note: This method ensures that all existing relationships are removed as well (in both directions)!
     * @param adapterToRemove The adapter to remove.
     * @return A flag indicating whether the list of adapters is empty now.
     */
    public boolean removeAdapter(AdapterEntity adapterToRemove) {
        Collection<AdapterEntity> applications = this.getAdapters();
        // Same order as removeApplication: the inverse side is updated only when this collection
        // changed. The adapters collection must be non-null.
        boolean removed = applications.remove(adapterToRemove);
        if(removed) {
            adapterToRemove.removeProject(this);
        }
        // Reports emptiness even when the given adapter was not in the collection.
        return applications.isEmpty();
    }

    /**
     * @return All beacon triggers associated to this project.
     */
    public java.util.Collection<BeaconTriggerEntity> getBeaconTriggers() {
        return beaconTriggers;
    }

    /**
     * Sets all beacon triggers associated to this project.
     * @param beaconTriggers All beacon triggers to set.
     */
    public void setBeaconTriggers(java.util.Collection<BeaconTriggerEntity> beaconTriggers) {
        this.beaconTriggers = beaconTriggers;
    }
    
    /**
     * @see java.lang.Object#hashCode()
     */
    public int hashCode() {
        int hash = 0;
        // The hash depends only on the id, matching equals. The id must not change while the
        // entity sits in a hash-based collection, or it can no longer be found there.
        hash += (getId() != null ? getId().hashCode() : 0);
        return hash;
    }

    /**
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object pObject) {
        if (!(pObject instanceof ProjectEntity)) {
            return false;
        }
        ProjectEntity other = (ProjectEntity) pObject;
        // An unpersisted entity has no id yet. This branch only logs, and the assert fails only
        // when assertions are enabled; otherwise the id comparison below still runs.
        if (this.getId() == null) {
            System.err.println("Illegal call of equals on object that is not yet persisted!");
            assert(false);
        }

        //We assume that if the id's match the entities are equal. Note that it works with 'null' values as well
        return DataUtil.isEqual(getId(), other.getId()); 
    }

    /**
     * @see java.lang.Object#toString()
     */
    public String toString() {
        try {
            // Reads the name field directly, so a missing name prints as "null" rather than "".
            return this.getClass().getName() + "[ id=" + getId() + " ](" + name + ")";
        }
        catch(Exception error1) {
            try {
                return this.getClass().getName() + "[ id=unknown ](" + name + ")";
            }
            catch(Exception error2) {
                return this.getClass().getName() + "[ id=unknown ]";
            }
        }
    }
    
    /**
     * Formats the given entity as a human readable String, suitable for log or test output.
     * @param entity The entity to print or null.
     * @return A String representing the given entity.
     */
    static String toPrimitiveString(ProjectEntity entity) {
        if(entity == null) {
            return "null"; //$NON-NLS-1$
        }
        String id = null;
        try {
            // A null id throws here and is printed as "unkown" instead.
            id = entity.getId().toString();
        }
        catch(Exception error) {
            id = "unkown";  //$NON-NLS-1$
        }
        StringBuilder sb = new StringBuilder();
            sb  .append("id=") //$NON-NLS-1$
                .append(id) 
                .append(", ") //$NON-NLS-1$
                .append("name=") //$NON-NLS-1$
                .append(entity.getName());
        return sb.toString();
    }

    /**
     * @see com.ibm.ralsalor.dataaccess.jpa.entity.Debuggable#toStringDebug()
     */
    public String toStringDebug() {
        return toPrimitiveString(this);
    }
    
    /**
     * @see com.ibm.ralsalor.dataaccess.jpa.entity.Debuggable#getEntitySimpleName()
     */
    public String getEntitySimpleName() {
        return this.getClass().getSimpleName();
    }
}
