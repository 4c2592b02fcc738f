package com.ibm.ralsalor.admin.entity;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.ibm.ralsalor.admin.common.annotations.GeneratedEntityMethod;
import com.ibm.ralsalor.admin.common.annotations.IgnoreForCloudant;
import com.ibm.ralsalor.admin.common.util.exceptions.SystemException;
import com.ibm.ralsalor.admin.datastore.DataStoreManager;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.apache.openjpa.enhance.FieldConsumer;
import org.apache.openjpa.enhance.FieldSupplier;
import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.RedefinitionHelper;
import org.apache.openjpa.enhance.StateManager;
import org.apache.openjpa.util.InternalException;
import org.apache.openjpa.util.LongId;

/**
 * This entity represents the relation to 'AUDIT_TRAIL' database table.
 */
@Entity
@Table(name = "AUDIT_TRAIL")
@NamedQuery(name = "AuditEntity.findAllAuditEntities", query = "SELECT a FROM AuditEntity a ORDER BY a.id")
public class AuditEntity extends BaseEntity implements Serializable, Debuggable, PersistenceCapable {

	public static final String MFP_ENTITY_TYPE = "Audit"; //$NON-NLS-1$

	// Audit Operations status possible values:

	/** The operation is running */
	public static final String STATUS_PENDING = "PENDING"; //$NON-NLS-1$

	/** The operation finished successfully */
	public static final String STATUS_OK = "SUCCESS"; //$NON-NLS-1$

	/** The operation failed */
	public static final String STATUS_ERROR = "ERROR"; //$NON-NLS-1$

	// Audit Operations fields:

	public static final String APPLICATION_NAME = "ApplicationName"; //$NON-NLS-1$
	public static final String APPLICATION_FILENAME = "ApplicationFileName"; //$NON-NLS-1$
	public static final String MESSAGE = "AuditMessage"; //$NON-NLS-1$

	/** Application */
	public static final String APPLICATION_VERSION = "ApplicationVersion"; //$NON-NLS-1$
	public static final String ALREADY_DEPLOYED = "AlreadyDeployed"; //$NON-NLS-1$

	/** Adapter */
	public static final String ADAPTER_NAME = "AdapterName"; //$NON-NLS-1$
	public static final String ADAPTER_FILENAME = "AdapterFileName"; //$NON-NLS-1$

	/** Environment */
	public static final String ENVIRONMENT_VERSION = "EnvironmentVersion"; //$NON-NLS-1$
	public static final String ENVIRONMENT_LOCK = "Lock"; //$NON-NLS-1$
	public static final String ENVIRONMENT_AUTHENTICITY_CHECK_RULE = "AutenticityCheckRule"; //$NON-NLS-1$
	public static final String ENVIRONMENT_ACCESS_RULE = "AccessRule"; //$NON-NLS-1$
	public static final String ENVIRONMENT_ACCESS_RULE_MSG = "AccessRuleMsg"; //$NON-NLS-1$
	public static final String ENVIRONMENT_ACCESS_RULE_URL = "AccessRuleURL"; //$NON-NLS-1$

	/** Device Status */
	public static final String DEVICE_ID = "DeviceID"; //$NON-NLS-1$
	public static final String APPLICATION_ID = "ApplicationID"; //$NON-NLS-1$
	public static final String NEW_STATUS = "NewStatus"; //$NON-NLS-1$

	/** Config Profiles */
	public static final String USER = "User"; //$NON-NLS-1$
	public static final String CONFIG_PROFILE_ID = "CONFIG_PROFILE_ID"; //$NON-NLS-1$

	/** Push Notification */
	public static final String PHONE_NUMBERS = "PhoneNumbers"; 
	public static final String PUSH_MESSAGE = "Message"; //$NON-NLS-1$
	public static final String SENDER_KEY = "SenderKey"; //$NON-NLS-1$
	public static final String SENDER_ID = "SenderId"; //$NON-NLS-1$
	
	/** Beacon Operations */
	public static final String BEACON_UUID = "BeaconUUID"; //$NON-NLS-1$
	public static final String BEACON_PAYLOAD = "BeaconPayload"; //$NON-NLS-1$
	
	/** Beacon Trigger Operations */	
	public static final String BEACON_TRIGGER_NAME = "BeaconTriggerName"; //$NON-NLS-1$
	public static final String BEACON_TRIGGER_PAYLOAD = "BeaconTriggerPayload"; //$NON-NLS-1$
	
