/*
 * Maps one row that links an application, a beacon and a beacon trigger, and derives that link's
 * document id from the three referenced entities. The public setters write the references through
 * the OpenJPA accessor pairs (pcGetX/pcSetX). setBeacon and setTrigger also copy the beacon's
 * uuid, major and minor and the trigger's name into transient fields. Lifecycle hooks (copyFrom,
 * afterRead, onPersist, onRollback, prepareForDelete) are driven by a DataStoreManager and hand
 * off to the superclass. The lower half holds the OpenJPA enhancement contract: a static block
 * registers the field tables with PCRegistry, and a StateManager reads and writes the four managed
 * fields by absolute index.
 */
package com.ibm.ralsalor.admin.entity;

import com.ibm.ralsalor.admin.common.annotations.GeneratedEntityMethod;
import com.ibm.ralsalor.admin.common.annotations.IgnoreForCloudant;
import com.ibm.ralsalor.admin.common.annotations.UsedToComputeCloudantDocId;
import com.ibm.ralsalor.admin.common.util.exceptions.SystemException;
import com.ibm.ralsalor.admin.datastore.DataStoreManager;
import com.ibm.ralsalor.admin.datastore.FieldAccessor;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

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
import javax.persistence.Transient;
import javax.persistence.UniqueConstraint;

import org.apache.openjpa.enhance.FieldConsumer;
import org.apache.openjpa.enhance.FieldSupplier;
import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.StateManager;
import org.apache.openjpa.util.InternalException;
import org.apache.openjpa.util.LongId;

/**
 * The unique constraint allows each application, beacon and trigger triple only once. Every model
 * query returns rows of trigger name, uuid, major and minor rather than entities. Positional
 * parameters always start with the application id, then follow the order trigger name, uuid,
 * major, minor, leaving out any filter the query does not use.
 */
@Entity
@Table(name = "BEACON_TRIGGER_ASSOC",  
      uniqueConstraints={
             @UniqueConstraint(columnNames={"APPID", "BCNID", "TRGRID"})})
@NamedQueries(value=
    {
     // Association
     @NamedQuery(name=BeaconTriggerAssociationEntity.QUERY_ASSOCIATION, query="SELECT t FROM BeaconTriggerAssociationEntity t WHERE t.application.id = ?1 AND t.trigger.triggerName = ?2 AND t.beacon.uuid = ?3 AND t.beacon.major = ?4 AND t.beacon.minor = ?5"),
     // Association models: rows of trigger name, uuid, major and minor, which the helper turns into
     // BeaconTriggerAssociationModel (OpenJPA's JPQL reads the package name "type" as a keyword, so
     // a SELECT NEW cannot name that class).
     @NamedQuery(name=BeaconTriggerAssociationEntity.QUERY_ASSOCIATION_MODELS, query="SELECT t.trigger.triggerName, t.beacon.uuid, t.beacon.major, t.beacon.minor FROM BeaconTriggerAssociationEntity t WHERE t.application.id = ?1"),
     @NamedQuery(name=BeaconTriggerAssociationEntity.QUERY_ASSOCIATION_MODELS_BY_TRIGGER, query="SELECT t.trigger.triggerName, t.beacon.uuid, t.beacon.major, t.beacon.minor FROM BeaconTriggerAssociationEntity t WHERE t.application.id = ?1 AND t.trigger.triggerName = ?2"),
     @NamedQuery(name=BeaconTriggerAssociationEntity.QUERY_ASSOCIATION_MODELS_BY_TRIGGER_UUID, query="SELECT t.trigger.triggerName, t.beacon.uuid, t.beacon.major, t.beacon.minor FROM BeaconTriggerAssociationEntity t WHERE t.application.id = ?1 AND t.trigger.triggerName = ?2 AND t.beacon.uuid = ?3"),
     @NamedQuery(name=BeaconTriggerAssociationEntity.QUERY_ASSOCIATION_MODELS_BY_TRIGGER_UUID_MAJOR, query="SELECT t.trigger.triggerName, t.beacon.uuid, t.beacon.major, t.beacon.minor FROM BeaconTriggerAssociationEntity t WHERE t.application.id = ?1 AND t.trigger.triggerName = ?2 AND t.beacon.uuid = ?3 AND t.beacon.major = ?4"),
     @NamedQuery(name=BeaconTriggerAssociationEntity.QUERY_ASSOCIATION_MODELS_BY_TRIGGER_UUID_MINOR, query="SELECT t.trigger.triggerName, t.beacon.uuid, t.beacon.major, t.beacon.minor FROM BeaconTriggerAssociationEntity t WHERE t.application.id = ?1 AND t.trigger.triggerName = ?2 AND t.beacon.uuid = ?3 AND t.beacon.minor = ?4"),
     @NamedQuery(name=BeaconTriggerAssociationEntity.QUERY_ASSOCIATION_MODELS_BY_TRIGGER_UUID_MAJOR_MINOR, query="SELECT t.trigger.triggerName, t.beacon.uuid, t.beacon.major, t.beacon.minor FROM BeaconTriggerAssociationEntity t WHERE t.application.id = ?1 AND t.trigger.triggerName = ?2 AND t.beacon.uuid = ?3 AND t.beacon.major = ?4 AND t.beacon.minor = ?5"),
     @NamedQuery(name=BeaconTriggerAssociationEntity.QUERY_ASSOCIATION_MODELS_BY_UUID, query="SELECT t.trigger.triggerName, t.beacon.uuid, t.beacon.major, t.beacon.minor FROM BeaconTriggerAssociationEntity t WHERE t.application.id = ?1 AND t.beacon.uuid = ?2"),
     @NamedQuery(name=BeaconTriggerAssociationEntity.QUERY_ASSOCIATION_MODELS_BY_UUID_MAJOR, query="SELECT t.trigger.triggerName, t.beacon.uuid, t.beacon.major, t.beacon.minor FROM BeaconTriggerAssociationEntity t WHERE t.application.id = ?1 AND t.beacon.uuid = ?2 AND t.beacon.major = ?3 "),
     @NamedQuery(name=BeaconTriggerAssociationEntity.QUERY_ASSOCIATION_MODELS_BY_UUID_MINOR, query="SELECT t.trigger.triggerName, t.beacon.uuid, t.beacon.major, t.beacon.minor FROM BeaconTriggerAssociationEntity t WHERE t.application.id = ?1 AND t.beacon.uuid = ?2 AND t.beacon.minor = ?3"),
     @NamedQuery(name=BeaconTriggerAssociationEntity.QUERY_ASSOCIATION_MODELS_BY_UUID_MAJOR_MINOR, query="SELECT t.trigger.triggerName, t.beacon.uuid, t.beacon.major, t.beacon.minor FROM BeaconTriggerAssociationEntity t WHERE t.application.id = ?1 AND t.beacon.uuid = ?2 AND t.beacon.major = ?3 AND t.beacon.minor = ?4")
    })
