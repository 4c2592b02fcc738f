/*
 * Maps one differential direct update record for an application environment and skin name to the
 * DIFFERENTIAL_DIRECT_UPDATE table: a nullable zip LOB, a required checksum-list LOB and a
 * previous-checksum string. The two LOBs are held as Serializable so the lifecycle hooks can swap
 * in DataStoreLazyLoadingSerializable placeholders after a read or a refresh copy. Before a write
 * and on rollback, those LOBs are checked for modification alongside the base entity's own state.
 * A static helper builds a map-reduce JavaScript fragment that indexes these records under their
 * owning environment.
 */
package com.ibm.ralsalor.admin.entity;

import com.google.gson.annotations.Expose;
import com.ibm.ralsalor.admin.common.annotations.CloudantNonByteArray;
import com.ibm.ralsalor.admin.common.annotations.GeneratedEntityMethod;
import com.ibm.ralsalor.admin.common.annotations.IgnoreForCloudant;
import com.ibm.ralsalor.admin.common.util.exceptions.SystemException;
import com.ibm.ralsalor.admin.datastore.DataStoreLazyLoadingSerializable;
import com.ibm.ralsalor.admin.datastore.DataStoreManager;
import com.ibm.ralsalor.admin.datastore.FieldAccessor;

import java.io.Serializable;
import java.util.List;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "DIFFERENTIAL_DIRECT_UPDATE")
public class DifferentialDirectUpdateEntity extends BaseEntity implements Serializable, Debuggable {

    private static final long serialVersionUID = -1640816384663807569L;

    /**
     * Passed to the superclass by both constructors and matched against doc.mfpEntityType in the
     * map-reduce fragment, so stored documents written under another value would not match that
     * test.
     */
    public static final String MFP_ENTITY_TYPE = "DifferentialDirectUpdate";



    /**
     * Filled from the database identity column; onPersist and afterRead both push the generated id
     * in through setId.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "ID")
    @IgnoreForCloudant
    private Long id;

    /**
     * Required owner; prepareForDelete notifies it through onDelete when this record is deleted.
     */
    @ManyToOne(optional = false)
    @JoinColumn(name = "APPLICATION_ENVIRONMENT_ID", referencedColumnName = "ID", nullable = false, updatable = true)
    @Expose
    private ApplicationEnvironmentEntity applicationEnvironment;

    /**
     * Optional lazily fetched LOB; its lazy placeholders are created with the name
     * "differentialDirectZip" and the flag false.
     */
    @Basic(optional = true, fetch = FetchType.LAZY)
    @Lob
    @Column(name = "DIFFERENTIAL_DIRECT_ZIP", nullable = true)
    @Expose
    private Serializable differentialDirectZip;

    @Basic(optional = false, fetch = FetchType.LAZY)
    @Lob
    @Column(name = "LIST_CURRENT_CHECKSUMS")
    @Expose
    @CloudantNonByteArray
    private Serializable listCurrentChecksums;

    /**
     * The 254 length is the limit the setter truncates to.
     */
    @Basic(optional = true)
    @Column(name = "PREVIOUS_CHECKSUM", length = 254)
    private String previousChecksum;

    @Basic(optional = false)
    @Column(name = "SKIN_NAME", length = 254)
    @Expose
    private String skinName;


    // Let super class know about the MFP entity type
    public DifferentialDirectUpdateEntity() {
        super(MFP_ENTITY_TYPE);
    }
    
    /**
     * Assigns fields directly, bypassing prepareForSetter, the 254-character truncation and the
     * null-to-empty handling, so null or overlong strings are kept as given.
     */
    public DifferentialDirectUpdateEntity(Long id,
            Serializable differentialDirectZip, Serializable listCurrentChecksums,
            String previousChecksum, String skinName, 
            ApplicationEnvironmentEntity applicationEnvironment) {
        super(MFP_ENTITY_TYPE);
        this.id = id;
        this.differentialDirectZip = differentialDirectZip;
        this.listCurrentChecksums = listCurrentChecksums;
        this.previousChecksum = previousChecksum;
        this.skinName = skinName;
        this.applicationEnvironment = applicationEnvironment;
    }

    @Override
    @GeneratedEntityMethod
    public Long getId() {
        return id;
    }


    @Override
    @GeneratedEntityMethod
    public void setId(Long pId) {
        this.id = pId;
    }


    @GeneratedEntityMethod
    public ApplicationEnvironmentEntity getApplicationEnvironment() {
        prepareForGetter();
        return applicationEnvironment;
    }


    @GeneratedEntityMethod
    public void setApplicationEnvironment(ApplicationEnvironmentEntity pApplicationEnvironment) {
       prepareForSetter();
       this.applicationEnvironment = pApplicationEnvironment;
    }