	/** Beacon - BeaconTrigger Association Operation */
	public static final String BEACON_TRIGGER_ASSOC = "Beacon-BeaconTriggerAssociation"; //$NON-NLS-1$

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "ID")
	private Long id;

	@Basic(optional = false)
	@Column(name = "OPERATION_TYPE", length = 256)
	private String operationType;

	@Basic(optional = false)
	@Column(name = "AUDIT_TIMESTAMP")
	private Date timestamp;

	@Basic(optional = false)
	@Column(name = "USER_IDENTITY", length = 256)
	private String userIdentity;

	@Basic(optional = false)
	@Column(name = "OUTCOME")
	private String outcome;

	@Basic(optional = true)
	@Column(name = "ERROR_CODE")
	private String errorCode;

	@Basic(optional = true)
	@Column(name = "ERROR_MESSAGE")
	@Lob
	private String errorMessage;

	@Basic(optional = false)
	@Column(name = "MESSAGE")
	@Lob
	private String message;

	@Basic(optional = false)
	@Column(name = "PROJECT_NAME", length = 254)
	private String projectName;

	/**
	 * This field is not persisted by JPA and is not among the managed fields in pcFieldNames. The
	 * stored form of this data is the JSON in message.
	 */
	@Transient
	@IgnoreForCloudant
	private LinkedHashMap<String, String> messageHashMap;

	/**
	 * This class never assigns it, so it stays 0 and relative indexes equal absolute ones.
	 * pcPCSuperclass also stays null, so registration names no persistence-capable superclass.
	 */
	private static int pcInheritedFieldCount;

	/**
	 * These Class objects are filled on first use by the conditional expressions below, through
	 * loadClass.
	 */
	static Class stringClass;
	static Class longClass;
	static Class dateClass;
	static Class auditEntityClass;

	/**
	 * These three arrays run in parallel and in alphabetical field order. Each position is the
	 * relative field index used by every switch and pcGet/pcSet method below: errorCode is 0, id
	 * is 2 and userIdentity is 8. Adding, removing or reordering a persistent field means changing
	 * all of them together, along with pcGetManagedFieldCount.
	 */
	private static String[] pcFieldNames = { "errorCode", "errorMessage", "id", "message", "operationType", "outcome", "projectName", "timestamp", "userIdentity" };
	private static Class[] pcFieldTypes = { (((stringClass != null) ? stringClass : (stringClass = loadClass("java.lang.String")))), (((stringClass != null) ? stringClass : (stringClass = loadClass("java.lang.String")))), (((longClass != null) ? longClass : (longClass = loadClass("java.lang.Long")))), (((stringClass != null) ? stringClass : (stringClass = loadClass("java.lang.String")))), (((stringClass != null) ? stringClass : (stringClass = loadClass("java.lang.String")))), (((stringClass != null) ? stringClass : (stringClass = loadClass("java.lang.String")))), (((stringClass != null) ? stringClass : (stringClass = loadClass("java.lang.String")))), (((dateClass != null) ? dateClass : (dateClass = loadClass("java.util.Date")))), (((stringClass != null) ? stringClass : (stringClass = loadClass("java.lang.String")))) };
	/**
	 * Holds one flag per field, in the same order as pcFieldNames.
	 */
	private static byte[] pcFieldFlags = { 26, 26, 26, 26, 26, 26, 26, 26, 26 };
	private static Class pcPCSuperclass;

	protected transient StateManager pcStateManager;

	private transient Object pcDetachedState;

	static {
		// This block runs after the static arrays above are initialised, because Java runs static
		// initialisers in textual order; placed above them it would register nulls. Registration
		// also creates an AuditEntity, so the constructor runs during class initialisation.
		PCRegistry.register((((auditEntityClass != null) ? auditEntityClass : (auditEntityClass = loadClass("com.ibm.ralsalor.admin.entity.AuditEntity")))),
				pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass, "AuditEntity", new AuditEntity());
	}

	public AuditEntity() {
		// Passes "Audit" to the superclass; computeDocId uses the same value as the prefix of
		// document IDs.
		super(MFP_ENTITY_TYPE);
	}

	/**
	 * Get a unique identifier for this Document.
	 * We go for an ID made of
	 * - time of Audit 
	 * - record ID
	 * - the globally unique ID as generated in this particular node of the cluster.
	 * @param pGeneratedId identifies the record in a relational database.
	 * @param pGeneratedGUID A unique Global identifier to further ensure the ID is unique in the cluster.
	 * @return the generated identifier
	 */
	@Override
	public String computeDocId(Long pGeneratedId, String pGeneratedGUID) {
		String creationDate = Long.toHexString(new Date().getTime());
		// The millisecond clock must print as exactly 11 hex digits, from 0x10000000000 to
		// 0xfffffffffff; outside that range the call throws instead of producing an ID of a
		// different width. With a fixed width, comparing these IDs as strings orders them by
		// creation time.
		if (creationDate.length() != 11) {
			throw new RuntimeException("time warp"); //$NON-NLS-1$
		}
		// Convert the id to a 3-char hex value. It will be unique for 2**12
		// entries.
		String strGeneratedId = Long.toHexString(pGeneratedId);
		// Short hex IDs are padded to three digits, so 10 becomes "a" and then "00a". Values of
		// 0x1000 and above keep their full length and are not cut, so this part is fixed-width
		// only up to 4095. A null pGeneratedId fails with a NullPointerException when it is
		// unboxed.
		if (strGeneratedId.length() < 3) {
			// pad to 3 with zeroes
			strGeneratedId = "000".substring(strGeneratedId.length()) + strGeneratedId; //$NON-NLS-1$
		}
		// The parts are joined with U+2016, for example "Audit‖18c4a1b2f3e‖00a‖" followed by the
		// GUID. The time part comes from the clock at the moment of the call, not from the stored
		// timestamp.
		return MFP_ENTITY_TYPE + '\u2016' + creationDate + '\u2016'
				+ strGeneratedId + '\u2016' + pGeneratedGUID;
	}

	/**
	 * @see Debuggable#toStringDebug()
	 */
	@Override
	public String toStringDebug() {
		return new StringBuilder("id=").append(getId()) //$NON-NLS-1$
				.append(",date=").append(getTimestamp()) //$NON-NLS-1$
				.append(",operation type=").append(getOperationType()) //$NON-NLS-1$
				.append(",user identity=").append(getUserIdentity()) //$NON-NLS-1$
				.append(",error code =").append(getErrorCode()) //$NON-NLS-1$
				.append(",errorMessage=").append(getErrorMessage()) //$NON-NLS-1$
				.append(",message=").append(getMessage()).toString(); //$NON-NLS-1$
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
	public String getOperationType() {
		prepareForGetter();
		// A null value is reported as "", so callers cannot tell an unset value from an empty one.
		// The other String getters work the same way.
		return pcGetoperationType(this) != null ? pcGetoperationType(this) : ""; //$NON-NLS-1$
	}

	@GeneratedEntityMethod
	public void setOperationType(String pOperationType) {
		prepareForSetter();
		// The value is cut to 256 characters, the OPERATION_TYPE column length, and null is stored
		// as "".
		if (pOperationType != null && pOperationType.length() > 256) {
			pOperationType = pOperationType.substring(0, 256);
		}
		pcSetoperationType(this, pOperationType != null ? pOperationType : ""); //$NON-NLS-1$
	}

	@GeneratedEntityMethod
	public Date getTimestamp() {
		prepareForGetter();
		// When no timestamp is stored, each call returns a new Date for the current time without
		// storing it, so two calls can return different values.
		return pcGettimestamp(this) != null ? pcGettimestamp(this) : new Date();
	}

	@GeneratedEntityMethod
	public void setTimestamp(Date pTimestamp) {
		prepareForSetter();
		// Null is replaced by the current time, so this setter always stores a value in the
		// non-optional column.
		pcSettimestamp(this, pTimestamp != null ? pTimestamp : new Date());
	}

	@GeneratedEntityMethod
	public String getUserIdentity() {
		prepareForGetter();
		return pcGetuserIdentity(this) != null ? pcGetuserIdentity(this) : ""; //$NON-NLS-1$
	}

	@GeneratedEntityMethod
	public void setUserIdentity(String pUserIdentity) {
		prepareForSetter();
		// The same 256-character limit as the USER_IDENTITY column applies here.
		if (pUserIdentity != null && pUserIdentity.length() > 256) {
			pUserIdentity = pUserIdentity.substring(0, 256);
		}
		pcSetuserIdentity(this, pUserIdentity != null ? pUserIdentity : ""); //$NON-NLS-1$
	}

	@GeneratedEntityMethod
	public String getOutcome() {
		prepareForGetter();
		return pcGetoutcome(this) != null ? pcGetoutcome(this) : ""; //$NON-NLS-1$
	}

	@GeneratedEntityMethod
	public void setOutcome(String pOutcome) {
		prepareForSetter();
		// The value is cut to 255 characters, although the OUTCOME column declares no length.
		if (pOutcome != null && pOutcome.length() > 255) {
			pOutcome = pOutcome.substring(0, 255);
		}
		pcSetoutcome(this, pOutcome != null ? pOutcome : ""); //$NON-NLS-1$
	}

	@GeneratedEntityMethod
	public String getErrorCode() {
		prepareForGetter();
		return pcGeterrorCode(this) != null ? pcGeterrorCode(this) : ""; //$NON-NLS-1$
	}

	@GeneratedEntityMethod
	public void setErrorCode(String pErrorCode) {
		prepareForSetter();
		// The value is cut to 255 characters, although the ERROR_CODE column declares no length.
		if (pErrorCode != null && pErrorCode.length() > 255) {
			pErrorCode = pErrorCode.substring(0, 255);
		}
		pcSeterrorCode(this, pErrorCode != null ? pErrorCode : ""); //$NON-NLS-1$
	}

	@GeneratedEntityMethod
	public String getErrorMessage() {
		prepareForGetter();
		return pcGeterrorMessage(this) != null ? pcGeterrorMessage(this) : ""; //$NON-NLS-1$
	}

	@GeneratedEntityMethod
	public void setErrorMessage(String pErrorMessage) {
		prepareForSetter();
		// Not truncated, because ERROR_MESSAGE is a Lob; null becomes "".
		pcSeterrorMessage(this, pErrorMessage != null ? pErrorMessage : ""); //$NON-NLS-1$
	}

	@GeneratedEntityMethod
	public String getMessage() {
		prepareForGetter();
		return pcGetmessage(this) != null ? pcGetmessage(this) : ""; //$NON-NLS-1$
	}

	@GeneratedEntityMethod
	public void setMessage(String pMessage) {
		prepareForSetter();
		// Not truncated, because MESSAGE is a Lob; null becomes "".
		pcSetmessage(this, pMessage != null ? pMessage : ""); //$NON-NLS-1$
	}

	@GeneratedEntityMethod
	public String getProjectName() {
		prepareForGetter();
		return pcGetprojectName(this) != null ? pcGetprojectName(this) : ""; //$NON-NLS-1$
	}

	@GeneratedEntityMethod
	public void setProjectName(String pProjectName) {
		prepareForSetter();
		// The value is cut to 254 characters, the PROJECT_NAME column length.
		if (pProjectName != null && pProjectName.length() > 254) {
			pProjectName = pProjectName.substring(0, 254);
		}
		pcSetprojectName(this, pProjectName != null ? pProjectName : ""); //$NON-NLS-1$
	}

	/**
	 * Private method to quickly set the attribute messageHashMap to a new value. Used as a helper method.
	 * @param pMessageHashMap
	 */
	private void setMessageHashMap(LinkedHashMap<String, String> pMessageHashMap) {
		this.messageHashMap = pMessageHashMap;
	}

	/**
	 * Returns the values stored in the field "message" for this AuditEntity object as a LinkedHashMap.
	 * This is possible as the data is stored as a JSON-serialized String.
	 * If the field messageHashMap of this AuditEntity is null, this method will prepare this field for use. 
	 * @return The JSON-serialized String from field "message" deserialized into an instance of LinkedHashMap. 
	 */
	private LinkedHashMap<String, String> getMessageHashMap() {
		// Message is parsed only when no map is cached yet. Later calls return the same map
		// object, which auditExtend changes in place.
		if (this.messageHashMap == null) {
			Gson gson = new GsonBuilder().create();
			Type typeOfHashMap = new TypeToken<LinkedHashMap<String, String>>() {
				/**
				 * Nothing to do -- parent does everything on its own
				 */
			}.getType();
			setMessageHashMap(gson.<LinkedHashMap<String, String>>fromJson(this.getMessage(), typeOfHashMap));
		}
		return this.messageHashMap;
	}

	/**
	 * @see BaseEntity#copyFrom(DataStoreManager, BaseEntity, boolean)
	 */
	@Override
	@GeneratedEntityMethod
	public void copyFrom(DataStoreManager pDSM, BaseEntity pOriginal, boolean pOnRefresh) {
		// Raw values are copied through the pc accessors, skipping the public setters' truncation
		// and null defaults, and messageHashMap is reset, not copied. pOriginal must be an AuditEntity,
		// or the cast throws ClassCastException. The superclass copy runs only after all nine
		// fields are set.
		AuditEntity original = (AuditEntity) pOriginal;
		pcSetid(this, pcGetid(original));
		pcSetoperationType(this, pcGetoperationType(original));
		pcSettimestamp(this, pcGettimestamp(original));
		pcSetuserIdentity(this, pcGetuserIdentity(original));
		pcSetoutcome(this, pcGetoutcome(original));
		pcSeterrorCode(this, pcGeterrorCode(original));
		pcSeterrorMessage(this, pcGeterrorMessage(original));
		pcSetmessage(this, pcGetmessage(original));
		setMessageHashMap(null);
		pcSetprojectName(this, pcGetprojectName(original));

		// Done. Let the superclass do what she should.
		super.copyFrom(pDSM, pOriginal, pOnRefresh);
	}

	/**
	 * @see BaseEntity#afterRead(DataStoreManager, Long)
	 */
	@GeneratedEntityMethod
	@Override
	public void afterRead(DataStoreManager pDSM, Long pGeneratedId) {
		// Nothing specific for this class, the superclass does it all.
		super.afterRead(pDSM, pGeneratedId);
	}

	/**
	 * @see BaseEntity#onPersist(DataStoreManager, Long, String)
	 */
	@Override
	@GeneratedEntityMethod
	public void onPersist(DataStoreManager pDSM, Long pGeneratedId, String pDocId) {
		// Nothing specific for this class, the superclass does it all.
		super.onPersist(pDSM, pGeneratedId, pDocId);
	}

	/**
	 * @see BaseEntity#onRollback(DataStoreManager)
	 */
	@Override
	@GeneratedEntityMethod
	public void onRollback(DataStoreManager pDSM) {
		// Don't do anything when the record was not changed - just means we shouldn't make it dirty.
		boolean changed = isModifiedSinceLoading();
		if (changed) {
			// Nothing specific for this class but there was something, let the superclass do it all.
			super.onRollback(pDSM);
		}
	}

	/**
	 * @see BaseEntity#prepareForWrite(DataStoreManager)
	 */
	@Override
	@GeneratedEntityMethod
	public boolean prepareForWrite(DataStoreManager pDSM) throws SystemException {
		//Nothing specific for this class
		return super.prepareForWrite(pDSM);
	}

	/**
	 * @see BaseEntity#prepareForDelete(DataStoreManager)
	 */
	@Override
	@GeneratedEntityMethod
	public List<BaseEntity> prepareForDelete(DataStoreManager pDSM) {
		//Nothing specific for this class
		return super.prepareForDelete(pDSM);
	}

	/**
	 * @see BaseEntity#getEntitySimpleName()
	 */
	@Override
	@GeneratedEntityMethod
	public String getEntitySimpleName() {
		return this.getClass().getSimpleName();
	}

	/**
	 * Creates a new Audit entry. This method is to be the first operation to call when an Audit record needs to be
	 * created, except when an error blocks the operation and we can therefore start the record with a failure.
	 * In this case just create the record on your own and call auditEndFail on it.
	 * @param operationType An operation type. Note that the system will use the Class Constants in this class.
	 * @param userIdentity
	 *            The identity of the logged-in user
	 * @param projectName
	 *            The project name
	 * @param fields
	 *            The initial Audit fields. This method will auto-feed time and outcome (PENDING).
	 * @return The Audit record in progress that needs call to auditEndSuccesss or auditEndFail to be closed.
	 */
	public static AuditEntity auditStart(String operationType, String userIdentity, String projectName,
			LinkedHashMap<String, String> fields) {
		AuditEntity audit = new AuditEntity();
		audit.setOperationType(operationType);
		audit.setUserIdentity(userIdentity);
		audit.setProjectName(projectName);
		// Prepare the initial value of "message": a JSON-serialized String
		Gson gson = new GsonBuilder().create();
		// Allow for null fields to be passed.
		LinkedHashMap<String, String> localFields;
		// A null map is treated as empty, so message starts as "{}". When a map is given, that
		// same object is serialised, and its iteration order becomes the order of the JSON keys.
		if (fields == null) {
			localFields = new LinkedHashMap<String, String>();
		} else {
			localFields = fields;
		}
		String json = gson.toJson(localFields);
		audit.setMessage(json);
		audit.setTimestamp(new Date());
		// Every record starts as PENDING until auditEndSuccess or auditEndFail changes the
		// outcome. This method persists nothing.
		audit.setOutcome(AuditEntity.STATUS_PENDING);
		//Return the audit record that will have to be completed later. 
		return audit;
	}

	/**
	 * Extends an Audit operation by adding parameter-value pairs to it.
	 * This method is to be called between calling auditStart and auditEndSuccess or auditEndFail.
	 * @param fields
	 */
	public void auditExtend(LinkedHashMap<String, String> fields) {
		// Fields must not be null: unlike auditStart, a null map fails here with a
		// NullPointerException. An empty map returns early and leaves message unchanged.
		if (fields.size() == 0) {
			// Happens...
			return;
		}
		// Get the serialized String from "message" and add it to the fields
		LinkedHashMap<String, String> allFields = this.getMessageHashMap();
		// A key that is already present takes the new value but keeps its original position,
		// because putting an existing key into a LinkedHashMap does not change its order.
		allFields.putAll(fields);
		// The message will have to be rebuilt
		Gson gson = new GsonBuilder().create();
		// The whole map is serialised again, so after each call message holds every key in
		// insertion order.
		String json = gson.toJson(allFields);
		this.setMessage(json);
	}

	public void auditEndSuccess() {
		this.setOutcome(AuditEntity.STATUS_OK);
	}

	public void auditEndFail(String errorCode, String errorMessage) {
		setErrorMessage(errorMessage);
		setErrorCode(errorCode);
		this.setOutcome(AuditEntity.STATUS_ERROR);
	}

	@Override
	public boolean equals(Object pObject) {
		// Anything that is not an AuditEntity, including null, is rejected before the superclass
		// comparison.
		if (!(pObject instanceof AuditEntity)) {
			return false;
		}
		return super.equals(pObject);
	}

	public int pcGetEnhancementContractVersion() { return 2; }


	static Class loadClass(String pcClassName) {
		try { return Class.forName(pcClassName); }
		catch (ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); }
	}


	protected void pcClearFields() {
		this.errorCode = null;
		this.errorMessage = null;
		this.id = null;
		this.message = null;
		this.operationType = null;
		this.outcome = null;
		this.projectName = null;
		this.timestamp = null;
		this.userIdentity = null;
	}

	public PersistenceCapable pcNewInstance(StateManager pcStateManager, Object pcObjectId, boolean forInit) {
		AuditEntity pcObj = new AuditEntity();
		if (forInit) {
			// With forInit, all nine managed fields of the new instance are set to null before the
			// state manager is attached.
			pcObj.pcClearFields();
		}
		pcObj.pcStateManager = pcStateManager;
		// Takes the id from the object ID, which must be a LongId.
		pcObj.pcCopyKeyFieldsFromObjectId(pcObjectId);
		return pcObj;
	}

	public PersistenceCapable pcNewInstance(StateManager pcStateManager, boolean forInit) {
		AuditEntity pcObj = new AuditEntity();
		if (forInit) {
			pcObj.pcClearFields();
		}
		pcObj.pcStateManager = pcStateManager;
		return pcObj;
	}

	/**
	 * Must equal the length of pcFieldNames.
	 */
	protected static int pcGetManagedFieldCount() { return 9; }

	public void pcReplaceField(int fieldIndex) {
		// This turns the absolute field number into this class's index. A negative result, or one
		// above 8, throws IllegalArgumentException.
		int pcRelativeIndex = fieldIndex - pcInheritedFieldCount;
		if (pcRelativeIndex < 0) {
			throw new IllegalArgumentException();
		}
		switch (pcRelativeIndex) {
		case 0:
			this.errorCode = pcStateManager.replaceStringField(this, fieldIndex);
			return;
		case 1:
			this.errorMessage = pcStateManager.replaceStringField(this, fieldIndex);
			return;
		case 2:
			this.id = (Long)pcStateManager.replaceObjectField(this, fieldIndex);
			return;
		case 3:
			this.message = pcStateManager.replaceStringField(this, fieldIndex);
			this.messageHashMap = null;
			return;
		case 4:
			this.operationType = pcStateManager.replaceStringField(this, fieldIndex);
			return;
		case 5:
			this.outcome = pcStateManager.replaceStringField(this, fieldIndex);
			return;
		case 6:
			this.projectName = pcStateManager.replaceStringField(this, fieldIndex);
			return;
		case 7:
			this.timestamp = (Date)pcStateManager.replaceObjectField(this, fieldIndex);
			return;
		case 8:
			this.userIdentity = pcStateManager.replaceStringField(this, fieldIndex);
			return;
		}
		throw new IllegalArgumentException();
	}

	public void pcReplaceFields(int[] fieldNumbers) {
		for (int i = 0; i < fieldNumbers.length; i++) {
			pcReplaceField(fieldNumbers[i]);
		}
	}

	public void pcProvideField(int fieldIndex) {
		int pcRelativeIndex = fieldIndex - pcInheritedFieldCount;
		if (pcRelativeIndex < 0) {
			throw new IllegalArgumentException();
		}
		switch (pcRelativeIndex) {
		case 0:
			this.pcStateManager.providedStringField(this, fieldIndex, this.errorCode);
			return;
		case 1:
			this.pcStateManager.providedStringField(this, fieldIndex, this.errorMessage);
			return;
		case 2:
			this.pcStateManager.providedObjectField(this, fieldIndex, this.id);
			return;
		case 3:
			this.pcStateManager.providedStringField(this, fieldIndex, this.message);
			return;
		case 4:
			this.pcStateManager.providedStringField(this, fieldIndex, this.operationType);
			return;
		case 5:
			this.pcStateManager.providedStringField(this, fieldIndex, this.outcome);
			return;
		case 6:
			this.pcStateManager.providedStringField(this, fieldIndex, this.projectName);
			return;
		case 7:
			this.pcStateManager.providedObjectField(this, fieldIndex, this.timestamp);
			return;
		case 8:
			this.pcStateManager.providedStringField(this, fieldIndex, this.userIdentity);
			return;
		}
		throw new IllegalArgumentException();
	}

	public void pcProvideFields(int[] fieldNumbers) {
		for (int i = 0; i < fieldNumbers.length; i++) {
			pcProvideField(fieldNumbers[i]);
		}
	}

	protected void pcCopyField(AuditEntity pcObj, int fieldIndex) {
		int pcRelativeIndex = fieldIndex - pcInheritedFieldCount;
		if (pcRelativeIndex < 0) {
			throw new IllegalArgumentException();
		}
		switch (pcRelativeIndex) {
		case 0:
			this.errorCode = pcObj.errorCode;
			return;
		case 1:
			this.errorMessage = pcObj.errorMessage;
			return;
		case 2:
			this.id = pcObj.id;
			return;
		case 3:
			this.message = pcObj.message;
			this.messageHashMap = null;
			return;
		case 4:
			this.operationType = pcObj.operationType;
			return;
		case 5:
			this.outcome = pcObj.outcome;
			return;
		case 6:
			this.projectName = pcObj.projectName;
			return;
		case 7:
			this.timestamp = pcObj.timestamp;
			return;
		case 8:
			this.userIdentity = pcObj.userIdentity;
			return;
		}
		throw new IllegalArgumentException();
	}

	public void pcCopyFields(Object pcObject, int[] fieldNumbers) {
		AuditEntity pcObj = (AuditEntity)pcObject;
		// Both objects must share one state manager, and it must be non-null. Two unmanaged
		// objects pass the first check and then fail the second with IllegalStateException.
		if (pcObj.pcStateManager != this.pcStateManager) {
			throw new IllegalArgumentException();
		}
		if (this.pcStateManager == null) {
			throw new IllegalStateException();
		}
		for (int i = 0; i < fieldNumbers.length; i++) {
			pcCopyField(pcObj, fieldNumbers[i]);
		}
	}

	public Object pcGetGenericContext() {
		if (this.pcStateManager == null)
			return null;
		return this.pcStateManager.getGenericContext();
	}

	public Object pcFetchObjectId() {
		if (this.pcStateManager == null)
			return null;
		return this.pcStateManager.fetchObjectId();
	}

	public boolean pcIsDeleted() {
		if (this.pcStateManager == null)
			return false;
		return this.pcStateManager.isDeleted();
	}

	public boolean pcIsDirty() {
		if (this.pcStateManager == null)
			return false;
		RedefinitionHelper.dirtyCheck(this.pcStateManager);
		return this.pcStateManager.isDirty();
	}

	public boolean pcIsNew() {
		if (this.pcStateManager == null)
			return false;
		return this.pcStateManager.isNew();
	}

	public boolean pcIsPersistent() {
		if (this.pcStateManager == null)
			return false;
		return this.pcStateManager.isPersistent();
	}

	public boolean pcIsTransactional() {
		if (this.pcStateManager == null)
			return false;
		return this.pcStateManager.isTransactional();
	}

	public boolean pcSerializing() {
		if (this.pcStateManager == null)
			return false;
		return this.pcStateManager.serializing();
	}

	public void pcDirty(String fieldName) {
		if (this.pcStateManager == null)
			return;
		this.pcStateManager.dirty(fieldName);
	}

	public StateManager pcGetStateManager() {
		return this.pcStateManager;
	}

	public Object pcGetVersion() {
		if (this.pcStateManager == null)
			return null;
		return this.pcStateManager.getVersion();
	}

	public synchronized void pcReplaceStateManager(StateManager sm) throws SecurityException {
		// An existing manager decides what replaces it; only an unmanaged instance takes sm
		// directly. The method is synchronized, so two replacements cannot interleave.
		if (this.pcStateManager != null) {
			this.pcStateManager = this.pcStateManager.replaceStateManager(sm);
		} else {
			this.pcStateManager = sm;
		}
	}

	public void pcCopyKeyFieldsToObjectId(FieldSupplier fs, Object oid) {
		// Always throws InternalException. Key fields are only copied from an object ID, never
		// into one.
		throw new InternalException();
	}

	public void pcCopyKeyFieldsToObjectId(Object oid) {
		throw new InternalException();
	}

	public void pcCopyKeyFieldsFromObjectId(FieldConsumer fc, Object oid) {
		LongId o = (LongId)oid;
		// Oid must be a LongId. Its value goes to field 2, id, offset by the inherited field
		// count.
		fc.storeObjectField(2 + pcInheritedFieldCount, Long.valueOf(o.getId()));
	}

	public void pcCopyKeyFieldsFromObjectId(Object oid) {
		LongId o = (LongId)oid;
		this.id = Long.valueOf(o.getId());
	}

	public Object pcNewObjectIdInstance(Object oid) {
		// Oid must be a String here; it is passed on as the ID value.
		return new LongId((((auditEntityClass != null) ? auditEntityClass : (auditEntityClass = loadClass("com.ibm.ralsalor.admin.entity.AuditEntity")))), (String)oid);
	}

	public Object pcNewObjectIdInstance() {
		// Uses the current id, which stays null until it is assigned.
		return new LongId((((auditEntityClass != null) ? auditEntityClass : (auditEntityClass = loadClass("com.ibm.ralsalor.admin.entity.AuditEntity")))), this.id);
	}

	private static final String pcGeterrorCode(AuditEntity inst) {
		if (inst.pcStateManager == null) {
			return inst.errorCode;
		}
		int fieldIndex = 0 + pcInheritedFieldCount;
		// With a manager, the manager is told about the access before the field is read; without
		// one, the field is read directly.
		inst.pcStateManager.accessingField(fieldIndex);
		return inst.errorCode;
	}

	private static final void pcSeterrorCode(AuditEntity inst, String val) {
		if (inst.pcStateManager == null) {
			inst.errorCode = val;
			return;
		}
		// With a manager, the field is not assigned here: the manager gets the old and new values
		// and carries out the store.
		inst.pcStateManager.settingStringField(inst, 0 + pcInheritedFieldCount, inst.errorCode, val, 0);
	}

	private static final String pcGeterrorMessage(AuditEntity inst) {
		if (inst.pcStateManager == null) {
			return inst.errorMessage;
		}
		int fieldIndex = 1 + pcInheritedFieldCount;
		inst.pcStateManager.accessingField(fieldIndex);
		return inst.errorMessage;
	}

	private static final void pcSeterrorMessage(AuditEntity inst, String val) {
		if (inst.pcStateManager == null) {
			inst.errorMessage = val;
			return;
		}
		inst.pcStateManager.settingStringField(inst, 1 + pcInheritedFieldCount, inst.errorMessage, val, 0);
	}

	private static final Long pcGetid(AuditEntity inst) {
		if (inst.pcStateManager == null) {
			return inst.id;
		}
		int fieldIndex = 2 + pcInheritedFieldCount;
		inst.pcStateManager.accessingField(fieldIndex);
		return inst.id;
	}

	private static final void pcSetid(AuditEntity inst, Long val) {
		if (inst.pcStateManager == null) {
			inst.id = val;
			return;
		}
		inst.pcStateManager.settingObjectField(inst, 2 + pcInheritedFieldCount, inst.id, val, 0);
	}

	private static final String pcGetmessage(AuditEntity inst) {
		if (inst.pcStateManager == null) {
			return inst.message;
		}
		int fieldIndex = 3 + pcInheritedFieldCount;
		inst.pcStateManager.accessingField(fieldIndex);
		return inst.message;
	}

	private static final void pcSetmessage(AuditEntity inst, String val) {
		if (inst.pcStateManager == null) {
			inst.message = val;
			return;
		}
		inst.pcStateManager.settingStringField(inst, 3 + pcInheritedFieldCount, inst.message, val, 0);
	}

	private static final String pcGetoperationType(AuditEntity inst) {
		if (inst.pcStateManager == null) {
			return inst.operationType;
		}
		int fieldIndex = 4 + pcInheritedFieldCount;
		inst.pcStateManager.accessingField(fieldIndex);
		return inst.operationType;
	}

	private static final void pcSetoperationType(AuditEntity inst, String val) {
		if (inst.pcStateManager == null) {
			inst.operationType = val;
			return;
		}
		inst.pcStateManager.settingStringField(inst, 4 + pcInheritedFieldCount, inst.operationType, val, 0);
	}

	private static final String pcGetoutcome(AuditEntity inst) {
		if (inst.pcStateManager == null) {
			return inst.outcome;
		}
		int fieldIndex = 5 + pcInheritedFieldCount;
		inst.pcStateManager.accessingField(fieldIndex);
		return inst.outcome;
	}

	private static final void pcSetoutcome(AuditEntity inst, String val) {
		if (inst.pcStateManager == null) {
			inst.outcome = val;
			return;
		}
		inst.pcStateManager.settingStringField(inst, 5 + pcInheritedFieldCount, inst.outcome, val, 0);
	}

	private static final String pcGetprojectName(AuditEntity inst) {
		if (inst.pcStateManager == null) {
			return inst.projectName;
		}
		int fieldIndex = 6 + pcInheritedFieldCount;
		inst.pcStateManager.accessingField(fieldIndex);
		return inst.projectName;
	}

	private static final void pcSetprojectName(AuditEntity inst, String val) {
		if (inst.pcStateManager == null) {
			inst.projectName = val;
			return;
		}
		inst.pcStateManager.settingStringField(inst, 6 + pcInheritedFieldCount, inst.projectName, val, 0);
	}

	private static final Date pcGettimestamp(AuditEntity inst) {
		if (inst.pcStateManager == null) {
			return inst.timestamp;
		}
		int fieldIndex = 7 + pcInheritedFieldCount;
		inst.pcStateManager.accessingField(fieldIndex);
		return inst.timestamp;
	}

	private static final void pcSettimestamp(AuditEntity inst, Date val) {
		if (inst.pcStateManager == null) {
			inst.timestamp = val;
			return;
		}
		inst.pcStateManager.settingObjectField(inst, 7 + pcInheritedFieldCount, inst.timestamp, val, 0);
	}

	private static final String pcGetuserIdentity(AuditEntity inst) {
		if (inst.pcStateManager == null) {
			return inst.userIdentity;
		}
		int fieldIndex = 8 + pcInheritedFieldCount;
		inst.pcStateManager.accessingField(fieldIndex);
		return inst.userIdentity;
	}

	private static final void pcSetuserIdentity(AuditEntity inst, String val) {
		if (inst.pcStateManager == null) {
			inst.userIdentity = val;
			return;
		}
		inst.pcStateManager.settingStringField(inst, 8 + pcInheritedFieldCount, inst.userIdentity, val, 0);
	}

	/**
	 * @see PersistenceCapable#pcIsDetached() 
	 */
	public Boolean pcIsDetached() { 
		// The checks apply in this order: the state manager's answer, then a detached state other
		// than DESERIALIZED, then a non-null id. If none applies, the result is null, meaning
		// undetermined, because pcisDetachedStateDefinitive returns false.
		if (this.pcStateManager != null) {
			if (this.pcStateManager.isDetached())
				return Boolean.TRUE;
			else
				return Boolean.FALSE;
		}
		//If we are deserialized, this is how we define if we are detached or not. 
		if ((this.pcGetDetachedState() != null) && (this.pcGetDetachedState() != (PersistenceCapable.DESERIALIZED))) {
			return Boolean.TRUE;
		}
		if (this.id != null)
			return Boolean.TRUE;
		boolean result = pcisDetachedStateDefinitive();
		if (!result)
			return null;

		if (this.pcGetDetachedState() == null)
			return Boolean.FALSE;
		return null;
	}

	// The detached state of this class is never definitive.
	private boolean pcisDetachedStateDefinitive() { return false; }

	/**
	 * @see PersistenceCapable#pcSetDetachedState(Object)
	 */
	public void pcSetDetachedState(Object state) { this.pcDetachedState = state; }

	/**
	 * @see PersistenceCapable#pcGetDetachedState()
	 */
	public Object pcGetDetachedState() { return this.pcDetachedState; }

	/**
	 * Being marked transient, pcDetachedState will not automatically be set to null;
	 * we therefore need to do it ourselves.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		// The serializing flag is read before the fields are written. The detached state is
		// cleared afterwards only when the manager reported serializing; an unmanaged instance
		// keeps its state.
		final boolean pc = pcSerializing();
		out.defaultWriteObject();
		if (pc) pcSetDetachedState(null);
	}

	//Being marked transient, pcDetachedState will not synchronize perfectly with the detached state set/lost in serialization.
	// Given this object is just deserialized into memory, this might not be noticeable. but let's do our best to synchronize it.
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		// first get the object into detached state; its persistent state won't see its fields anyways
		this.pcSetDetachedState(PersistenceCapable.DESERIALIZED);
		// DESERIALIZED is set first, and defaultReadObject does not touch transient fields, so
		// pcIsDetached sees the marker on the new instance.
		in.defaultReadObject();
	}

}