public class BeaconTriggerAssociationEntity extends BeaconBaseEntity implements PersistenceCapable {

   private static final long serialVersionUID = 5022896219174853142L;

   // Hands the entity type string to the superclass. It is a compile-time constant, so it is
   // already set when the static block below builds an instance during class initialization.
   public BeaconTriggerAssociationEntity() {
	   super(MFP_ENTITY_TYPE);
   }
   
   // Used as the first segment of every document id built by computeDocId, and matched against
   // doc.mfpEntityType in the map-reduce fragment.
   public static final String MFP_ENTITY_TYPE = "BeaconTriggerAssociation";
   
   // Each constant must equal the name of one NamedQuery above. For example,
   // QUERY_ASSOCIATION_MODELS_BY_UUID_MINOR binds ?1 to the application id, ?2 to the uuid and ?3
   // to the minor.
   public static final String QUERY_ASSOCIATION = "BeaconTriggerAssociations.getAssociation";
   public static final String QUERY_ASSOCIATION_MODELS = "BeaconTriggerAssociations.getAssociationModels";
   public static final String QUERY_ASSOCIATION_MODELS_BY_TRIGGER = "BeaconTriggerAssociations.getAssociationModelsByTrigger";
   public static final String QUERY_ASSOCIATION_MODELS_BY_TRIGGER_UUID = "BeaconTriggerAssociations.getAssociationModelsByTriggerUuid";
   public static final String QUERY_ASSOCIATION_MODELS_BY_TRIGGER_UUID_MAJOR = "BeaconTriggerAssociations.getAssociationModelsByTriggerUuidMajor";
   public static final String QUERY_ASSOCIATION_MODELS_BY_TRIGGER_UUID_MINOR = "BeaconTriggerAssociations.getAssociationModelsByTriggerUuidMinor";
   public static final String QUERY_ASSOCIATION_MODELS_BY_TRIGGER_UUID_MAJOR_MINOR = "BeaconTriggerAssociations.getAssociationModelsByTriggerUuidMajorMinor";
   public static final String QUERY_ASSOCIATION_MODELS_BY_UUID = "BeaconTriggerAssociations.getAssociationModelsByUuid";
   public static final String QUERY_ASSOCIATION_MODELS_BY_UUID_MAJOR = "BeaconTriggerAssociations.getAssociationModelsByUuidMajor";
   public static final String QUERY_ASSOCIATION_MODELS_BY_UUID_MINOR = "BeaconTriggerAssociations.getAssociationModelsByUuidMinor";
   public static final String QUERY_ASSOCIATION_MODELS_BY_UUID_MAJOR_MINOR = "BeaconTriggerAssociations.getAssociationModelsByUuidMajorMinor";
    
   // Filled by a database identity column. afterRead and onPersist copy the generated value in
   // through setId.
   @Id
   @GeneratedValue(strategy = GenerationType.IDENTITY)
   @Column(name = "ID")
   @IgnoreForCloudant
   private Long id;
   
   // Required reference (optional = false, NOT NULL join column). Together with beacon and trigger
   // it forms the document id, so setApplication refuses to change it once a doc id exists.
   @ManyToOne(optional = false)
   @JoinColumn(name = "APPID", referencedColumnName = "ID", nullable = false)
   @UsedToComputeCloudantDocId
   private ApplicationEntity application;
   
