/*
 * Records one audit trail row per operation. auditStart builds an entity holding the operation,
 * user, project, timestamp, a PENDING outcome and a JSON object of name/value pairs. Callers may
 * add pairs with auditExtend, then close the entry with auditEndSuccess or auditEndFail. The JSON
 * text is the stored column, and a LinkedHashMap parsed from it with Gson is cached in a transient
 * field for getApplicationName and auditExtend. Public getters and setters go through static pc
 * accessors that touch the field directly when no OpenJPA StateManager is attached, and otherwise
 * report each read and write to it. The PersistenceCapable methods let OpenJPA move values by
 * field index, build LongId identities and track detached state across Java serialization.
 */
package com.ibm.ralsalor.dataaccess.jpa.entity;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.Date;
import java.util.LinkedHashMap;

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
 * Entity implementation class for Entity: Audit
 *
 */
@Entity
@Table(name = "AUDIT_TRAIL")
@NamedQuery(name = "AuditEntity.findAllAuditEntities", query = "SELECT a FROM AuditEntity a")
public class AuditEntity implements Serializable, Debuggable, PersistenceCapable {
	
	// current state possibilities
	public static final String STATUS_PENDING = "PENDING";
	/**
	 * Outcome values: auditStart sets PENDING, auditEndSuccess sets SUCCESS and auditEndFail sets
	 * ERROR.
	 */
	public static final String STATUS_OK = "SUCCESS";
	public static final String STATUS_ERROR = "ERROR";
	
	// field names used in the message
	public static final String  APPLICATION_NAME          = "ApplicationName";
	/**
	 * These keys name entries in the JSON message map. Within this class only APPLICATION_NAME is
	 * read, by getApplicationName.
	 */
	public static final String  APPLICATION_FILENAME     = "ApplicationFileName";
	public static final String  MESSAGE                  = "AuditMessage";
	public static final String  APPLICATION_VERSION      = "ApplicationVersion";
	public static final String  ALREADY_DEPLOYED         = "AlreadyDeployed";
	public static final String  ADAPTER_NAME             = "AdapterName";
	public static final String  ADAPTER_FILENAME         = "AdapterFileName";
	public static final String  ENVIRONMENT_VERSION      = "EnvironmentVersion";
	public static final String  ENVIRONMENT_LOCK         = "Lock";
	public static final String  ENVIRONMENT_AUTHENTICITY_CHECK_RULE   = "AutenticityCheckRule";  
	public static final String  ENVIRONMENT_ACCESS_RULE  = "AccessRule";
	public static final String  ENVIRONMENT_ACCESS_RULE_MSG = "AccessRuleMsg";
	public static final String  ENVIRONMENT_ACCESS_RULE_URL = "AccessRuleURL";
	public static final String  DEVICE_ID                = "DeviceID";
	public static final String  APPLICATION_ID           = "ApplicationID";
	public static final String  NEW_STATUS               = "NewStatus";
	public static final String  USER                     = "User";
	/**
	 * Unlike the other keys, this text is upper snake case, so lookups must use it exactly as
	 * written.
	 */
	public static final String  CONFIG_PROFILE_ID        = "CONFIG_PROFILE_ID";
	public static final String  PHONE_NUMBERS            = "PhoneNumbers";
	public static final String  PUSH_MESSAGE             = "Message";
	public static final String  SENDER_KEY               = "SenderKey";
	public static final String  SENDER_ID                = "SenderId";
	public static final String  BEACON_UUID              = "BeaconUUID";
	public static final String  BEACON_PAYLOAD           = "BeaconPayload";
	public static final String  BEACON_TRIGGER_NAME      = "BeaconTriggerName";
	public static final String  BEACON_TRIGGER_PAYLOAD   = "BeaconTriggerPayload";
	public static final String  BEACON_TRIGGER_ASSOC     = "Beacon-BeaconTriggerAssociation";
	

	
	/**
	 * Kept fixed so that serialized instances stay compatible while the value stays 1L.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Assigned by the database identity column on insert, so it is null on a new entity until it
	 * is persisted. pcIsDetached treats a non-null id as a sign of a detached instance.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "ID")
	private Long id;

	/**
	 * Columns marked optional=false must hold a value when the row is written; auditStart fills
	 * all of them except id, which the database assigns.
	 */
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
	
