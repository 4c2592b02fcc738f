package com.ibm.ralsalor.admin.entity;

import com.google.gson.annotations.Expose;
import com.ibm.json.java.OrderedJSONObject;
import com.ibm.ralsalor.admin.common.annotations.CloudantCollection;
import com.ibm.ralsalor.admin.common.annotations.GeneratedEntityMethod;
import com.ibm.ralsalor.admin.common.annotations.IgnoreForCloudant;
import com.ibm.ralsalor.admin.common.annotations.SerializedNameForServices;
import com.ibm.ralsalor.admin.common.annotations.UsedToComputeCloudantDocId;
import com.ibm.ralsalor.admin.common.util.exceptions.SystemException;
import com.ibm.ralsalor.admin.datastore.DataStoreManager;
import com.ibm.ralsalor.admin.datastore.DataUtil;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigDecimal;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.Basic;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.PostLoad;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;

import org.apache.openjpa.enhance.FieldConsumer;
import org.apache.openjpa.enhance.FieldSupplier;
import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.StateManager;
import org.apache.openjpa.util.InternalException;
import org.apache.openjpa.util.LongId;

/**
 * Definition of a Beacon in Ralsalor Server.
 */
@Entity
@Table(name = "BEACONS", uniqueConstraints={@UniqueConstraint(columnNames={"UUID","MAJOR","MINOR"})})
@NamedQueries({
	// The lookup keys uuid, major and minor match the unique constraint on BEACONS.
	@NamedQuery(name = BeaconEntity.QUERY_BEACON, query = "SELECT t FROM BeaconEntity t WHERE t.uuid = ?1 AND t.major = ?2 AND t.minor=?3"),
	@NamedQuery(name = BeaconEntity.QUERY_BEACONS_BY_UUID, query = "SELECT t FROM BeaconEntity t WHERE t.uuid = ?1"),
	@NamedQuery(name = BeaconEntity.QUERY_BEACONS_BY_UUID_MAJOR, query = "SELECT t FROM BeaconEntity t WHERE t.uuid = ?1 AND t.major = ?2"),
	@NamedQuery(name = BeaconEntity.QUERY_BEACONS_BY_UUID_MINOR, query = "SELECT t FROM BeaconEntity t WHERE t.uuid = ?1 AND t.minor = ?2"),
	@NamedQuery(name = BeaconEntity.QUERY_ALL_BEACONS, query = "SELECT t FROM BeaconEntity t")
})
public class BeaconEntity extends BeaconBaseEntity implements PersistenceCapable {

	/**
	 * Generated serial version UID
	 */
	private static final long serialVersionUID = 5022896219174853142L;

	private static final Logger LOGGER = Logger.getLogger(BeaconEntity.class.getName());

	// MFP entity type
	public static final String MFP_ENTITY_TYPE = "Beacon";
	
	// DS query names
	public static final String QUERY_BEACON = "Beacons.getBeacon";
	public static final String QUERY_BEACONS_BY_UUID = "Beacons.getBeaconsByUuid";
	public static final String QUERY_BEACONS_BY_UUID_MAJOR = "Beacons.getBeaconsByUuidMajor";
	public static final String QUERY_BEACONS_BY_UUID_MINOR = "Beacons.getBeaconsByUuidMinor";
	public static final String QUERY_ALL_BEACONS = "Beacons.getAllBeacons";

	@Id
	@GeneratedValue(strategy=GenerationType.IDENTITY)
	@Column(name = "ID")
	@IgnoreForCloudant
	private Long id;

	/**
	 * The Universally Unique Identifier.
	 */
	@Basic(optional = false)
	@Column(name = "UUID", length = 36, nullable = false)
	@Expose
	@UsedToComputeCloudantDocId
	private String uuid;

	/**
	 * The major value.
	 */
	@Basic(optional = false)
	@Column(name = "MAJOR", nullable = false)
	@Expose
	@UsedToComputeCloudantDocId
	private int major = -1;

	/**
	 * The minor value.
	 */
	@Basic(optional = false)
	@Column(name = "MINOR", nullable = false)
	@Expose
	@UsedToComputeCloudantDocId
	private int minor = -1;

	/**
	 * The latitude of the location where this beacon is set.
	 */
	@Column(name = "LATITUDE", columnDefinition="Decimal(9,6)")
	@Expose
	private BigDecimal latitude;

	/**
	 * The longitude of the location where this beacon is set.
	 */
	@Column(name = "LONGITUDE", columnDefinition="Decimal(9,6)")
	@Expose
	private BigDecimal longitude;

	/**
	 * Optional data stored as a JSON object.
	 */
	@Column(name = "CUSTOM_DATA", length=254)
	private String customData;
    