   @ManyToOne(optional = false)
   @JoinColumn(name = "BCNID", referencedColumnName = "ID", nullable = false)
   @UsedToComputeCloudantDocId
   private BeaconEntity beacon;
   
   @ManyToOne(optional = false)
   @JoinColumn(name = "TRGRID", referencedColumnName = "ID", nullable = false)
   @UsedToComputeCloudantDocId
   private BeaconTriggerEntity trigger;

   
   // Transient, so JPA does not persist it, and it is absent from pcFieldNames, so OpenJPA does
   // not manage it either. It holds a copy of the beacon's uuid made by setBeacon and copyFrom,
   // and is null when the beacon was set to null.
   @Transient
   @Column(name = "UUID")
   private String uuid;
   
   // Copy of the beacon's major made by setBeacon. It is 0 when no beacon is set.
   @Transient
   @Column(name = "MAJOR")
   private int major;
   
   // Copy of the beacon's minor made by setBeacon. It is 0 when no beacon is set.
   @Transient
   @Column(name = "MINOR")
   private int minor;

   // Copy of the trigger's name made by setTrigger and copyFrom. It is null when the trigger was
   // set to null.
   @Transient
   @Column(name = "TRIGGER_NAME")
   private String triggerName;

   
   private static String computeApplicationDocIdPart(String applicationDocId) {
      String applicationDocIdPrefix = "Application\u2016";
      if (!applicationDocId.startsWith(applicationDocIdPrefix)) {
         throw new RuntimeException("Unexpected ApplicationEntity docId: " + applicationDocId);
      }
      return applicationDocId.substring(applicationDocIdPrefix.length());
   }

   private static String computeUuidDocIdPart(String uuid) {
      // Removes every dash, so "1234-ab" becomes "1234ab".
      return uuid.replace("-", "");
   }

   // Left-pads the hex value with zeros to at least 4 digits.
   private static String computeMajorDocIdPart(int major) {
      // For example, 10 gives "a", which has length 1, so "0000".substring(1) adds "000" and the
      // result is "000a". Values above 0xffff and negative values produce longer strings (a
      // negative value gives 8 hex digits) and are not padded.
      String majorHexString = Integer.toHexString(major);
      if (majorHexString.length() < 4) {
         majorHexString = "0000".substring(majorHexString.length()) + majorHexString;
      }
      return majorHexString;
   }

   // Left-pads the hex value with zeros to at least 4 digits.
   private static String computeMinorDocIdPart(int minor) {
      // For example, 300 is 0x12c, so "0000".substring(3) adds one "0" and the result is "012c".
      String minorHexString = Integer.toHexString(minor);
      if (minorHexString.length() < 4) {
         minorHexString = "0000".substring(minorHexString.length()) + minorHexString;
      }
      return minorHexString;
   }

   // Document id: entity type, application part, trigger name, uuid without dashes,
   // hex major and hex minor, separated by U+2016.
   public static String computeDocId(String applicationDocId, String triggerName, String uuid, int major, int minor) {
      return MFP_ENTITY_TYPE + '\u2016' + computeApplicationDocIdPart(applicationDocId) + '\u2016' + triggerName
            + '\u2016' + computeUuidDocIdPart(uuid) + '\u2016' + computeMajorDocIdPart(major) + '\u2016'
            + computeMinorDocIdPart(minor);
   }

   // Builds the id only from the current application, trigger and beacon. The parameters do not
   // take part in the result. Each missing reference throws IllegalStateException, so all three
   // must be set before a doc id is computed.
   @Override
   public String computeDocId(Long tableId, String uuid) {
      if (getApplication() == null) {
         throw new IllegalStateException();
      }
      if (getBeacon() == null) {
         throw new IllegalStateException();
      }
      if (getTrigger() == null) {
         throw new IllegalStateException();
      }
      return computeDocId(getApplication().getDocId(), getTrigger().getTriggerName(), getBeacon().getUuid(),
            getBeacon().getMajor(), getBeacon().getMinor());
   }

   // Reads through pcGetid, so a managed instance reports the access to its state manager.
   @Override
   @GeneratedEntityMethod
   public Long getId() {
      return pcGetid(this);
   }

   @Override
   @GeneratedEntityMethod
   public void setId(Long pId) {
      pcSetid(this, pId);
   }

   
   // prepareForGetter runs before the read, so any preparation the base class needs is in place
   // before the reference is returned.
   @GeneratedEntityMethod
   public ApplicationEntity getApplication() {
      prepareForGetter();
      return pcGetapplication(this);
   }

   // The doc id is derived from this reference, so once an id is assigned a change would leave the
   // id stale. The setter therefore throws instead.
   @GeneratedEntityMethod
   public void setApplication(ApplicationEntity pApplication) {
      prepareForSetter();      
      if (getDocId()!=null) {
         throw new IllegalStateException("Impossible to call setApplication on a BeaconTriggerAssociationEntity after the document id is already assigned.");
      }
      pcSetapplication(this, pApplication);
   }

   
   @GeneratedEntityMethod
   public BeaconEntity getBeacon() {
      prepareForGetter();
      return pcGetbeacon(this); 
   }
   