    @GeneratedEntityMethod
    public Serializable getDifferentialDirectZip() {
        // Unlike the plain getters, LOB access goes through getSerializable instead of
        // prepareForGetter.
        return getSerializable(differentialDirectZip);
    }


    @GeneratedEntityMethod
    public void setDifferentialDirectZip(Serializable pDifferentialDirectZip) {
       prepareForSetter();
       // The current value is passed alongside the new one so setSerializable can decide what to
       // store; its return value replaces the field.
       this.differentialDirectZip = setSerializable(this.differentialDirectZip, pDifferentialDirectZip);
    }


    @GeneratedEntityMethod
    public Serializable getListCurrentChecksums() {
        return getSerializable(listCurrentChecksums);
    }


    @GeneratedEntityMethod
    public void setListCurrentChecksums(Serializable pListCurrentChecksums) {
       prepareForSetter();
       this.listCurrentChecksums = setSerializable(this.listCurrentChecksums, pListCurrentChecksums);
    }

    @GeneratedEntityMethod
    public String getPreviousChecksum() {
        prepareForGetter();
        return this.previousChecksum != null ? this.previousChecksum : ""; // Return empty string if the db has a null value
    }


    @GeneratedEntityMethod
    public void setPreviousChecksum(String pPreviousChecksum) {
        prepareForSetter();
        // For example, a 300-character checksum is stored as its first 254 characters, and null is
        // stored as "", so the getter's empty fallback applies only to values from the database or
        // the constructor.
        if (pPreviousChecksum != null && pPreviousChecksum.length() > 254) { // Ensure that data fits
            pPreviousChecksum = pPreviousChecksum.substring(0, 254); //into the column
        }
        this.previousChecksum = pPreviousChecksum != null ? pPreviousChecksum : ""; // Handle null values
    }

    
    @GeneratedEntityMethod
    public String getSkinName() {
        prepareForGetter();
        return this.skinName != null ? this.skinName : ""; // Return empty string if the db has a null value
    }


    @GeneratedEntityMethod
    public void setSkinName(String pSkinName) {
        prepareForSetter();
        // Same rule as the previous checksum: over 254 characters is cut to 254, null becomes "".
        if (pSkinName != null && pSkinName.length() > 254) { // Ensure that data fits
            pSkinName = pSkinName.substring(0, 254); //into the column
        }
        this.skinName = pSkinName != null ? pSkinName : ""; // Handle null values
    }


    @Override
    @GeneratedEntityMethod
    public void copyFrom(DataStoreManager pDSM, BaseEntity pOriginal, boolean pOnRefresh) {
        DifferentialDirectUpdateEntity original = (DifferentialDirectUpdateEntity)pOriginal;
        // On refresh the environment reference is copied as is and both LOBs become fresh
        // placeholders bound to pDSM, discarding the original's LOB values. Otherwise the
        // environment goes through getInitializedEntity and the LOBs through
        // ensureDataStoreManager. The superclass copy runs last, after these fields are set.
        this.applicationEnvironment = pOnRefresh ? original.applicationEnvironment : getInitializedEntity(pDSM, original.applicationEnvironment, ApplicationEnvironmentEntity.class, true);
        this.differentialDirectZip = pOnRefresh ? new DataStoreLazyLoadingSerializable("differentialDirectZip", pDSM, false) : ensureDataStoreManager(pDSM, original.differentialDirectZip);
        this.listCurrentChecksums = pOnRefresh ? new DataStoreLazyLoadingSerializable("listCurrentChecksums", pDSM, true) : ensureDataStoreManager(pDSM, original.listCurrentChecksums);
        this.previousChecksum = original.previousChecksum;
        this.skinName = original.skinName;
        super.copyFrom(pDSM, pOriginal, pOnRefresh);
    }


    @Override
    @GeneratedEntityMethod
    public void afterRead(DataStoreManager pDSM, Long pGeneratedId) {
        // The id is set before the LOB fields, which read values are replaced with placeholders
        // using the same names and flags as in copyFrom.
        setId(pGeneratedId);
        this.applicationEnvironment = getInitializedEntity(pDSM, this.applicationEnvironment, ApplicationEnvironmentEntity.class, false);
        this.differentialDirectZip = new DataStoreLazyLoadingSerializable("differentialDirectZip", pDSM, false);
        this.listCurrentChecksums = new DataStoreLazyLoadingSerializable("listCurrentChecksums", pDSM, true);
        super.afterRead(pDSM, pGeneratedId);
    }