	/**
	 * Optional data stored as a JSON object (parsed from {@link #customData}).
	 */
	@Expose
	@SerializedNameForServices("customData")
	@IgnoreForCloudant
	private Map<String, String> customDataMap;
	
	/**
	 * The triggers associated with this beacon.
	 */
	@OneToMany(cascade = CascadeType.REMOVE, mappedBy="beacon")
	@CloudantCollection
	private Collection<BeaconTriggerAssociationEntity> beaconTriggerAssociations;

	/**
	 * The index of the {@link #uuid} in the Cloudant document id.
	 * Cloudant document id is Beacon SSS UUUU SSS MMMM SSS mmmm where:
	 *    <ul>
	 *       <li>Beacon is the MFP entity type.</li>
	 *       <li>SSS is one U+2016 (double vertical line) character to separate the document id parts.</li>
	 *       <li>UUUU is the {@link #uuid} without the dash characters.</li>
	 *       <li>MMMM is the {@link #major} value converted to hex and padded to 4 hex digits if needed.</li>
	 *       <li>mmmm is the {@link #minor} value converted to hex and padded to 4 hex digits if needed.</li>
	 *    </ul> 
	 */
	public static final int UUID_INDEX_IN_DOCID = 1;
	
	/**
	 * The index of the {@link #major} in the Cloudant document id.
	 * Cloudant document id is Beacon SSS UUUU SSS MMMM SSS mmmm where:
	 *    <ul>
	 *       <li>Beacon is the MFP entity type.</li>
	 *       <li>SSS is one U+2016 (double vertical line) character to separate the document id parts.</li>
	 *       <li>UUUU is the {@link #uuid} without the dash characters.</li>
	 *       <li>MMMM is the {@link #major} value converted to hex and padded to 4 hex digits if needed.</li>
	 *       <li>mmmm is the {@link #minor} value converted to hex and padded to 4 hex digits if needed.</li>
	 *    </ul> 
	 */
	public static final int MAJOR_INDEX_IN_DOCID = 2;
	
	/**
	 * The index of the {@link #minor} in the Cloudant document id.
	 * Cloudant document id is Beacon SSS UUUU SSS MMMM SSS mmmm where:
	 *    <ul>
	 *       <li>Beacon is the MFP entity type.</li>
	 *       <li>SSS is one U+2016 (double vertical line) character to separate the document id parts.</li>
	 *       <li>UUUU is the {@link #uuid} without the dash characters.</li>
	 *       <li>MMMM is the {@link #major} value converted to hex and padded to 4 hex digits if needed.</li>
	 *       <li>mmmm is the {@link #minor} value converted to hex and padded to 4 hex digits if needed.</li>
	 *    </ul> 
	 */
	public static final int MINOR_INDEX_IN_DOCID = 3;

	// OpenJPA enhancement metadata for the persistent fields of this class.
	private static int pcInheritedFieldCount = BeaconBaseEntity.pcGetManagedFieldCount();
	private static String[] pcFieldNames;
	private static Class[] pcFieldTypes;
	private static byte[] pcFieldFlags;
	private static Class pcPCSuperclass = BeaconBaseEntity.class;

	static {
		// The array index of each name is the local field index. The switch cases, the pcGet/pcSet
		// offsets and the key-field index 2 for id all depend on this order, which is
		// alphabetical. A field must be added or moved in every one of these places together.
		pcFieldNames = new String[]{"beaconTriggerAssociations", "customData", "id", "latitude", "longitude", "major",
				"minor", "uuid"};
		pcFieldTypes = new Class[]{Collection.class, String.class, Long.class, BigDecimal.class, BigDecimal.class,
				int.class, int.class, String.class};
		// There is one flag per entry of pcFieldNames, in the same order.
		pcFieldFlags = new byte[]{5, 26, 26, 26, 26, 26, 26, 26};
		PCRegistry.register(BeaconEntity.class, pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass,
				"BeaconEntity", new BeaconEntity());
	}
	
	public BeaconEntity() {
		// The entity type passed here is also the first part of every document id.
		super(MFP_ENTITY_TYPE);
	}

	/**
     * Compute document id part representing the beacon UUID. 
     * The document id part returned here starts immediately after the MFP entity type + separator.
     * @param pUuid beacon UUID.
     * @return document id part starting right after the MFP entity type + separator.
     */
   private static String computeUuidDocIdPart(String pUuid){ 
      return pUuid.replace("-", "");
   }
   