   @GeneratedEntityMethod
   public BeaconTriggerEntity getTrigger() {
      prepareForGetter();
      return pcGettrigger(this); 
   }    

   
   // Same doc-id guard as setApplication. After the write, uuid, major and minor are refreshed
   // from whatever the accessor now returns. A null beacon resets them to null, 0 and 0.
   public void setBeacon(BeaconEntity pBeacon) {
      prepareForSetter();
      if (getDocId()!=null) {
         throw new IllegalStateException("Impossible to call setBeacon on a BeaconTriggerAssociationEntity after the document id is already assigned.");
      }
      pcSetbeacon(this, pBeacon);
      uuid = pcGetbeacon(this) != null ? pcGetbeacon(this).getUuid() : null;
      major = pcGetbeacon(this) != null ? pcGetbeacon(this).getMajor() : 0;
      minor = pcGetbeacon(this) != null ? pcGetbeacon(this).getMinor() : 0;
   }

   
   // Same doc-id guard as setApplication. The trigger name is copied into the transient field, or
   // cleared when the trigger is null.
   public void setTrigger(BeaconTriggerEntity pTrigger) {
      prepareForSetter();
      if (getDocId()!=null) {
         throw new IllegalStateException("Impossible to call setTrigger on a BeaconTriggerAssociationEntity after the document id is already assigned.");
      }
      pcSettrigger(this, pTrigger);
      triggerName = pcGettrigger(this) != null ? pcGettrigger(this).getTriggerName() : null;
   }
   
   // Returns the transient copy, not the beacon's current value. It reflects the beacon's uuid
   // only as of the last setBeacon or copyFrom.
   public String getUuid() {
      return uuid;
   }
   
   // Writes only the transient copy, without touching the beacon reference.
   private void setUuid(String pUuid) {
      uuid = pUuid;
   }
   
   public int getMajor() {
      return major;
   }
   
   private void setMajor(int pMajor) {
      major = pMajor;
   }
   
   public int getMinor() {
      return minor;
   }
   
   private void setMinor(int pMinor) {
      minor = pMinor;      
   }

   public String getTriggerName() {
      return triggerName;
   }
   
   private void setTriggerName(String pTriggerName) {
      triggerName = pTriggerName;      
   }

   /**
    * Copies the fields of this class from pOriginal, then lets the
    * superclass copy its own fields.
    */
   @Override
   public void copyFrom(DataStoreManager pDSM, BaseEntity pOriginal, boolean pOnRefresh) {
      // The cast requires pOriginal to be a BeaconTriggerAssociationEntity. Any other BaseEntity
      // fails with ClassCastException.
      BeaconTriggerAssociationEntity original = (BeaconTriggerAssociationEntity) pOriginal;
      // On refresh the original's references are taken as they are. Otherwise each one is passed
      // through getInitializedEntity with the data store manager before being stored.
      pcSetapplication(this, pOnRefresh ? pcGetapplication(original) : getInitializedEntity(pDSM, pcGetapplication(original), ApplicationEntity.class, true));
      pcSetbeacon(this, pOnRefresh ? pcGetbeacon(original) : getInitializedEntity(pDSM, pcGetbeacon(original), BeaconEntity.class, true));
      pcSettrigger(this, pOnRefresh ? pcGettrigger(original) : getInitializedEntity(pDSM, pcGettrigger(original), BeaconTriggerEntity.class, true));

      // The transient copies are taken directly from the original's fields, not re-derived from
      // the references just set.
      uuid = original.uuid;
      major = original.major;
      minor = original.minor;
      
      triggerName = original.triggerName;

      // The superclass copies its own fields last, after this class's fields are in place.
      super.copyFrom(pDSM, pOriginal, pOnRefresh);
   }
   
   @GeneratedEntityMethod
   @Override
   public void afterRead(DataStoreManager pDSM, Long pGeneratedId) {
      // The id comes from the generated value supplied by the data store manager. Each reference
      // is then replaced by the result of getInitializedEntity with false, before the superclass
      // finishes the read.
      setId(pGeneratedId);
      pcSetapplication(this, getInitializedEntity(pDSM, pcGetapplication(this), ApplicationEntity.class, false));
      pcSetbeacon(this, getInitializedEntity(pDSM, pcGetbeacon(this), BeaconEntity.class, false));
      pcSettrigger(this, getInitializedEntity(pDSM, pcGettrigger(this), BeaconTriggerEntity.class, false));
      super.afterRead(pDSM, pGeneratedId);
   }

   @GeneratedEntityMethod
   @Override
   public void onPersist(DataStoreManager pDSM, Long pGeneratedId, String pDocId) {
      // The superclass handles the persist first, receiving both the generated id and the doc id.
      // Only after that does this class store the generated id.
      super.onPersist(pDSM, pGeneratedId, pDocId);
      setId(pGeneratedId);
   }

   @GeneratedEntityMethod
   @Override
   public void onRollback(DataStoreManager pDSM) {
      // The superclass rollback runs only when the entity changed since it was loaded. An
      // unmodified instance is left as it is.
      boolean changed = isModifiedSinceLoading();
      if (changed) {
         super.onRollback(pDSM);
      }
   }