	/**
	 * Written only by auditEndFail; stays null for pending and successful entries.
	 */
	@Basic(optional = true)
	@Column(name = "ERROR_MESSAGE")
	@Lob
	private String errorMessage;
	
	/**
	 * Holds the JSON text of the name/value map. Its setter is private, so only auditStart and
	 * auditExtend replace it, and each writes Gson output of a map.
	 */
	@Basic(optional = false)
	@Column(name = "MESSAGE")
	@Lob
	private String message;
	
	@Basic(optional = false)
	@Column(name = "PROJECT_NAME", length = 254)
	private String projectName;
	
	/**
	 * Parsed form of message. Not persisted, and rebuilt lazily whenever it is null.
	 */
	@Transient
	private LinkedHashMap<String,String> messageHashMap;

/**
  * Returns a message hash map wrapper for the audit
  */
 private LinkedHashMap<String,String> getMessageHashMap() {
  // A cached map is returned as is, so repeated reads parse the JSON only once.
  if(messageHashMap != null) {
   return messageHashMap;
  }
  
  Gson gsonBuilder = new GsonBuilder().create();
  Type linkedHashMapType = new TypeToken<LinkedHashMap<String,String>>() {}.getType();
  // The LinkedHashMap type keeps keys in their JSON order. For example,
  // {"ApplicationName":"a","User":"u"} yields a two-entry map with ApplicationName first.
  messageHashMap = (LinkedHashMap<String, String>) gsonBuilder.fromJson(this.getMessage(), linkedHashMapType);
  return messageHashMap;
  
 }
	
	/**
	 * Used by debug methods in order to provide a a simple way to provide more meaningful debug output
	 * 
	 * */
	public String toStringDebug() {
		// Outcome and project name are not part of this debug text.
		return "id=" + this.getId() + ",date=" + this.getTimestamp()
				+ ",operation type=" + this.getOperationType()
				+ ",user identity=" + this.getUserIdentity()
				+ ",error code =" + this.getErrorCode() + ",errorMessage="
				+ this.getErrorMessage() + ",message="
				+ this.getMessage();
	}
	
	/**
	 * Returns "AuditEntity" here, or the runtime subclass name if an instance is a subclass.
	 */
	public String getEntitySimpleName() {
		return this.getClass().getSimpleName();
	} 

	public Long getId() {
		// Every accessor below goes through a static pc method. With no StateManager it reads or
		// writes the field directly; otherwise the manager is told of the access.
		return this.pcGetid(this);
	}

	public void setId(Long id) {
		this.pcSetid(this, id);
	}

	public String getOperationType() {
		return this.pcGetoperationType(this);
	}

	public void setOperationType(String operationType) {
		this.pcSetoperationType(this, operationType);
	}

	public Date getTimestamp() {
		return this.pcGettimestamp(this);
	}

	public void setTimestamp(Date timestamp) {
		this.pcSettimestamp(this, timestamp);
	}

	public String getUserIdentity() {
		return this.pcGetuserIdentity(this);
	}

	public void setUserIdentity(String userIdentity) {
		this.pcSetuserIdentity(this, userIdentity);
	}

	public String getOutcome() {
		return this.pcGetoutcome(this);
	}

	public void setOutcome(String outcome) {
		this.pcSetoutcome(this, outcome);
	}

	public String getErrorCode() {
		return this.pcGeterrorCode(this);
	}

	public void setErrorCode(String errorCode) {
		this.pcSeterrorCode(this, errorCode);
	}

	public String getErrorMessage() {
		return this.pcGeterrorMessage(this);
	}