   /**
     * Compute document id part representing the beacon major. 
     * The document id part returned here starts immediately after the uuid + separator.
     * @param pMajor beacon major.
     * @return document id part starting right after the uuid + separator.
     */
   private static String computeMajorDocIdPart(int pMajor){
      String lMajor = Integer.toHexString(pMajor);
      if(lMajor.length() < 4){
         // Left-pads with 4 minus length zeros. For example 10 gives "a" then "000a", and 4660
         // gives "1234". Values above 0xFFFF give 5 to 8 digits. A negative value, including the
         // -1 field default, gives 8 digits, e.g. "ffffffff".
         lMajor = "0000".substring(lMajor.length()) + lMajor;
      }
      return lMajor;
   }
   
   /**
    * Compute document id part representing the beacon minor. 
    * The document id part returned here starts immediately after the major + separator.
    * @param pMinor beacon minor.
    * @return document id part starting right after the major + separator.
    */
   private static String computeMinorDocIdPart(int pMinor){
      String lMinor = Integer.toHexString(pMinor);
      if(lMinor.length() < 4){
         // Same padding as the major part. For example 255 gives "ff" then "00ff".
         lMinor = "0000".substring(lMinor.length()) + lMinor;
      }
      return lMinor;
   }
   
   /**
    * Compute the document id prefix of a beacon with the specified uuid.
    * @param pUuid the uuid that should be contained in those documents.
    * @return the document id prefix of a beacon with the specified uuid.
    */
   public static String computeDocIdPrefix(String pUuid){
	   // The trailing separator ends the prefix on a part boundary, so a prefix lookup for one
	   // uuid stops at the end of that uuid's part.
	   return MFP_ENTITY_TYPE + '\u2016' + computeUuidDocIdPart(pUuid) + '\u2016' ;
   }

   /**
    * Compute the document id prefix of a beacon with the specified uuid and major.
    * @param pUuid the uuid that should be contained in those documents.
    * @param pMajor the major that should be contained in those documents.
    * @return the document id prefix of a beacon with the specified uuid and major.
    */
   public static String computeDocIdPrefix(String pUuid, int pMajor){ 
		return computeDocIdPrefix(pUuid) + computeMajorDocIdPart(pMajor) + '\u2016' ;
	}
   
    /**
     * Compute the document id of a beacon with the specified uuid, major and minor.
     * @param pUuid the uuid that should be contained in those documents.
     * @param pMajor the major that should be contained in those documents.
     * @param pMinor the minor that should be contained in those documents.
     * @return the document id of a beacon with the specified uuid, major and minor.
     */
    public static String computeDocId(String pUuid, int pMajor, int pMinor){
 		// For example uuid "a1b2c3d4-e5f6-0718-293a-4b5c6d7e8f90", major 1 and minor 255 give
 		// "Beacon‖a1b2c3d4e5f60718293a4b5c6d7e8f90‖0001‖00ff". Splitting on U+2016 puts the parts
 		// at indexes 0 to 3, matching the *_INDEX_IN_DOCID constants.
 		return computeDocIdPrefix(pUuid, pMajor) + computeMinorDocIdPart(pMinor) ;
 	}
     
     /**
	  * Compute the document id of this entity from its uuid, major and minor.
	  * @param pCreatedFor not used.
	  * @param pDataStoreManager not used.
	  * @return the computed document id.
	  */
	 @Override
	 public String computeDocId(Long pCreatedFor, String pDataStoreManager){
		 // The document id depends only on uuid, major and minor. Both arguments are ignored, so
		 // the same beacon always maps to the same id.
		 return computeDocId(getUuid(), getMajor(), getMinor());
	 }
    
	/**
	 * Populate the {@link #customDataMap} field from the value of the {@link #customData} field.
	 */
	@PostLoad
	public void parseCustomData(){
		
		// Empty or null customData leaves customDataMap as it was, the same as a parse failure.
		if(!DataUtil.isNullOrEmpty(pcGetcustomData(this))) {
			try {
				customDataMap = OrderedJSONObject.parse(getCustomData());
			} catch(IOException ioe) {
				// customData that is not valid JSON leaves customDataMap unchanged
				LOGGER.log(Level.WARNING, "Custom data of beacon " + getDocId() + " is not valid JSON.", ioe);
			}
		}
	}
	
	@Override
	public void postLoad(){
		parseCustomData();
	}

	@Override
	public @GeneratedEntityMethod Long getId() {
		return pcGetid(this);
	}

	@Override
	public @GeneratedEntityMethod void setId(Long pId) {
		pcSetid(this, pId);
	}

	public @GeneratedEntityMethod String getUuid() {
		prepareForGetter();
		return pcGetuuid(this) != null ? pcGetuuid(this) : "";
	}
	