   @GeneratedEntityMethod
   @Override
   public boolean prepareForWrite(DataStoreManager pDSM) throws SystemException {
      // No extra checks here. The superclass's answer is returned unchanged.
      return super.prepareForWrite(pDSM);
   }

   @GeneratedEntityMethod
   @Override
   public List<BaseEntity> prepareForDelete(DataStoreManager pDSM) {
      // The superclass builds the returned list. Each non-null referenced entity then gets
      // onDelete(this), so the application, beacon and trigger are each told this association is
      // going away.
      List<BaseEntity> result = super.prepareForDelete(pDSM);
      if (getApplication() != null)
         getApplication().onDelete(this);
      if (getBeacon() != null)
         getBeacon().onDelete(this);
      if (getTrigger() != null)
         getTrigger().onDelete(this);
      return result;
   }

   @GeneratedEntityMethod
   public static String getCollectionOwnerMapReduceJavaScriptFragment() {
      // Builds a JavaScript fragment for a map function. It only emits for documents whose
      // mfpEntityType equals this entity type.
      StringBuilder buf = new StringBuilder();
      // For example, the output starts with if(doc.mfpEntityType=="BeaconTriggerAssociation"){.
      buf.append(String.format("if(doc.mfpEntityType==\"%s\"){", MFP_ENTITY_TYPE));

      String fieldName = FieldAccessor.getCloudantAccess(BeaconTriggerAssociationEntity.class, "application");
      // Emits key [reference value, "beaconTriggerAssociations"] with value 1, but only when the
      // document has that reference. Each present owner then counts this association under the
      // same collection name.
      buf.append(String.format("if(doc.%s){emit([doc.%s,\"beaconTriggerAssociations\"],1);}", fieldName, fieldName));

      fieldName = FieldAccessor.getCloudantAccess(BeaconTriggerAssociationEntity.class, "beacon");
      buf.append(String.format("if(doc.%s){emit([doc.%s,\"beaconTriggerAssociations\"],1);}", fieldName, fieldName));

      fieldName = FieldAccessor.getCloudantAccess(BeaconTriggerAssociationEntity.class, "trigger");
      buf.append(String.format("if(doc.%s){emit([doc.%s,\"beaconTriggerAssociations\"],1);}", fieldName, fieldName));
      
      // Closes the entity-type check opened at the start, so all three emits stay inside it.
      buf.append("}");
      return buf.toString();
   }

   // Two associations are equal when their own id and the ids of their
   // application, beacon and trigger are equal.
   @Override
   public boolean equals(Object obj) {
      if (this == obj) {
         return true;
      }
      // instanceof is already false for null. The explicit null test does not change the result.
      if ((obj == null) || !(obj instanceof BeaconTriggerAssociationEntity)) {
         return false;
      }
      BeaconTriggerAssociationEntity other = (BeaconTriggerAssociationEntity) obj;
      // An unsaved association equals only itself. Otherwise expects the application, beacon and
      // trigger with their ids to be set on both sides.
      return pcGetid(this) != null && pcGetid(this).equals(pcGetid(other))
         && pcGetapplication(this).getId().equals(pcGetapplication(other).getId())
         && pcGetbeacon(this).getId().equals(pcGetbeacon(other).getId())
         && pcGettrigger(this).getId().equals(pcGettrigger(other).getId());
   }

   @Override
   public String toString() {
      // A doc id starting with "UNINITIALIZED " gets a short placeholder and never reaches
      // toPrimitiveString, which would read the references.
      if (getDocId()!=null && getDocId().startsWith("UNINITIALIZED ")) {
         return "<Uninitialized "+getClass().getSimpleName()+">";
      } else {
         return getClass().getSimpleName()+"["+toPrimitiveString(this)+"]";
      }
   }
   
   @Override
   @GeneratedEntityMethod
   public String getEntitySimpleName() {
      return getClass().getSimpleName();
   }
   
   // Reads the references through the getters, so prepareForGetter runs for each one. The
   // application, beacon and trigger must all be set, or the dereferences throw
   // NullPointerException.
   static String toPrimitiveString(BeaconTriggerAssociationEntity entity) {
      if (entity==null) {
         return "null";
      } else if (entity.isBeingRollbacked()) {
         return "...";
      } else {
         ApplicationEntity application = entity.getApplication();
         BeaconEntity beacon = entity.getBeacon();
         BeaconTriggerEntity trigger = entity.getTrigger();
         return String.format("appId=%s, application=%s, beaconUuid=%s, beaconMajor=%s, beaconMinor=%s triggerName=%s, createdTimestamp=%s, lastUpdatedTimestamp=%s", 
                              application.getId(), application.getName(),
                              beacon.getUuid(), beacon.getMajor(), beacon.getMinor(), trigger.getTriggerName(),
                              entity.getCreatedTime(), entity.getLastUpdatedTime());
      }
   }
   
   @Override
   public String toStringDebug() {
      return toPrimitiveString(this);
   }

   // /////////////////////////////////////////////////////////
   // OpenJPA enhancement code follows