    @Override
    @GeneratedEntityMethod
    public void onPersist(DataStoreManager pDSM, Long pGeneratedId, String pDocId) {
        // The superclass handles the persist first, and only then is the generated id stored on
        // this entity.
        super.onPersist(pDSM, pGeneratedId, pDocId);
        setId(pGeneratedId);
    }

    @Override
    @GeneratedEntityMethod
    public void onRollback(DataStoreManager pDSM) {
        // Using |= rather than || makes both LOB checks run even when the base entity already
        // reports a change. Rollback of the superclass and of each LOB happens only if at least
        // one of the three reported a change.
        boolean changed = isModifiedSinceLoading();
        changed |= checkForModification(this.differentialDirectZip);
        changed |= checkForModification(this.listCurrentChecksums);
        if (changed) {
            super.onRollback(pDSM);
            onRollback(this.differentialDirectZip, pDSM);
            onRollback(this.listCurrentChecksums, pDSM);
        }
    }

    @Override
    @GeneratedEntityMethod
    public boolean prepareForWrite(DataStoreManager pDSM) throws SystemException {
        boolean changed = super.prepareForWrite(pDSM);
        // Each LOB is first wrapped by ensureLazyLoadingResource with its name and flag, then
        // checked and written if needed. The result is true if the superclass or either LOB
        // reports a change.
        this.differentialDirectZip = ensureLazyLoadingResource(pDSM, this.differentialDirectZip, "differentialDirectZip", false);
        changed |= checkModificationAndWriteSerializableToDBAsNeeded(this.differentialDirectZip);
        this.listCurrentChecksums = ensureLazyLoadingResource(pDSM, this.listCurrentChecksums, "listCurrentChecksums", true);
        changed |= checkModificationAndWriteSerializableToDBAsNeeded(this.listCurrentChecksums);
        return changed;
    }

    @Override
    @GeneratedEntityMethod
    public List<BaseEntity> prepareForDelete(DataStoreManager pDSM) {
        List<BaseEntity> result = super.prepareForDelete(pDSM);
        // Goes through the getter, so prepareForGetter runs before the owner is read; the list
        // from the superclass is returned unchanged.
        if (getApplicationEnvironment() != null) {
            getApplicationEnvironment().onDelete(this);
        }
        return result;
    }

    @GeneratedEntityMethod
    public static String getCollectionOwnerMapReduceJavaScriptFragment() {
        StringBuilder buf = new StringBuilder();
        // With field accessor name f, the result is
        // if(doc.mfpEntityType=="DifferentialDirectUpdate"){if(doc.f){emit([doc.f,"differentialDirectUpdates"],1);}}.
        // This emits one row keyed by owner reference and collection name, with the value 1, for
        // each record that has an environment.
        buf.append(String.format("if(doc.mfpEntityType==\"%s\"){", MFP_ENTITY_TYPE));
        String fn = FieldAccessor.getCloudantAccess(DifferentialDirectUpdateEntity.class, "applicationEnvironment");
        buf.append(String.format("if(doc.%s){emit([doc.%s,\"differentialDirectUpdates\"],1);}", fn, fn));
        buf.append("}");
        return buf.toString();
    }

    @Override
    @GeneratedEntityMethod
    public boolean equals(Object pObject) {
        // A null or foreign-type argument fails the instanceof test and returns false before the
        // superclass comparison.
        if (! (pObject instanceof DifferentialDirectUpdateEntity)) return false;
        return super.equals(pObject);
    }

    @Override
    @GeneratedEntityMethod
    public String getEntitySimpleName() {
        return getClass().getSimpleName();
    }

    /** Returns a string with the attributes of the entity, for debugging. */
    static String toPrimitiveString(DifferentialDirectUpdateEntity o) {
        // Returns "null" for no entity and "..." while the entity is being rolled back. A null id
        // makes toString throw, so it prints as "unknown". The remaining values are read through
        // the getters, so the LOB fields go through getSerializable.
        if (o == null) return "null";
        if (o.isBeingRollbacked()) return "...";
        String id;
        try {
            id = o.getId().toString();
        }
        catch (Exception e) {
            id = "unknown";
        }
        StringBuilder sb = new StringBuilder();
        sb.append("id=").append(id);
        sb.append(", skinName=").append(o.getSkinName());
        sb.append(", previousChecksum=").append(o.getPreviousChecksum());
        sb.append(", differentialDirectZip=").append(o.getDifferentialDirectZip());
        sb.append(", listCurrentChecksums=").append(o.getListCurrentChecksums());
        sb.append(", applicationEnvironment=").append(o.getApplicationEnvironment());
        return sb.toString();
    }

    @Override
    public String toStringDebug() {
        return toPrimitiveString(this);
    }
}