	public @GeneratedEntityMethod void setUuid(String pUuid) {
		prepareForSetter();
		// uuid, major and minor are used to compute the document id. Changing them after the id is
		// assigned would leave the stored id out of step with the fields.
		if(getDocId() != null){
			throw new IllegalStateException("Impossible to call setUuid on a BeaconEntity after the document id is already assigned.");
		}
		// The value is cut to 36 characters to fit the UUID column. A null is stored as "", so the
		// uuid field read through getUuid is never null.
		if(pUuid != null && pUuid.length() > 36){
			pUuid = pUuid.substring(0, 36);
		}
		pcSetuuid(this, pUuid != null ? pUuid : "");
	}

	public @GeneratedEntityMethod int getMajor() {
        prepareForGetter();
        return pcGetmajor(this);
    }

    public @GeneratedEntityMethod void setMajor(int pMajor) {
        prepareForSetter();
        // The major value is part of the document id, so it is frozen once the id exists.
        if(getDocId() != null){
            throw new IllegalStateException("Impossible to call setMajor on a BeaconEntity after the document id is already assigned.");
        }
        pcSetmajor(this, pMajor);
    }

    public @GeneratedEntityMethod int getMinor() {
        prepareForGetter();
        return pcGetminor(this);
    }

    public @GeneratedEntityMethod void setMinor(int pMinor) {
        prepareForSetter();
        // The minor value is part of the document id, so it is frozen once the id exists.
        if(getDocId() != null){
            throw new IllegalStateException("Impossible to call setMinor on a BeaconEntity after the document id is already assigned.");
        }
        pcSetminor(this, pMinor);
    }

	public @GeneratedEntityMethod BigDecimal getLatitude() {
		prepareForGetter();
		return pcGetlatitude(this);
	}

	public @GeneratedEntityMethod void setLatitude(BigDecimal pLatitude) {
		prepareForSetter();
		pcSetlatitude(this, pLatitude);
	}

	public @GeneratedEntityMethod BigDecimal getLongitude() {
		prepareForGetter();
		return pcGetlongitude(this);
	}
	
	public @GeneratedEntityMethod void setLongitude(BigDecimal pLongitude) {
		prepareForSetter();
		pcSetlongitude(this, pLongitude);
	}
		
	public @GeneratedEntityMethod String getCustomData() {
		prepareForGetter();
		return pcGetcustomData(this) != null ? pcGetcustomData(this) : "";
	}

	public @GeneratedEntityMethod void setCustomData(String pCustomData) {
		prepareForSetter();
		// The value is cut to 254 characters to fit the CUSTOM_DATA column. It is cut before
		// parsing, so a cut JSON text fails to parse on the next load.
		if(pCustomData != null && pCustomData.length() > 254){
			pCustomData = pCustomData.substring(0, 254);
		}
		pcSetcustomData(this, pCustomData != null ? pCustomData : "");
	}
	
	public @GeneratedEntityMethod Map<String, String> getCustomDataMap() {
		// customDataMap is absent from the enhanced field list, so the state manager never tracks
		// it. Changing it alone marks nothing as modified.
		return customDataMap;
	}

	public @GeneratedEntityMethod void setCustomDataMap(Map<String, String> pCustomDataMap) {
		this.customDataMap = pCustomDataMap;
	}

	public @GeneratedEntityMethod Collection<BeaconTriggerAssociationEntity> getBeaconTriggerAssociations() {
		return getCollection(pcGetbeaconTriggerAssociations(this));
	}