   @Override
   public int pcGetEnhancementContractVersion() {
      // Tells OpenJPA which enhancement contract version these hand-written methods follow.
      return 2;
   }

   // Number of managed fields owned by BeaconBaseEntity. Absolute field indexes below it belong to
   // the superclass, and this class's fields start at this offset.
   private static int pcInheritedFieldCount = BeaconBaseEntity.pcGetManagedFieldCount();

   // Lazily filled caches for classForName. Each ?: expression below loads a class only on first
   // use and reuses the cached value afterwards.
   static Class beaconBaseEntityClass;
   static Class applicationEntityClass;
   static Class beaconEntityClass;   
   static Class longClass;
   static Class beaconTriggerEntityClass;
   static Class beaconTriggerAssociationEntityClass;

   // Order fixes the local field index: 0 application, 1 beacon, 2 id, 3 trigger. Every switch and
   // every pcGetX/pcSetX offset below must match it.
   private static String[] pcFieldNames = new String[] {
      "application",
      "beacon",
      "id",
      "trigger",
   };

   // Parallel to pcFieldNames. Each entry gives the declared type for the field at the same
   // position.
   private static Class[] pcFieldTypes = new Class[] { 
      (applicationEntityClass != null) ? applicationEntityClass : (applicationEntityClass = classForName("com.ibm.ralsalor.admin.entity.ApplicationEntity")), 
      (beaconEntityClass != null) ? beaconEntityClass : (beaconEntityClass = classForName("com.ibm.ralsalor.admin.entity.BeaconEntity")),
      (longClass != null) ? longClass : (longClass = classForName("java.lang.Long")),
      (beaconTriggerEntityClass != null) ? beaconTriggerEntityClass : (beaconTriggerEntityClass = classForName("com.ibm.ralsalor.admin.entity.BeaconTriggerEntity")),
   };

   // Parallel to pcFieldNames, one flag byte per managed field.
   private static byte[] pcFieldFlags = new byte[] { 
      26, 
      26,
      26,
      26,
   };

   // Names the persistent superclass given to PCRegistry.
   private static Class pcPCSuperclass = (beaconBaseEntityClass != null) ? beaconBaseEntityClass : (beaconBaseEntityClass = classForName("com.ibm.ralsalor.admin.entity.BeaconBaseEntity"));

   static {
      // Static initializers run in textual order, so the field tables above are filled before
      // registration. The fresh instance passed in serves as the template OpenJPA uses for
      // pcNewInstance.
      PCRegistry.register(
         (beaconTriggerAssociationEntityClass != null) ? beaconTriggerAssociationEntityClass : (beaconTriggerAssociationEntityClass = classForName("com.ibm.ralsalor.admin.entity.BeaconTriggerAssociationEntity")),
         pcFieldNames,
         pcFieldTypes,
         pcFieldFlags,
         pcPCSuperclass,
         "BeaconTriggerAssociationEntity",
         new BeaconTriggerAssociationEntity());
   }
   
   // Turns a checked ClassNotFoundException into NoClassDefFoundError, so the static field
   // initializers can call it without a try block.
   static Class classForName(String className) {
      try {
         return Class.forName(className);
      } catch (ClassNotFoundException cnfe) {
         throw new NoClassDefFoundError(cnfe.getMessage());
      }
   }

   @Override
   protected void pcClearFields() {
      // The superclass clears its fields first. Then the four managed fields are set to null. The
      // transient copies are not touched.
      super.pcClearFields();
      application = null;
      beacon = null;
      id = null;
      trigger = null;
   }

   @Override
   public PersistenceCapable pcNewInstance(StateManager pcStateManager, Object pcCopy, boolean pcVersionInit) {
      // With pcVersionInit the new object's managed fields are cleared. It then gets the state
      // manager and its id is copied from the object id pcCopy.
      BeaconTriggerAssociationEntity result = new BeaconTriggerAssociationEntity();
      if (pcVersionInit) {
         result.pcClearFields();
      }
      result.pcStateManager = pcStateManager;
      result.pcCopyKeyFieldsFromObjectId(pcCopy);
      return result;
   }

   @Override
   public PersistenceCapable pcNewInstance(StateManager pcStateManager, boolean pcVersionInit) {
      // Same as the other overload, but no key fields are copied in.
      BeaconTriggerAssociationEntity result = new BeaconTriggerAssociationEntity();
      if (pcVersionInit) {
         result.pcClearFields();
      }
      result.pcStateManager = pcStateManager;
      return result;
   }

   // Four local managed fields plus the superclass count. A subclass would start its own indexes
   // after this total.
   protected static int pcGetManagedFieldCount() {
      return 4 + BeaconBaseEntity.pcGetManagedFieldCount();
   }