	public void setErrorMessage(String errorMessage) {
		this.pcSeterrorMessage(this, errorMessage);
	}

	/**
	 * Private, so outside code cannot store text that getMessageHashMap might fail to parse as a
	 * map.
	 */
	private void setMessage(String message) {
		this.pcSetmessage(this, message);
	}
	
	public String getMessage() {
		return this.pcGetmessage(this);
	}
	
	public String getProjectName() {
		return this.pcGetprojectName(this);
	}

	public void setProjectName(String projectName) {
		this.pcSetprojectName(this, projectName);
	}
	
	/**
	  * Returns the application name that was audited.
	  * @return applicationName Application name
	  */
	public String getApplicationName() {
		// The first call parses message and caches the result; later calls reuse the cached map.
		LinkedHashMap<String,String> messageHashMap = getMessageHashMap();
		return messageHashMap.get(APPLICATION_NAME);
	}
	
	/**
	 *  Returns an Audit entity prepared to store an operation. The operation should then call
	 *  {@link AuditEntity#auditEndSuccess} or {@link AuditEntity#auditEndFail} to set the results.
	 *  
	 * @param operationType Operation type
	 * @param userIdentity User identity
	 * @param projectName Project name
	 * @param message Operation message
	 * */
	public static AuditEntity auditStart(String operationType,
			   String userIdentity,
			   String projectName, 
			   LinkedHashMap<String,String> message) {
		
		// A fresh instance has no StateManager, so the setters below assign the fields directly.
		AuditEntity auditEntity = new AuditEntity();
		auditEntity.setOperationType(operationType);
		auditEntity.setUserIdentity(userIdentity);
		auditEntity.setProjectName(projectName);
		Gson gsonBuilder = new GsonBuilder().create();
		
		// A null map is replaced by an empty one, so message is stored as "{}" rather than the
		// JSON literal null.
		if(message == null) {
		 message = new LinkedHashMap<String,String>();
		}
		
		// Key order of the caller's map is kept in the JSON because a LinkedHashMap iterates in
		// insertion order.
		String messageJSON = gsonBuilder.toJson(message);
		auditEntity.setMessage(messageJSON);
		// The timestamp marks the start of the operation; neither end method changes it.
		auditEntity.setTimestamp(new Date());
		// Stays PENDING until auditEndSuccess or auditEndFail is called.
		auditEntity.setOutcome(STATUS_PENDING);
		
		return auditEntity;
	}
	
	/**
	 * Extends the primary message in the audit trail adding a new name values to the message.
	 * @param message The name value pairs to add to the original audit trail
	 */
	public void auditExtend(LinkedHashMap<String, String> message) {
		// Current message fields
		LinkedHashMap<String, String> auditTrailMessage = getMessageHashMap();
		
		// Add the messages from the extended
		auditTrailMessage.putAll(message);
		
		// Store the updated message
		Gson gsonBuilder = new GsonBuilder().create();
		// putAll overwrites keys that already exist and appends new ones in insertion order. For
		// example, {"User":"a"} extended with {"User":"b","NewStatus":"x"} becomes
		// {"User":"b","NewStatus":"x"}. The cached map is changed in place and then serialized, so
		// the cache and the stored text agree.
		String messageJSON = gsonBuilder.toJson(auditTrailMessage);
		setMessage(messageJSON);
	}

	
	/**
	 * Ends the audit trail entry with a success
	 * */
	public void auditEndSuccess() {
		// Leaves errorCode and errorMessage untouched.
		this.setOutcome(STATUS_OK);
	}

	/**
	 * Ends the audit trail entry with a fail, storing the code and message
	 * @param errorCode Error code
	 * @param errorMessage Error message
	 * */
	public void auditEndFail(String errorCode, String errorMessage) {
		// Both error fields are set before the outcome changes to ERROR. Null arguments are stored
		// as null.
		this.setErrorMessage(errorMessage);
		this.setErrorCode(errorCode);
		this.setOutcome(STATUS_ERROR);
	}