	public @GeneratedEntityMethod void setBeaconTriggerAssociations(Collection<BeaconTriggerAssociationEntity> pBeaconTriggerAssociations) {
		prepareForSetter();
		pcSetbeaconTriggerAssociations(this, setCollection(pcGetbeaconTriggerAssociations(this), pBeaconTriggerAssociations));
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public @GeneratedEntityMethod void afterRead(DataStoreManager pDataStoreManager, Long pCreatedFor) {
		// The id is taken from pCreatedFor before the associations are set up and before the
		// parent runs.
		setId(pCreatedFor);
		// Gives the loaded association collection its purpose and data store manager before
		// BeaconBaseEntity finishes the read.
		pcSetbeaconTriggerAssociations(this, ensureCollectionPurpose(pDataStoreManager, pcGetbeaconTriggerAssociations(this), "beaconTriggerAssociations", BeaconTriggerAssociationEntity.class));
		super.afterRead(pDataStoreManager, pCreatedFor);
	}
	
	@Override
	public @GeneratedEntityMethod void copyFrom(DataStoreManager pDataStoreManager, BaseEntity pTarget, boolean pIntegrateModifications) {
		BeaconEntity lTarget = (BeaconEntity) pTarget;
		pcSetuuid(this, pcGetuuid(lTarget));
		pcSetmajor(this, pcGetmajor(lTarget));
		pcSetminor(this, pcGetminor(lTarget));
		pcSetlatitude(this, pcGetlatitude(lTarget));
		pcSetlongitude(this, pcGetlongitude(lTarget));
		pcSetcustomData(this, pcGetcustomData(lTarget));
		// The raw pc accessors bypass the document id lock and the length truncation of the public
		// setters. When modifications are integrated, the associations start from a new collection
		// built from null instead of sharing the target's collection.
		pcSetbeaconTriggerAssociations(this, pIntegrateModifications ? ensureCollectionPurpose(pDataStoreManager, null, "beaconTriggerAssociations", BeaconTriggerAssociationEntity.class) : ensureDataStoreManager(pDataStoreManager, pcGetbeaconTriggerAssociations(lTarget)));
		super.copyFrom(pDataStoreManager, pTarget, pIntegrateModifications);
	}
	
	@SuppressWarnings("deprecation")
   @Override
	public @GeneratedEntityMethod void onPersist(DataStoreManager pDataStoreManager, Long pCreatedFor, String pCloudantRev) {
		// The parent runs first. After that the id is set and the associations become
		// lazy-loading.
		super.onPersist(pDataStoreManager, pCreatedFor, pCloudantRev);
		setId(pCreatedFor);
		pcSetbeaconTriggerAssociations(this, convertToLazyLoading(pcGetbeaconTriggerAssociations(this), pDataStoreManager, BeaconTriggerAssociationEntity.class));
	}
	
	@Override
	public @GeneratedEntityMethod void onRollback(DataStoreManager pDataStoreManager) {
		// Nothing is rolled back unless the entity itself or its association collection has
		// changed.
		boolean lRollback = isModifiedSinceLoading();
		lRollback |= checkForModification(pcGetbeaconTriggerAssociations(this));
		if(lRollback){
			super.onRollback(pDataStoreManager);
			onRollback(pcGetbeaconTriggerAssociations(this), pDataStoreManager);
		}
	}
	
	/**
	 * @return <code>true</code> if some changes to Cloudant are pending
	 *   <code>false</code> if there are no pending changes to write to Cloudant.
	 */
	@Override
	public @GeneratedEntityMethod boolean prepareForWrite(DataStoreManager pDataStoreManager) throws SystemException {
		boolean hasChangedSinceTheLastSave = super.prepareForWrite(pDataStoreManager);
		// Changes in the association collection alone also count as pending writes.
		hasChangedSinceTheLastSave |= checkForModification(pcGetbeaconTriggerAssociations(this));
		return hasChangedSinceTheLastSave;
	}
	
	/**
	 * Return the list of subordinates entities that must be removed from the database first, before that we delete this entity. 
	 * @param pDataStoreManager the data store manager that allows us to find/delete entities from the database.
	 * @return the list of subordinates entities that must be removed, first from the database before we delete this entity.
	 */
	@Override
	public @GeneratedEntityMethod List<BaseEntity> prepareForDelete(DataStoreManager pDataStoreManager) {
		List<BaseEntity> result = super.prepareForDelete(pDataStoreManager);
		
		// The collection is read through its getter before the field is nulled. The list returned
		// to the caller still holds the associations.
		Collection<BeaconTriggerAssociationEntity> mybeaconTriggerAssociations = getBeaconTriggerAssociations();
		pcSetbeaconTriggerAssociations(this, null);
		if(mybeaconTriggerAssociations != null){
			// Each association is added before its own subordinates, after everything the parent
			// returned.
			for(BaseEntity e:mybeaconTriggerAssociations) {
				result.add(e);
				result.addAll(e.prepareForDelete(pDataStoreManager));
			}
		}
		return result;
	}
	
	@Override
	public @GeneratedEntityMethod void onDelete(BaseEntity pEntity) {
		
		// Only removal of an association entity affects this beacon. Other entity types are
		// ignored.
		if (pEntity instanceof BeaconTriggerAssociationEntity) {
			removeFromCollection(getBeaconTriggerAssociations(), (BeaconTriggerAssociationEntity) pEntity);
			return;
		}
	}
	
	@Override
	public String toString() {
		// A document id starting with "UNINITIALIZED " prints a placeholder instead of reading the
		// fields.
		return getDocId() != null && getDocId().startsWith("UNINITIALIZED ") 
			   ? "<Uninitialized " + this.getClass().getSimpleName() + ">" 
	           : this.getClass().getSimpleName() + "[" + toPrimitiveString(this) + "]";
	}
	
	@Override
	public @GeneratedEntityMethod boolean equals(Object pOther) {
		if(!(pOther instanceof BeaconEntity)) {
			return false;
		}
		// Only another BeaconEntity can be equal. The comparison itself is left to the parent.
		return super.equals(pOther);
	}
	
	@Override
	public @GeneratedEntityMethod String getEntitySimpleName() {
		return this.getClass().getSimpleName();
	}
	
	static String toPrimitiveString(BeaconEntity pEntity) {

		if(pEntity == null) {
			return "null";
		}
		
		// While a rollback is in progress, "..." is returned and no getter is called.
		if(pEntity.isBeingRollbacked()) {
			return "...";
		}
		
		return String.format("uuid=%s, major=%s, minor=%s, latitude=%s, longitude=%s, customData=%s, createdTimestamp=%s, lastUpdatedTimestamp=%s", pEntity.getUuid(), pEntity.getMajor(), pEntity.getMinor(), pEntity.getLatitude(), pEntity.getLongitude(), pEntity.getCustomData(), pEntity.getCreatedTime(), pEntity.getLastUpdatedTime());
	}

	@Override
	public String toStringDebug() {
		return toPrimitiveString(this);
	}

	// OpenJPA PersistenceCapable contract: state-manager driven field access.

	@Override
	public int pcGetEnhancementContractVersion() {
		return 2;
	}

	@Override
	protected void pcClearFields() {
		super.pcClearFields();
		beaconTriggerAssociations = null;
		customData = null;
		id = null;
		latitude = null;
		longitude = null;
		// Clearing sets major and minor to 0, not to the -1 default of the field initializers.
		major = 0;
		minor = 0;
		uuid = null;
	}

	@Override
	public PersistenceCapable pcNewInstance(StateManager pStateManager, Object pObjectId, boolean pClearFields) {
		BeaconEntity lEntity = new BeaconEntity();
		if(pClearFields) {
			lEntity.pcClearFields();
		}
		// The state manager is attached only after pcClearFields. That order makes clearing write
		// the fields directly, without reporting to the state manager.
		lEntity.pcStateManager = pStateManager;
		lEntity.pcCopyKeyFieldsFromObjectId(pObjectId);
		return lEntity;
	}

	@Override
	public PersistenceCapable pcNewInstance(StateManager pStateManager, boolean pClearFields) {
		BeaconEntity lEntity = new BeaconEntity();
		if(pClearFields) {
			lEntity.pcClearFields();
		}
		lEntity.pcStateManager = pStateManager;
		return lEntity;
	}

	protected static int pcGetManagedFieldCount() {
		// The 8 must equal the length of pcFieldNames. Subclasses offset their own indexes by this
		// count.
		return 8 + BeaconBaseEntity.pcGetManagedFieldCount();
	}

	@Override
	public void pcReplaceField(int pFieldIndex) {
		// Absolute indexes below the inherited count belong to BeaconBaseEntity and are handed to
		// it.
		int lLocalIndex = pFieldIndex - pcInheritedFieldCount;
		if(lLocalIndex < 0) {
			super.pcReplaceField(pFieldIndex);
			return;
		}
		switch(lLocalIndex) {
			case 0:
				beaconTriggerAssociations = (Collection) pcStateManager.replaceObjectField(this, pFieldIndex);
				return;
			case 1:
				customData = pcStateManager.replaceStringField(this, pFieldIndex);
				return;
			case 2:
				id = (Long) pcStateManager.replaceObjectField(this, pFieldIndex);
				return;
			case 3:
				latitude = (BigDecimal) pcStateManager.replaceObjectField(this, pFieldIndex);
				return;
			case 4:
				longitude = (BigDecimal) pcStateManager.replaceObjectField(this, pFieldIndex);
				return;
			case 5:
				major = pcStateManager.replaceIntField(this, pFieldIndex);
				return;
			case 6:
				minor = pcStateManager.replaceIntField(this, pFieldIndex);
				return;
			case 7:
				uuid = pcStateManager.replaceStringField(this, pFieldIndex);
				return;
			default:
				throw new IllegalArgumentException();
		}
	}

	@Override
	public void pcReplaceFields(int[] pFieldIndexes) {
		for(int i = 0; i < pFieldIndexes.length; i++) {
			pcReplaceField(pFieldIndexes[i]);
		}
	}

	@Override
	public void pcProvideField(int pFieldIndex) {
		int lLocalIndex = pFieldIndex - pcInheritedFieldCount;
		if(lLocalIndex < 0) {
			super.pcProvideField(pFieldIndex);
			return;
		}
		switch(lLocalIndex) {
			case 0:
				pcStateManager.providedObjectField(this, pFieldIndex, beaconTriggerAssociations);
				return;
			case 1:
				pcStateManager.providedStringField(this, pFieldIndex, customData);
				return;
			case 2:
				pcStateManager.providedObjectField(this, pFieldIndex, id);
				return;
			case 3:
				pcStateManager.providedObjectField(this, pFieldIndex, latitude);
				return;
			case 4:
				pcStateManager.providedObjectField(this, pFieldIndex, longitude);
				return;
			case 5:
				pcStateManager.providedIntField(this, pFieldIndex, major);
				return;
			case 6:
				pcStateManager.providedIntField(this, pFieldIndex, minor);
				return;
			case 7:
				pcStateManager.providedStringField(this, pFieldIndex, uuid);
				return;
			default:
				throw new IllegalArgumentException();
		}
	}

	@Override
	public void pcProvideFields(int[] pFieldIndexes) {
		for(int i = 0; i < pFieldIndexes.length; i++) {
			pcProvideField(pFieldIndexes[i]);
		}
	}

	protected void pcCopyField(BeaconEntity pEntity, int pFieldIndex) {
		int lLocalIndex = pFieldIndex - pcInheritedFieldCount;
		if(lLocalIndex < 0) {
			super.pcCopyField(pEntity, pFieldIndex);
			return;
		}
		switch(lLocalIndex) {
			case 0:
				beaconTriggerAssociations = pEntity.beaconTriggerAssociations;
				return;
			case 1:
				customData = pEntity.customData;
				return;
			case 2:
				id = pEntity.id;
				return;
			case 3:
				latitude = pEntity.latitude;
				return;
			case 4:
				longitude = pEntity.longitude;
				return;
			case 5:
				major = pEntity.major;
				return;
			case 6:
				minor = pEntity.minor;
				return;
			case 7:
				uuid = pEntity.uuid;
				return;
			default:
				throw new IllegalArgumentException();
		}
	}

	@Override
	public void pcCopyFields(Object pSource, int[] pFieldIndexes) {
		BeaconEntity lEntity = (BeaconEntity) pSource;
		// Fields are copied only between instances managed by the same non-null state manager.
		if(lEntity.pcStateManager != pcStateManager) {
			throw new IllegalArgumentException();
		}
		if(pcStateManager == null) {
			throw new IllegalStateException();
		}
		for(int i = 0; i < pFieldIndexes.length; i++) {
			pcCopyField(lEntity, pFieldIndexes[i]);
		}
	}

	@Override
	public void pcCopyKeyFieldsToObjectId(FieldSupplier pSupplier, Object pObjectId) {
		// Key fields are never copied into an object id. Both overloads throw.
		throw new InternalException();
	}

	@Override
	public void pcCopyKeyFieldsToObjectId(Object pObjectId) {
		throw new InternalException();
	}

	@Override
	public void pcCopyKeyFieldsFromObjectId(FieldConsumer pConsumer, Object pObjectId) {
		super.pcCopyKeyFieldsFromObjectId(pConsumer, pObjectId);
		LongId lId = (LongId) pObjectId;
		// Local index 2 is id in pcFieldNames.
		pConsumer.storeObjectField(2 + pcInheritedFieldCount, new Long(lId.getId()));
	}

	@Override
	public void pcCopyKeyFieldsFromObjectId(Object pObjectId) {
		super.pcCopyKeyFieldsFromObjectId(pObjectId);
		LongId lId = (LongId) pObjectId;
		this.id = new Long(lId.getId());
	}

	@Override
	public Object pcNewObjectIdInstance(Object pKey) {
		// The key string is handed to LongId as is.
		return new LongId(BeaconEntity.class, (String) pKey);
	}

	@Override
	public Object pcNewObjectIdInstance() {
		return new LongId(BeaconEntity.class, id);
	}

	private static final Collection pcGetbeaconTriggerAssociations(BeaconEntity pEntity) {
		// With no state manager, fields are read directly. Otherwise accessingField gives the
		// state manager a chance to load the field before it is read.
		if(pEntity.pcStateManager == null) {
			return pEntity.beaconTriggerAssociations;
		}
		int lIndex = pcInheritedFieldCount + 0;
		pEntity.pcStateManager.accessingField(lIndex);
		return pEntity.beaconTriggerAssociations;
	}

	private static final void pcSetbeaconTriggerAssociations(BeaconEntity pEntity, Collection pBeaconTriggerAssociations) {
		if(pEntity.pcStateManager == null) {
			pEntity.beaconTriggerAssociations = pBeaconTriggerAssociations;
			return;
		}
		// Writes go through the state manager so the change is recorded. The field itself is
		// assigned by the state manager, not here.
		pEntity.pcStateManager.settingObjectField(pEntity, pcInheritedFieldCount + 0, pEntity.beaconTriggerAssociations,
				pBeaconTriggerAssociations, 0);
	}

	private static final String pcGetcustomData(BeaconEntity pEntity) {
		if(pEntity.pcStateManager == null) {
			return pEntity.customData;
		}
		int lIndex = pcInheritedFieldCount + 1;
		pEntity.pcStateManager.accessingField(lIndex);
		return pEntity.customData;
	}

	private static final void pcSetcustomData(BeaconEntity pEntity, String pCustomData) {
		if(pEntity.pcStateManager == null) {
			pEntity.customData = pCustomData;
			return;
		}
		pEntity.pcStateManager.settingStringField(pEntity, pcInheritedFieldCount + 1, pEntity.customData, pCustomData, 0);
	}

	private static final Long pcGetid(BeaconEntity pEntity) {
		if(pEntity.pcStateManager == null) {
			return pEntity.id;
		}
		int lIndex = pcInheritedFieldCount + 2;
		pEntity.pcStateManager.accessingField(lIndex);
		return pEntity.id;
	}

	private static final void pcSetid(BeaconEntity pEntity, Long pId) {
		if(pEntity.pcStateManager == null) {
			pEntity.id = pId;
			return;
		}
		pEntity.pcStateManager.settingObjectField(pEntity, pcInheritedFieldCount + 2, pEntity.id, pId, 0);
	}

	private static final BigDecimal pcGetlatitude(BeaconEntity pEntity) {
		if(pEntity.pcStateManager == null) {
			return pEntity.latitude;
		}
		int lIndex = pcInheritedFieldCount + 3;
		pEntity.pcStateManager.accessingField(lIndex);
		return pEntity.latitude;
	}

	private static final void pcSetlatitude(BeaconEntity pEntity, BigDecimal pLatitude) {
		if(pEntity.pcStateManager == null) {
			pEntity.latitude = pLatitude;
			return;
		}
		pEntity.pcStateManager.settingObjectField(pEntity, pcInheritedFieldCount + 3, pEntity.latitude, pLatitude, 0);
	}

	private static final BigDecimal pcGetlongitude(BeaconEntity pEntity) {
		if(pEntity.pcStateManager == null) {
			return pEntity.longitude;
		}
		int lIndex = pcInheritedFieldCount + 4;
		pEntity.pcStateManager.accessingField(lIndex);
		return pEntity.longitude;
	}

	private static final void pcSetlongitude(BeaconEntity pEntity, BigDecimal pLongitude) {
		if(pEntity.pcStateManager == null) {
			pEntity.longitude = pLongitude;
			return;
		}
		pEntity.pcStateManager.settingObjectField(pEntity, pcInheritedFieldCount + 4, pEntity.longitude, pLongitude, 0);
	}

	private static final int pcGetmajor(BeaconEntity pEntity) {
		if(pEntity.pcStateManager == null) {
			return pEntity.major;
		}
		int lIndex = pcInheritedFieldCount + 5;
		pEntity.pcStateManager.accessingField(lIndex);
		return pEntity.major;
	}

	private static final void pcSetmajor(BeaconEntity pEntity, int pMajor) {
		if(pEntity.pcStateManager == null) {
			pEntity.major = pMajor;
			return;
		}
		pEntity.pcStateManager.settingIntField(pEntity, pcInheritedFieldCount + 5, pEntity.major, pMajor, 0);
	}

	private static final int pcGetminor(BeaconEntity pEntity) {
		if(pEntity.pcStateManager == null) {
			return pEntity.minor;
		}
		int lIndex = pcInheritedFieldCount + 6;
		pEntity.pcStateManager.accessingField(lIndex);
		return pEntity.minor;
	}

	private static final void pcSetminor(BeaconEntity pEntity, int pMinor) {
		if(pEntity.pcStateManager == null) {
			pEntity.minor = pMinor;
			return;
		}
		pEntity.pcStateManager.settingIntField(pEntity, pcInheritedFieldCount + 6, pEntity.minor, pMinor, 0);
	}

	private static final String pcGetuuid(BeaconEntity pEntity) {
		if(pEntity.pcStateManager == null) {
			return pEntity.uuid;
		}
		int lIndex = pcInheritedFieldCount + 7;
		pEntity.pcStateManager.accessingField(lIndex);
		return pEntity.uuid;
	}

	private static final void pcSetuuid(BeaconEntity pEntity, String pUuid) {
		if(pEntity.pcStateManager == null) {
			pEntity.uuid = pUuid;
			return;
		}
		pEntity.pcStateManager.settingStringField(pEntity, pcInheritedFieldCount + 7, pEntity.uuid, pUuid, 0);
	}

	private void writeObject(ObjectOutputStream pStream) throws IOException {
		// pcSerializing is read before writing because it decides whether the detached state is
		// cleared afterwards.
		boolean lSerializing = pcSerializing();
		pStream.defaultWriteObject();
		if(lSerializing) {
			pcSetDetachedState(null);
		}
	}

	private void readObject(ObjectInputStream pStream) throws IOException, ClassNotFoundException {
		// The instance is marked DESERIALIZED before any field is read from the stream.
		pcSetDetachedState(PersistenceCapable.DESERIALIZED);
		pStream.defaultReadObject();
	}
}