   @Override
   public void pcReplaceField(int index) {
      // Converts the absolute index to a local one. For example, if the superclass manages 5
      // fields, index 7 gives i = 2, which is id. Negative values go to the superclass, and values
      // above 3 throw.
      int i = index - pcInheritedFieldCount;
      if (i < 0) {
         super.pcReplaceField(index);

         return;
      }
      switch (i) {
         case 0:
            // The state manager supplies the new value for the field at this absolute index, and
            // the cast restores its declared type.
            application = (ApplicationEntity) pcStateManager.replaceObjectField(this, index);
            return;
         case 1:
            beacon = (BeaconEntity) pcStateManager.replaceObjectField(this, index);
            return;
         case 2:
            id = (Long) pcStateManager.replaceObjectField(this, index);
            return;
         case 3:
            trigger = (BeaconTriggerEntity) pcStateManager.replaceObjectField(this, index);
            return;
         default:
            throw new IllegalArgumentException();
      }
   }

   @Override
   public void pcReplaceFields(int[] fields) {
      // Replaces each listed index in order, using the same absolute numbering as pcReplaceField.
      for (int i = 0; i < fields.length; i++) {
         pcReplaceField(fields[i]);
      }
   }

   @Override
   public void pcProvideField(int index) {
      // Mirror of pcReplaceField: the current value goes to the state manager instead of coming
      // from it.
      int i = index - pcInheritedFieldCount;
      if (i < 0) {
         super.pcProvideField(index);

         return;
      }
      switch (i) {
         case 0:
            // Hands the field's raw value to the state manager, without going through
            // pcGetapplication.
            pcStateManager.providedObjectField(this, index, application);
            return;
         case 1:
            pcStateManager.providedObjectField(this, index, beacon);
            return;
         case 2:
            pcStateManager.providedObjectField(this, index, id);
            return;
         case 3:
            pcStateManager.providedObjectField(this, index, trigger);
            return;
         default:
            throw new IllegalArgumentException();
      }
   }

   @Override
   public void pcProvideFields(int[] fields) {
      for (int i = 0; i < fields.length; i++) {
         pcProvideField(fields[i]);
      }
   }

   // Copies the raw field from another instance. It uses the same index split as pcReplaceField.
   protected void pcCopyField(BeaconTriggerAssociationEntity pBeaconTriggerAssociationEntity, int index) {
      int i = index - pcInheritedFieldCount;
      if (i < 0) {
         super.pcCopyField(pBeaconTriggerAssociationEntity, index);

         return;
      }
      switch (i) {
         case 0:
            application = pBeaconTriggerAssociationEntity.application;
            return;
         case 1:
            beacon = pBeaconTriggerAssociationEntity.beacon;
            return;
         case 2:
            id = pBeaconTriggerAssociationEntity.id;
            return;
         case 3:
            trigger = pBeaconTriggerAssociationEntity.trigger;
            return;
         default:
            throw new IllegalArgumentException();
      }
   }

   @Override
   public void pcCopyFields(Object pObject, int[] fields) {
      BeaconTriggerAssociationEntity other = (BeaconTriggerAssociationEntity) pObject;

      // Copying is allowed only between instances under the same, non-null state manager. A
      // mismatch throws IllegalArgumentException, and a null manager throws IllegalStateException.
      if (other.pcStateManager != pcStateManager) {
         throw new IllegalArgumentException();
      }
      if (pcStateManager == null) {
         throw new IllegalStateException();
      }
      for (int i = 0; i < fields.length; i++) {
         pcCopyField(other, fields[i]);
      }
   }

   @Override
   public void pcCopyKeyFieldsToObjectId(FieldSupplier pSupplier, Object pObj) {
      throw new InternalException();
   }

   @Override
   public void pcCopyKeyFieldsToObjectId(Object o) {
      throw new InternalException();
   }

   @Override
   public void pcCopyKeyFieldsFromObjectId(FieldConsumer pConsumer, Object pObjectId) {
      super.pcCopyKeyFieldsFromObjectId(pConsumer, pObjectId);

      LongId o = (LongId) pObjectId;

      // The id lives at local index 2, so it is stored at absolute index 2 +
      // pcInheritedFieldCount. The object id must be a LongId, or the cast throws.
      pConsumer.storeObjectField(2 + pcInheritedFieldCount, new Long(o.getId()));
   }

   @Override
   public void pcCopyKeyFieldsFromObjectId(Object pObj) {
      super.pcCopyKeyFieldsFromObjectId(pObj);

      // Writes the id straight into the field, without notifying a state manager.
      LongId o = (LongId) pObj;
      id = new Long(o.getId());
   }

   @Override
   public Object pcNewObjectIdInstance(Object pObject) {
      // Builds a LongId for this class from the string form of an id passed as pObject.
      return new LongId((beaconTriggerAssociationEntityClass!=null)?beaconTriggerAssociationEntityClass:(beaconTriggerAssociationEntityClass=classForName("com.ibm.ralsalor.admin.entity.BeaconTriggerAssociationEntity")), (String) pObject);
   }