	// OpenJPA enhancement: persistence-capable state management
	public int pcGetEnhancementContractVersion()
	{
		// Reports to OpenJPA which version of the PersistenceCapable contract this class
		// implements.
		return 2;
	}

	/**
	 * Class caches filled on first use by classForName, through the conditional expressions below.
	 */
	static Class stringClass;

	static Class longClass;

	static Class dateClass;

	static Class auditEntityClass;

	/**
	 * Names are in alphabetical order, and a name's position is its field index in every switch
	 * and pc accessor: errorCode 0, errorMessage 1, id 2, message 3, operationType 4, outcome 5,
	 * projectName 6, timestamp 7, userIdentity 8.
	 */
	private static String[] pcFieldNames = new String[] { "errorCode", "errorMessage", "id", "message", "operationType", "outcome", "projectName", "timestamp", "userIdentity" };
	/**
	 * Types are aligned with pcFieldNames: Long at index 2, Date at index 7 and String elsewhere.
	 */
	private static Class[] pcFieldTypes = new Class[] { (stringClass != null?stringClass:(stringClass = classForName("java.lang.String"))), (stringClass != null?stringClass:(stringClass = classForName("java.lang.String"))), (longClass != null?longClass:(longClass = classForName("java.lang.Long"))), (stringClass != null?stringClass:(stringClass = classForName("java.lang.String"))), (stringClass != null?stringClass:(stringClass = classForName("java.lang.String"))), (stringClass != null?stringClass:(stringClass = classForName("java.lang.String"))), (stringClass != null?stringClass:(stringClass = classForName("java.lang.String"))), (dateClass != null?dateClass:(dateClass = classForName("java.util.Date"))), (stringClass != null?stringClass:(stringClass = classForName("java.lang.String"))) };
	/**
	 * Holds one flag byte per managed field, in the same order as pcFieldNames.
	 */
	private static byte[] pcFieldFlags = new byte[] { 26, 26, 26, 26, 26, 26, 26, 26, 26 };
	/**
	 * Left null, so the class has no persistent superclass. pcInheritedFieldCount keeps its
	 * default of 0, and relative indexes equal absolute ones.
	 */
	private static Class pcPCSuperclass;

	private static int pcInheritedFieldCount;
	static
	{
		// Registers the field metadata with OpenJPA together with a prototype instance whose
		// pcNewInstance methods create managed copies.
		PCRegistry.register((auditEntityClass != null?auditEntityClass:(auditEntityClass = classForName("com.ibm.ralsalor.dataaccess.jpa.entity.AuditEntity"))), pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass, "AuditEntity", new AuditEntity());
	}

	/**
	 * Null means the instance is unmanaged; each pc method checks for this first.
	 */
	protected transient StateManager pcStateManager;

	/**
	 * Set to PersistenceCapable.DESERIALIZED by readObject and cleared by writeObject when the
	 * manager is serializing.
	 */
	private transient Object pcDetachedState;