   @Override
   public Object pcNewObjectIdInstance() {
      // Builds a LongId for this class from the current id field.
      return new LongId((beaconTriggerAssociationEntityClass!=null)?beaconTriggerAssociationEntityClass:(beaconTriggerAssociationEntityClass=classForName("com.ibm.ralsalor.admin.entity.BeaconTriggerAssociationEntity")), id);
   }

   
   // Without a state manager the field is read directly. With one, accessingField is called first
   // so the manager can load the field before it is returned.
   private static final ApplicationEntity pcGetapplication(BeaconTriggerAssociationEntity pBeaconTriggerAssociationEntity) {
      if (pBeaconTriggerAssociationEntity.pcStateManager == null)
         return pBeaconTriggerAssociationEntity.application; 
      // Local index 0 shifted by the inherited count gives the absolute index used by the state
      // manager.
      int i = pcInheritedFieldCount + 0;
      pBeaconTriggerAssociationEntity.pcStateManager.accessingField(i);
      return pBeaconTriggerAssociationEntity.application;
   }

   // Without a state manager the value is assigned directly.
   private static final void pcSetapplication(BeaconTriggerAssociationEntity pBeaconTriggerAssociationEntity, ApplicationEntity pValue) {
      if (pBeaconTriggerAssociationEntity.pcStateManager == null) {
         pBeaconTriggerAssociationEntity.application = pValue; 
      } else {
         // With a state manager, the old and new values go through settingObjectField instead of a
         // direct assignment, which lets the manager track the change.
         pBeaconTriggerAssociationEntity.pcStateManager.settingObjectField(pBeaconTriggerAssociationEntity, pcInheritedFieldCount + 0, pBeaconTriggerAssociationEntity.application, pValue, 0);
      }
   }
   
   
   // Same pattern as pcGetapplication, at local index 1.
   private static final BeaconEntity pcGetbeacon(BeaconTriggerAssociationEntity pBeaconTriggerAssociationEntity) {
      if (pBeaconTriggerAssociationEntity.pcStateManager == null)
         return pBeaconTriggerAssociationEntity.beacon; 
      int i = pcInheritedFieldCount + 1;
      pBeaconTriggerAssociationEntity.pcStateManager.accessingField(i);
      return pBeaconTriggerAssociationEntity.beacon;
   }

   private static final void pcSetbeacon(BeaconTriggerAssociationEntity pBeaconTriggerAssociationEntity, BeaconEntity pValue) {
      if (pBeaconTriggerAssociationEntity.pcStateManager == null) {
         pBeaconTriggerAssociationEntity.beacon = pValue; 
      } else {
         pBeaconTriggerAssociationEntity.pcStateManager.settingObjectField(pBeaconTriggerAssociationEntity, pcInheritedFieldCount + 1, pBeaconTriggerAssociationEntity.beacon, pValue, 0);
      }
   }
   
   
   // Same pattern, at local index 2. equals and getId read the id through this accessor.
   private static final Long pcGetid(BeaconTriggerAssociationEntity pBeaconTriggerAssociationEntity) {
      if (pBeaconTriggerAssociationEntity.pcStateManager == null)
         return pBeaconTriggerAssociationEntity.id; 
      int i = pcInheritedFieldCount + 2;
      pBeaconTriggerAssociationEntity.pcStateManager.accessingField(i);
      return pBeaconTriggerAssociationEntity.id;
   }

   private static final void pcSetid(BeaconTriggerAssociationEntity pBeaconTriggerAssociationEntity, Long pValue) {
      if (pBeaconTriggerAssociationEntity.pcStateManager == null) {
         pBeaconTriggerAssociationEntity.id = pValue; 
      } else {
         pBeaconTriggerAssociationEntity.pcStateManager.settingObjectField(pBeaconTriggerAssociationEntity, pcInheritedFieldCount + 2, pBeaconTriggerAssociationEntity.id, pValue, 0);
      }
   }

   
   private static final BeaconTriggerEntity pcGettrigger(BeaconTriggerAssociationEntity pBeaconTriggerAssociationEntity) {
      if (pBeaconTriggerAssociationEntity.pcStateManager == null)
         return pBeaconTriggerAssociationEntity.trigger; 
      int i = pcInheritedFieldCount + 3;
      pBeaconTriggerAssociationEntity.pcStateManager.accessingField(i);
      return pBeaconTriggerAssociationEntity.trigger;
   }

   // Same pattern as pcSetapplication, at local index 3.
   private static final void pcSettrigger(BeaconTriggerAssociationEntity pBeaconTriggerAssociationEntity, BeaconTriggerEntity pValue) {
      if (pBeaconTriggerAssociationEntity.pcStateManager == null) {
         pBeaconTriggerAssociationEntity.trigger = pValue; 
      } else {
         pBeaconTriggerAssociationEntity.pcStateManager.settingObjectField(pBeaconTriggerAssociationEntity, pcInheritedFieldCount + 3, pBeaconTriggerAssociationEntity.trigger, pValue, 0);
      }
   }
   

   // pcSerializing reports whether the detached state must be reset. The reset happens only after
   // defaultWriteObject has written the fields.
   private void writeObject(ObjectOutputStream oos) throws IOException {
      boolean doReset = pcSerializing();
      oos.defaultWriteObject();
      if (doReset) {
         // The detached state is set to null once writing is done.
         pcSetDetachedState(null);
      }
   }
   
   private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException {
      // Marks the instance as DESERIALIZED before the fields are read back.
      pcSetDetachedState(DESERIALIZED);
      ois.defaultReadObject();
   }

}