	protected void pcClearFields()
	{
		// Sets all nine managed fields to null; transient fields keep their values.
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

	public PersistenceCapable pcNewInstance(StateManager stateManager, Object objectId, boolean clearFields)
	{
		// The objectId must be a LongId, or the cast in pcCopyKeyFieldsFromObjectId throws
		// ClassCastException.
		AuditEntity auditEntity = new AuditEntity();
		if (clearFields)
			auditEntity.pcClearFields();
		auditEntity.pcStateManager = stateManager;
		auditEntity.pcCopyKeyFieldsFromObjectId(objectId);
		return auditEntity;
	}

	public PersistenceCapable pcNewInstance(StateManager stateManager, boolean clearFields)
	{
		AuditEntity auditEntity = new AuditEntity();
		if (clearFields)
			auditEntity.pcClearFields();
		auditEntity.pcStateManager = stateManager;
		return auditEntity;
	}

	static Class classForName(String className)
	{
		try
		{
			// Any ClassNotFoundException becomes NoClassDefFoundError, an unchecked error, so
			// static field initializers can call this method.
			return Class.forName(className);
		}
		catch (ClassNotFoundException e)
		{
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	protected static int pcGetManagedFieldCount()
	{
		// Must equal the length of pcFieldNames, pcFieldTypes and pcFieldFlags.
		return 9;
	}

	public void pcReplaceField(int fieldIndex)
	{
		// With no inherited fields, index 3 gives relative index 3 and loads message from the
		// manager.
		int relativeIndex = fieldIndex - pcInheritedFieldCount;
		if (relativeIndex < 0)
			throw new IllegalArgumentException();
			switch (relativeIndex)
			{
			case 0:
				this.errorCode = ((String)this.pcStateManager.replaceStringField(this, fieldIndex));
				return;
			case 1:
				this.errorMessage = ((String)this.pcStateManager.replaceStringField(this, fieldIndex));
				return;
			case 2:
				this.id = ((Long)this.pcStateManager.replaceObjectField(this, fieldIndex));
				return;
			case 3:
				this.message = ((String)this.pcStateManager.replaceStringField(this, fieldIndex));
				// Drops the cached map so that the next read reparses the newly loaded JSON.
				this.messageHashMap = null;
				return;
			case 4:
				this.operationType = ((String)this.pcStateManager.replaceStringField(this, fieldIndex));
				return;
			case 5:
				this.outcome = ((String)this.pcStateManager.replaceStringField(this, fieldIndex));
				return;
			case 6:
				this.projectName = ((String)this.pcStateManager.replaceStringField(this, fieldIndex));
				return;
			case 7:
				this.timestamp = ((Date)this.pcStateManager.replaceObjectField(this, fieldIndex));
				return;
			case 8:
				this.userIdentity = ((String)this.pcStateManager.replaceStringField(this, fieldIndex));
				return;
			}
		// Indexes above 8 fall through the switch and are rejected here.
		throw new IllegalArgumentException();
	}

	public void pcReplaceFields(int[] fieldIndices)
	{
		// Fields are replaced one at a time in the order of the array; an invalid index throws
		// after earlier fields are already replaced.
		for (int i = 0; i < fieldIndices.length; i++)
			pcReplaceField(fieldIndices[i]);
	}

	public void pcProvideField(int fieldIndex)
	{
		// Hands the current value of the field at this index to the manager.
		int relativeIndex = fieldIndex - pcInheritedFieldCount;
		if (relativeIndex < 0)
			throw new IllegalArgumentException();
			switch (relativeIndex)
			{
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

	public void pcProvideFields(int[] fieldIndices)
	{
		for (int i = 0; i < fieldIndices.length; i++)
			pcProvideField(fieldIndices[i]);
	}

	protected void pcCopyField(AuditEntity source, int fieldIndex)
	{
		// Copies the raw field from source without involving a StateManager.
		int relativeIndex = fieldIndex - pcInheritedFieldCount;
		if (relativeIndex < 0)
			throw new IllegalArgumentException();
			switch (relativeIndex)
			{
			case 0:
				this.errorCode = source.errorCode;
				return;
			case 1:
				this.errorMessage = source.errorMessage;
				return;
			case 2:
				this.id = source.id;
				return;
			case 3:
				this.message = source.message;
				// Clears the cached map for the same reason as in pcReplaceField.
				this.messageHashMap = null;
				return;
			case 4:
				this.operationType = source.operationType;
				return;
			case 5:
				this.outcome = source.outcome;
				return;
			case 6:
				this.projectName = source.projectName;
				return;
			case 7:
				this.timestamp = source.timestamp;
				return;
			case 8:
				this.userIdentity = source.userIdentity;
				return;
			}
		throw new IllegalArgumentException();
	}

	public void pcCopyFields(Object source, int[] fieldIndices)
	{
		AuditEntity auditEntity = (AuditEntity)source;
		// The sources must share this instance's manager. Two unmanaged instances pass this check
		// and then fail the null check below with IllegalStateException.
		if (auditEntity.pcStateManager != this.pcStateManager)
			throw new IllegalArgumentException();
		if (this.pcStateManager == null)
			throw new IllegalStateException();
		for (int i = 0; i < fieldIndices.length; i++)
			pcCopyField(auditEntity, fieldIndices[i]);
	}

	public Object pcGetGenericContext()
	{
		// With no manager, each status query here returns null or false rather than throwing.
		if (this.pcStateManager == null)
			return null;
		return this.pcStateManager.getGenericContext();
	}

	public Object pcFetchObjectId()
	{
		if (this.pcStateManager == null)
			return null;
		return this.pcStateManager.fetchObjectId();
	}

	public boolean pcIsDeleted()
	{
		if (this.pcStateManager == null)
			return false;
		return this.pcStateManager.isDeleted();
	}

	public boolean pcIsDirty()
	{
		if (this.pcStateManager == null)
			return false;
		// Lets OpenJPA compare field values for changes before the dirty flag is read.
		RedefinitionHelper.dirtyCheck(this.pcStateManager);
		return this.pcStateManager.isDirty();
	}

	public boolean pcIsNew()
	{
		if (this.pcStateManager == null)
			return false;
		return this.pcStateManager.isNew();
	}

	public boolean pcIsPersistent()
	{
		if (this.pcStateManager == null)
			return false;
		return this.pcStateManager.isPersistent();
	}

	public boolean pcIsTransactional()
	{
		if (this.pcStateManager == null)
			return false;
		return this.pcStateManager.isTransactional();
	}

	public boolean pcSerializing()
	{
		if (this.pcStateManager == null)
			return false;
		return this.pcStateManager.serializing();
	}

	public void pcDirty(String fieldName)
	{
		if (this.pcStateManager == null)
			return;
		this.pcStateManager.dirty(fieldName);
	}

	public StateManager pcGetStateManager()
	{
		return this.pcStateManager;
	}

	public Object pcGetVersion()
	{
		if (this.pcStateManager == null)
			return null;
		return this.pcStateManager.getVersion();
	}

	/**
	 * Synchronized so that concurrent replacements do not interleave. An existing manager decides
	 * what replaces it; otherwise the new one is stored directly.
	 */
	public synchronized void pcReplaceStateManager(StateManager stateManager) throws SecurityException
	{
		if (this.pcStateManager != null)
			this.pcStateManager = this.pcStateManager.replaceStateManager(stateManager);
		else
			this.pcStateManager = stateManager;
	}

	public void pcCopyKeyFieldsToObjectId(FieldSupplier fieldSupplier, Object objectId)
	{
		// Both overloads always throw InternalException.
		throw new InternalException();
	}

	public void pcCopyKeyFieldsToObjectId(Object objectId)
	{
		throw new InternalException();
	}

	public void pcCopyKeyFieldsFromObjectId(FieldConsumer fieldConsumer, Object objectId)
	{
		// Unwraps the LongId and hands the value to the consumer as field index 2, which is id.
		LongId longId = (LongId)objectId;
		fieldConsumer.storeObjectField(2 + pcInheritedFieldCount, new Long(longId.getId()));
	}

	public void pcCopyKeyFieldsFromObjectId(Object objectId)
	{
		LongId longId = (LongId)objectId;
		this.id = new Long(longId.getId());
	}

	public Object pcNewObjectIdInstance(Object key)
	{
		// Builds a LongId for this class from a String key; any other key type fails the cast.
		return new LongId((auditEntityClass != null?auditEntityClass:(auditEntityClass = classForName("com.ibm.ralsalor.dataaccess.jpa.entity.AuditEntity"))), (String)key);
	}

	public Object pcNewObjectIdInstance()
	{
		// Builds the identity from the current id, which is null before the entity is persisted.
		return new LongId((auditEntityClass != null?auditEntityClass:(auditEntityClass = classForName("com.ibm.ralsalor.dataaccess.jpa.entity.AuditEntity"))), this.id);
	}

	private static final String pcGeterrorCode(AuditEntity entity)
	{
		// Getter pattern: with no manager the field is returned directly. Otherwise accessingField
		// with the field's index comes first, so the manager can load the value before it is read.
		if (entity.pcStateManager == null)
			return entity.errorCode;
		int fieldIndex = (pcInheritedFieldCount + 0);
		entity.pcStateManager.accessingField(fieldIndex);
		return entity.errorCode;
	}

	private static final void pcSeterrorCode(AuditEntity entity, String value)
	{
		// Setter pattern: with no manager the field is assigned here. Otherwise settingStringField
		// receives the index, the old value and the new value, and this method does not assign the
		// field itself.
		if (entity.pcStateManager == null)
		{
			entity.errorCode = value;
			return;
		}
		entity.pcStateManager.settingStringField(entity, pcInheritedFieldCount + 0, entity.errorCode, value, 0);
	}

	private static final String pcGeterrorMessage(AuditEntity entity)
	{
		if (entity.pcStateManager == null)
			return entity.errorMessage;
		int fieldIndex = (pcInheritedFieldCount + 1);
		entity.pcStateManager.accessingField(fieldIndex);
		return entity.errorMessage;
	}

	private static final void pcSeterrorMessage(AuditEntity entity, String value)
	{
		if (entity.pcStateManager == null)
		{
			entity.errorMessage = value;
			return;
		}
		entity.pcStateManager.settingStringField(entity, pcInheritedFieldCount + 1, entity.errorMessage, value, 0);
	}

	private static final Long pcGetid(AuditEntity entity)
	{
		if (entity.pcStateManager == null)
			return entity.id;
		int fieldIndex = (pcInheritedFieldCount + 2);
		entity.pcStateManager.accessingField(fieldIndex);
		return entity.id;
	}

	private static final void pcSetid(AuditEntity entity, Long value)
	{
		if (entity.pcStateManager == null)
		{
			entity.id = value;
			return;
		}
		entity.pcStateManager.settingObjectField(entity, pcInheritedFieldCount + 2, entity.id, value, 0);
	}

	private static final String pcGetmessage(AuditEntity entity)
	{
		if (entity.pcStateManager == null)
			return entity.message;
		// Index 3 is message, matching case 3 in pcReplaceField, which also clears the cached map.
		int fieldIndex = (pcInheritedFieldCount + 3);
		entity.pcStateManager.accessingField(fieldIndex);
		return entity.message;
	}

	private static final void pcSetmessage(AuditEntity entity, String value)
	{
		if (entity.pcStateManager == null)
		{
			entity.message = value;
			return;
		}
		entity.pcStateManager.settingStringField(entity, pcInheritedFieldCount + 3, entity.message, value, 0);
	}

	private static final String pcGetoperationType(AuditEntity entity)
	{
		if (entity.pcStateManager == null)
			return entity.operationType;
		int fieldIndex = (pcInheritedFieldCount + 4);
		entity.pcStateManager.accessingField(fieldIndex);
		return entity.operationType;
	}

	private static final void pcSetoperationType(AuditEntity entity, String value)
	{
		if (entity.pcStateManager == null)
		{
			entity.operationType = value;
			return;
		}
		entity.pcStateManager.settingStringField(entity, pcInheritedFieldCount + 4, entity.operationType, value, 0);
	}

	private static final String pcGetoutcome(AuditEntity entity)
	{
		if (entity.pcStateManager == null)
			return entity.outcome;
		int fieldIndex = (pcInheritedFieldCount + 5);
		entity.pcStateManager.accessingField(fieldIndex);
		return entity.outcome;
	}

	private static final void pcSetoutcome(AuditEntity entity, String value)
	{
		if (entity.pcStateManager == null)
		{
			entity.outcome = value;
			return;
		}
		entity.pcStateManager.settingStringField(entity, pcInheritedFieldCount + 5, entity.outcome, value, 0);
	}

	private static final String pcGetprojectName(AuditEntity entity)
	{
		if (entity.pcStateManager == null)
			return entity.projectName;
		int fieldIndex = (pcInheritedFieldCount + 6);
		entity.pcStateManager.accessingField(fieldIndex);
		return entity.projectName;
	}

	private static final void pcSetprojectName(AuditEntity entity, String value)
	{
		if (entity.pcStateManager == null)
		{
			entity.projectName = value;
			return;
		}
		entity.pcStateManager.settingStringField(entity, pcInheritedFieldCount + 6, entity.projectName, value, 0);
	}

	private static final Date pcGettimestamp(AuditEntity entity)
	{
		if (entity.pcStateManager == null)
			return entity.timestamp;
		int fieldIndex = (pcInheritedFieldCount + 7);
		entity.pcStateManager.accessingField(fieldIndex);
		return entity.timestamp;
	}

	private static final void pcSettimestamp(AuditEntity entity, Date value)
	{
		if (entity.pcStateManager == null)
		{
			entity.timestamp = value;
			return;
		}
		entity.pcStateManager.settingObjectField(entity, pcInheritedFieldCount + 7, entity.timestamp, value, 0);
	}

	private static final String pcGetuserIdentity(AuditEntity entity)
	{
		if (entity.pcStateManager == null)
			return entity.userIdentity;
		int fieldIndex = (pcInheritedFieldCount + 8);
		entity.pcStateManager.accessingField(fieldIndex);
		return entity.userIdentity;
	}

	private static final void pcSetuserIdentity(AuditEntity entity, String value)
	{
		if (entity.pcStateManager == null)
		{
			entity.userIdentity = value;
			return;
		}
		entity.pcStateManager.settingStringField(entity, pcInheritedFieldCount + 8, entity.userIdentity, value, 0);
	}

	public Boolean pcIsDetached()
	{
		// An attached manager's answer is final. Otherwise a detached state other than
		// DESERIALIZED means TRUE, and a non-null id means TRUE. If neither holds, the result is
		// null, because pcisDetachedStateDefinitive is false. For example, a new auditStart entity
		// with no id returns null, and a deserialized one with id 5 returns TRUE.
		if (this.pcStateManager != null)
		{
			if (this.pcStateManager.isDetached())
				return Boolean.TRUE;
			return Boolean.FALSE;
		}
		if ((this.pcGetDetachedState() != null) && (this.pcGetDetachedState() != PersistenceCapable.DESERIALIZED))
			return Boolean.TRUE;
		if (this.id != null)
			return Boolean.TRUE;
		if (!pcisDetachedStateDefinitive())
			return null;
		if (this.pcGetDetachedState() == null)
			return Boolean.FALSE;
		return null;
	}

	private boolean pcisDetachedStateDefinitive()
	{
		// Always false, so pcIsDetached answers null instead of FALSE when neither detached state
		// nor id decides.
		return false;
	}

	public Object pcGetDetachedState()
	{
		return this.pcDetachedState;
	}

	public void pcSetDetachedState(Object detachedState)
	{
		this.pcDetachedState = detachedState;
	}

	private void writeObject(ObjectOutputStream out) throws IOException
	{
		// The serializing flag is read before the fields are written; the detached state is
		// cleared afterwards only if the manager was serializing.
		boolean serializing = pcSerializing();
		out.defaultWriteObject();
		if (serializing)
			pcSetDetachedState(null);
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
	{
		// Marks the instance as deserialized before the fields are read, so pcIsDetached skips the
		// detached-state test and relies on id.
		pcSetDetachedState(PersistenceCapable.DESERIALIZED);
		in.defaultReadObject();
	}
}
