/*
 * Stores one rule for what happens when a disabled application version is accessed: an action, a
 * creation time, a download link, a message and a LOB of multi-language messages, linked
 * one-to-one to an application environment. Public getters and setters first call the BaseEntity
 * hooks prepareForGetter or prepareForSetter, then go through private static pc accessors. Those
 * accessors route each read and write through an attached OpenJPA StateManager, or touch the raw
 * field when none is attached. The setters normalise input before storing it. The lifecycle
 * overrides extend BaseEntity's DataStoreManager hooks. The remaining members implement OpenJPA's
 * PersistenceCapable contract over a fixed alphabetical field order (action=0 … id=4 …
 * multiLanguageMessages=6), which the switch statements, the name and type arrays, and the static
 * registration must all share.
 */
package com.ibm.ralsalor.admin.entity;

import com.google.gson.annotations.Expose;
import com.ibm.ralsalor.admin.common.annotations.GeneratedEntityMethod;
import com.ibm.ralsalor.admin.common.annotations.IgnoreForCloudant;
import com.ibm.ralsalor.admin.common.util.exceptions.SystemException;
import com.ibm.ralsalor.admin.datastore.DataStoreManager;
import com.ibm.ralsalor.admin.common.annotations.RDAttr;
import com.ralsalor.common.type.RemoteDisableAction;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Date;
import java.util.List;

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
@Table(name = ApplicationVersionAccessDataEntity.TABLE_NAME)
public class ApplicationVersionAccessDataEntity extends BaseEntity implements Serializable, Debuggable, PersistenceCapable
{
	private static final long serialVersionUID = 178925673803L;
	
	public static final String TABLE_NAME = "APP_VERSION_ACCESS_DATA";

	/**
	 * Passed to the BaseEntity constructor by the no-argument constructor, so every instance
	 * carries this entity type string.
	 */
	public static final String MFP_ENTITY_TYPE = "ApplicationVersionAccessData";

	/**
	 * Identity-generated key; onPersist and afterRead copy the id handed back by the
	 * DataStoreManager into this field.
	 */
	@Id
	@GeneratedValue(strategy=GenerationType.IDENTITY)
	@Column(name = "ID")
	@IgnoreForCloudant
	private Long id;
	
    /**
     * Required link to the owning environment; cascade ALL applies every persistence operation on
     * this entity to the linked environment as well.
     */
    @OneToOne(cascade = CascadeType.ALL, optional = false)
	@JoinColumn(name = "APPLICATION_ENVIRONMENT_ID", referencedColumnName = "ID", nullable = false, updatable = true)
	private ApplicationEnvironmentEntity applicationEnvironment;

    /**
     * Stored as the enum constant's name in a column of at most 15 characters; it may be null.
     */
    @Basic(optional = true)
	@Expose
	@RDAttr(descr = "The action to be done when a disabled app version is accessed. Possible values are: <code>NOTIFY</code>, <code>BLOCK</code>, <code>NA</code>.", sampleval = "NOTIFY")
	@Column(name = "ACTION", length = 15, nullable = true)
	@Enumerated(EnumType.STRING)
	private RemoteDisableAction action;
	
	/**
	 * Declared non-optional, but getCreatedTime never returns null: it substitutes the current
	 * time for a missing value.
	 */
	@Basic(optional = false)
	@Expose
	@RDAttr(descr = "The date in ISO 8601 format when the app version access rule was created.", sampleval = "2014-04-13T00:18:36.979Z")
	@Column(name = "CREATED_TIME")
	private Date createdTime;

    /**
     * Column length 254 matches the truncation done in setDownloadLink.
     */
    @Basic(optional = true)
	@Expose
	@RDAttr(descr = "The download link where to obtain a new version of the application.", sampleval = "@HIDE@")
	@Column(name = "DOWNLOAD_LINK", length = 254)
	private String downloadLink;
	
	/**
	 * Column length 1024 matches the truncation done in setMessage.
	 */
	@Basic(optional = true)
	@Expose
	@RDAttr(descr = "The message to be displayed when a disabled app version is accessed.", sampleval = "This version is no longer supported.")
	@Column(name = "MESSAGE", length = 1024)
	private String message;
	
	/**
	 * Large text column loaded eagerly, with no length cap in its setter.
	 */
	@Basic(optional = true, fetch = FetchType.EAGER)
    @Lob
    @Column(name = "MULTILANGUAGE_MESSAGES")
	private String multiLanguageMessages;
	
	/**
	 * Leaves every field null; OpenJPA also uses this constructor for pcNewInstance and for the
	 * prototype registered in the static block.
	 */
	public ApplicationVersionAccessDataEntity()
	{
		super(MFP_ENTITY_TYPE);
	}
	
	public ApplicationVersionAccessDataEntity(Long pId)
	{
		this();
		// Assigns the raw field directly rather than calling setId, so no state manager is
		// notified.
		this.id = pId;
	}
	
	public ApplicationVersionAccessDataEntity(Long pId,
										ApplicationEnvironmentEntity pApplicationEnvironment,
										RemoteDisableAction pAction,
										Date pCreatedTime,
										String pDownloadLink,
										String pMessage,
										String pMultiLanguageMessages)
	{
		// Fields are assigned directly here, so none of the setter rules apply: null strings stay
		// null and over-long strings are not truncated.
		this(pId);
		this.applicationEnvironment = pApplicationEnvironment;
		this.action = pAction;
		this.createdTime = pCreatedTime;
		this.downloadLink = pDownloadLink;
		this.message = pMessage;
		this.multiLanguageMessages = pMultiLanguageMessages;
	}

	/**
	 * Unlike the other accessors, this does not call prepareForGetter; it reads through pcGetid
	 * only.
	 */
	@Override
	public Long getId() {
		return pcGetid(this);
	}

	@Override
	public void setId(Long pId) {
		pcSetid(this, pId);
	}

	@GeneratedEntityMethod
	public ApplicationEnvironmentEntity getApplicationEnvironment() {
		prepareForGetter();
		return pcGetapplicationEnvironment(this);
	}
	
	@GeneratedEntityMethod
	public void setApplicationEnvironment(ApplicationEnvironmentEntity pApplicationEnvironment) {
		prepareForSetter();
		pcSetapplicationEnvironment(this, pApplicationEnvironment);
	}

	@GeneratedEntityMethod
	public RemoteDisableAction getAction() {
		prepareForGetter();
		return pcGetaction(this);
	}

	@GeneratedEntityMethod
	public void setAction(RemoteDisableAction pAction) {
		prepareForSetter();
		pcSetaction(this, pAction);
	}

	/**
	 * Each call on a null stored value returns a fresh Date for the current moment without storing
	 * it, so two calls can return different times.
	 */
	@GeneratedEntityMethod
	public Date getCreatedTime() {
		prepareForGetter();
		return ((pcGetcreatedTime(this) != null) ? pcGetcreatedTime(this) : new Date());
	}

	@GeneratedEntityMethod
	public void setCreatedTime(Date pCreatedTime) {
		prepareForSetter();
		// A null argument is replaced by the current time, so this setter always stores a non-null
		// date.
		pcSetcreatedTime(this, ((pCreatedTime != null) ? pCreatedTime : new Date()));
	}

	@GeneratedEntityMethod
	public String getDownloadLink() {
		prepareForGetter();
		// A stored null is reported as an empty string; the stored value itself stays null.
		return ((pcGetdownloadLink(this) != null) ? pcGetdownloadLink(this) : "");
	}

	@GeneratedEntityMethod
	public void setDownloadLink(String pDownloadLink) {
		prepareForSetter();
		// Cuts the link to the 254-character column width; for example, a 300-character link keeps
		// only its first 254 characters.
		if (pDownloadLink != null && pDownloadLink.length() > 254)
		{
			pDownloadLink = pDownloadLink.substring(0, 254);
		}
		// Null becomes an empty string, so after this setter the field is never null.
		pcSetdownloadLink(this, ((pDownloadLink != null) ? pDownloadLink : ""));
	}

	@GeneratedEntityMethod
	public String getMessage() {
		prepareForGetter();
		return ((pcGetmessage(this) != null) ? pcGetmessage(this) : "");
	}

	@GeneratedEntityMethod
	public void setMessage(String pMessage) {
		prepareForSetter();
		// Same rule as the download link but with the 1024-character column width, so a
		// 1500-character message keeps its first 1024.
		if (pMessage != null && pMessage.length() > 1024)
		{
			pMessage = pMessage.substring(0, 1024);
		}
		pcSetmessage(this, ((pMessage != null) ? pMessage : ""));
	}

	@GeneratedEntityMethod
	public String getMultiLanguageMessages() {
		prepareForGetter();
		return ((pcGetmultiLanguageMessages(this) != null) ? pcGetmultiLanguageMessages(this) : "");
	}
	
	@GeneratedEntityMethod
	public void setMultiLanguageMessages(String pMultiLanguageMessages) {
		prepareForSetter();
		// No length limit is applied here because the column is a LOB; only null is mapped to an
		// empty string.
		pcSetmultiLanguageMessages(this, ((pMultiLanguageMessages != null) ? pMultiLanguageMessages : ""));
	}

	/**
	 * Copies every field from the same-typed original through the pc accessors, so both entities'
	 * state managers see the reads and the writes.
	 */
	@Override
	@GeneratedEntityMethod
	public void copyFrom(DataStoreManager pDSM, BaseEntity pOriginal, boolean pOnRefresh)
	{
		ApplicationVersionAccessDataEntity original = (ApplicationVersionAccessDataEntity) pOriginal;
    	// On refresh the original's environment reference is taken as is; otherwise it is passed
    	// through getInitializedEntity with the flag true before being stored.
    	pcSetapplicationEnvironment(this, pOnRefresh ? pcGetapplicationEnvironment(original) : getInitializedEntity(pDSM, pcGetapplicationEnvironment(original), ApplicationEnvironmentEntity.class, true));
    	pcSetaction(this, pcGetaction(original));
    	pcSetcreatedTime(this, pcGetcreatedTime(original));
		pcSetdownloadLink(this, pcGetdownloadLink(original));
    	pcSetmessage(this, pcGetmessage(original));
    	pcSetmultiLanguageMessages(this, pcGetmultiLanguageMessages(original));
    	// The BaseEntity copy runs last, after this class's own fields are set.
    	super.copyFrom(pDSM, pOriginal, pOnRefresh);
	}
	
	@Override
	@GeneratedEntityMethod
    public void afterRead(DataStoreManager pDSM, Long pGeneratedId) {
		// The generated id is set before the environment link is resolved and before the base hook
		// runs.
		setId(pGeneratedId);
		// Replaces the loaded environment reference with the result of getInitializedEntity, here
		// called with the flag false.
		pcSetapplicationEnvironment(this, getInitializedEntity(pDSM, pcGetapplicationEnvironment(this), ApplicationEnvironmentEntity.class, false));
		super.afterRead(pDSM, pGeneratedId);
    }

	@Override
	@GeneratedEntityMethod
	public void onPersist(DataStoreManager pDSM, Long pGeneratedId, String pDocId)
	{
		// The base hook runs first; only after it returns is the generated id written into this
		// entity.
		super.onPersist(pDSM, pGeneratedId, pDocId);
		setId(pGeneratedId);
	}

	@Override
	@GeneratedEntityMethod
	public void onRollback(DataStoreManager pDSM)
	{
		// The base rollback runs only when isModifiedSinceLoading reports a change; an unmodified
		// entity is left untouched.
		boolean changed = isModifiedSinceLoading();
		if (changed)
		{
			super.onRollback(pDSM);
		}
	}

	@Override
	@GeneratedEntityMethod
	public boolean prepareForWrite(DataStoreManager pDSM) throws SystemException
	{
		return super.prepareForWrite(pDSM);
	}

	@Override
	@GeneratedEntityMethod
	public List<BaseEntity> prepareForDelete(DataStoreManager pDSM)
	{
		// Collects the base class's delete list first, then tells the linked environment that this
		// entity is being deleted.
		List<BaseEntity> result = super.prepareForDelete(pDSM);
		// Each getApplicationEnvironment call also runs prepareForGetter, so the null check and
		// the onDelete call each trigger it.
		if (getApplicationEnvironment() != null)
		{
			getApplicationEnvironment().onDelete(this);
		}
		return result;
	}
	
	@Override
	public String toString()
	{
		// An entity whose document id starts with the UNINITIALIZED marker prints only a
		// placeholder with its class name, and none of its fields are read.
		if (getDocId() != null && getDocId().startsWith("UNINITIALIZED "))
		{
			return "<Uninitialized " + this.getClass().getSimpleName() + ">";
		}
		else
		{
			return new StringBuilder(this.getClass().getSimpleName()).append('[').append(toPrimitiveString(this)).append(']').toString();
		}
	}
	
	@Override
	@GeneratedEntityMethod
	public boolean equals(Object pObject)
	{
		// A non-matching type, including null, is unequal; otherwise equality is left entirely to
		// BaseEntity.
		if (!(pObject instanceof ApplicationVersionAccessDataEntity))
		{
			return false;
		}
		else
		{
			return super.equals(pObject);
		}
	}
	
	@Override
	@GeneratedEntityMethod
	public String getEntitySimpleName()
	{
		return this.getClass().getSimpleName();
	}

	/**
	 * Used to display the fields of this entity in a string representation.
	 */
	static String toPrimitiveString(ApplicationVersionAccessDataEntity entity)
	{
		if (entity == null)
		{
			return "null";
		}
		// During rollback no field is read and only an ellipsis is returned.
		if (entity.isBeingRollbacked())
		{
			return "...";
		}
		String idStr = null;
		try
		{
			// A null id throws NullPointerException on toString; the catch turns that, or any
			// other failure, into a placeholder text.
			idStr = entity.getId().toString();
		}
		catch (Exception e)
		{
			idStr = "unkown";
		}
		return new StringBuilder("id=").append(idStr)
				.append(", applicationEnvironment=").append(entity.getApplicationEnvironment())
				.append(", action=").append(entity.getAction())
				.append(", createdTime=").append(entity.getCreatedTime())
				.append(", downloadLink=").append(entity.getDownloadLink())
				.append(", message=").append(entity.getMessage())
				.append(", multilanguageMessages=").append(entity.getMultiLanguageMessages())
				.toString();
	}
	
	@Override
	public String toStringDebug()
	{
		return toPrimitiveString(this);
	}

	public int pcGetEnhancementContractVersion()
	{
		return 2;
	}

	/**
	 * Turns a missing class into NoClassDefFoundError, so the static field-type table below fails
	 * class initialization rather than holding a null.
	 */
	static Class loadClass(String className)
	{
		try
		{
			return Class.forName(className);
		} catch (ClassNotFoundException e)
		{
			throw new NoClassDefFoundError(e
					.getMessage());
		}
	}

	/**
	 * Resets all seven managed fields to null, including the id, without going through the state
	 * manager.
	 */
	protected void pcClearFields()
	{
		this.action = null;
		this.applicationEnvironment = null;
		this.createdTime = null;
		this.downloadLink = null;
		this.id = null;
		this.message = null;
		this.multiLanguageMessages = null;
	}

	public PersistenceCapable pcNewInstance(StateManager stateManager,
			Object oid, boolean clearFields)
	{
		// Builds a fresh instance bound to the given state manager and fills its id from the
		// object id, which must be a LongId.
		ApplicationVersionAccessDataEntity entity = new ApplicationVersionAccessDataEntity();
		if (clearFields)
			entity.pcClearFields();
		entity.pcStateManager = stateManager;
		entity
				.pcCopyKeyFieldsFromObjectId(oid);
		return entity;
	}

	public PersistenceCapable pcNewInstance(StateManager stateManager,
			boolean clearFields)
	{
		ApplicationVersionAccessDataEntity entity = new ApplicationVersionAccessDataEntity();
		if (clearFields)
			entity.pcClearFields();
		entity.pcStateManager = stateManager;
		return entity;
	}

	protected static int pcGetManagedFieldCount()
	{
		// Must equal the number of entries in pcFieldNames, pcFieldTypes and pcFieldFlags and the
		// number of cases in the switches below.
		return 7;
	}

	/**
	 * Asks the state manager for a new value of one field and stores it; the absolute index minus
	 * the inherited count selects the field.
	 */
	public void pcReplaceField(int index)
	{
		int relativeIndex = index - pcInheritedFieldCount;
		// Indexes below this class's range, and any relative index of 7 or more (which falls past
		// the switch), throw IllegalArgumentException.
		if (relativeIndex < 0)
		{
			throw new IllegalArgumentException();
		}
		switch (relativeIndex)
		{
		case 0:
			this.action = ((RemoteDisableAction) this.pcStateManager
					.replaceObjectField(this, index));
			return;
		case 1:
			this.applicationEnvironment = ((ApplicationEnvironmentEntity) this.pcStateManager
					.replaceObjectField(this, index));
			return;
		case 2:
			this.createdTime = ((Date) this.pcStateManager.replaceObjectField(
					this, index));
			return;
		case 3:
			// String fields use the string-specific replace call; all other fields go through the
			// object variant plus a cast.
			this.downloadLink = this.pcStateManager.replaceStringField(this,
					index);
			return;
		case 4:
			this.id = ((Long) this.pcStateManager.replaceObjectField(this,
					index));
			return;
		case 5:
			this.message = this.pcStateManager
					.replaceStringField(this, index);
			return;
		case 6:
			this.multiLanguageMessages = this.pcStateManager
					.replaceStringField(this, index);
			return;
		}
		throw new IllegalArgumentException();
	}

	public void pcReplaceFields(int[] indices)
	{
		for (int i = 0; i < indices.length; i++)
		{
			pcReplaceField(indices[i]);
		}
	}

	/**
	 * The reverse of pcReplaceField: hands the current raw value of one field to the state
	 * manager, using the same index mapping.
	 */
	public void pcProvideField(int index)
	{
		int relativeIndex = index - pcInheritedFieldCount;
		if (relativeIndex < 0)
		{
			throw new IllegalArgumentException();
		}
		switch (relativeIndex)
		{
		case 0:
			this.pcStateManager
					.providedObjectField(this, index, this.action);
			return;
		case 1:
			this.pcStateManager.providedObjectField(this, index,
					this.applicationEnvironment);
			return;
		case 2:
			this.pcStateManager.providedObjectField(this, index,
					this.createdTime);
			return;
		case 3:
			this.pcStateManager.providedStringField(this, index,
					this.downloadLink);
			return;
		case 4:
			this.pcStateManager.providedObjectField(this, index, this.id);
			return;
		case 5:
			this.pcStateManager.providedStringField(this, index,
					this.message);
			return;
		case 6:
			this.pcStateManager.providedStringField(this, index,
					this.multiLanguageMessages);
			return;
		}
		throw new IllegalArgumentException();
	}

	public void pcProvideFields(int[] indices)
	{
		for (int i = 0; i < indices.length; i++)
		{
			pcProvideField(indices[i]);
		}
	}

	/**
	 * Copies one raw field from the source instance without notifying any state manager; the index
	 * rules match pcReplaceField.
	 */
	protected void pcCopyField(
			ApplicationVersionAccessDataEntity source,
			int index)
	{
		int relativeIndex = index - pcInheritedFieldCount;
		if (relativeIndex < 0)
		{
			throw new IllegalArgumentException();
		}
		switch (relativeIndex)
		{
		case 0:
			this.action = source.action;
			return;
		case 1:
			this.applicationEnvironment = source.applicationEnvironment;
			return;
		case 2:
			this.createdTime = source.createdTime;
			return;
		case 3:
			this.downloadLink = source.downloadLink;
			return;
		case 4:
			this.id = source.id;
			return;
		case 5:
			this.message = source.message;
			return;
		case 6:
			this.multiLanguageMessages = source.multiLanguageMessages;
			return;
		}
		throw new IllegalArgumentException();
	}

	public void pcCopyFields(Object sourceObject, int[] indices)
	{
		ApplicationVersionAccessDataEntity source = (ApplicationVersionAccessDataEntity) sourceObject;
		// Both instances must share the same state manager; if both have none this check passes
		// and the next one throws IllegalStateException.
		if (source.pcStateManager != this.pcStateManager)
			throw new IllegalArgumentException();
		if (this.pcStateManager != null)
		{
			for (int i = 0; i < indices.length; i++)
			{
				pcCopyField(source,
						indices[i]);
			}
		} else
			throw new IllegalStateException();
	}

	/**
	 * This and the status queries below answer from the state manager when one is attached, and
	 * otherwise return null or false.
	 */
	public Object pcGetGenericContext()
	{
		if (this.pcStateManager != null)
			return this.pcStateManager.getGenericContext();
		return null;
	}

	public Object pcFetchObjectId()
	{
		if (this.pcStateManager != null)
			return this.pcStateManager.fetchObjectId();
		return null;
	}

	public boolean pcIsDeleted()
	{
		if (this.pcStateManager != null)
			return this.pcStateManager.isDeleted();
		return false;
	}

	public boolean pcIsDirty()
	{
		if (this.pcStateManager != null)
		{
			// Runs OpenJPA's dirty check before asking the state manager, so changes it detects
			// are counted in the answer.
			RedefinitionHelper.dirtyCheck(this.pcStateManager);
			return this.pcStateManager.isDirty();
		}
		return false;
	}

	public boolean pcIsNew()
	{
		if (this.pcStateManager != null)
			return this.pcStateManager.isNew();
		return false;
	}

	public boolean pcIsPersistent()
	{
		if (this.pcStateManager != null)
			return this.pcStateManager.isPersistent();
		return false;
	}

	public boolean pcIsTransactional()
	{
		if (this.pcStateManager != null)
			return this.pcStateManager.isTransactional();
		return false;
	}

	public boolean pcSerializing()
	{
		if (this.pcStateManager != null)
			return this.pcStateManager.serializing();
		return false;
	}

	public void pcDirty(String fieldName)
	{
		if (this.pcStateManager != null)
			this.pcStateManager.dirty(fieldName);
	}

	public StateManager pcGetStateManager()
	{
		return this.pcStateManager;
	}

	public Object pcGetVersion()
	{
		if (this.pcStateManager != null)
			return this.pcStateManager.getVersion();
		return null;
	}

	/**
	 * Synchronized so two threads cannot swap managers at once; an existing manager decides what
	 * replaces it, while a detached instance just takes the new one.
	 */
	public synchronized void pcReplaceStateManager(StateManager stateManager)
			throws SecurityException
	{
		if (this.pcStateManager != null)
			this.pcStateManager = this.pcStateManager
					.replaceStateManager(stateManager);
		else
			this.pcStateManager = stateManager;
	}

	/**
	 * Copying key fields into an object id is not supported by this class; both overloads always
	 * throw InternalException.
	 */
	public void pcCopyKeyFieldsToObjectId(
			FieldSupplier supplier, Object oid)
	{
		throw new InternalException();
	}

	public void pcCopyKeyFieldsToObjectId(Object oid)
	{
		throw new InternalException();
	}

	public void pcCopyKeyFieldsFromObjectId(
			FieldConsumer consumer, Object oid)
	{
		// The object id must be a LongId; its value is stored at the id slot, inherited count plus
		// 4.
		LongId longId = (LongId) oid;
		consumer.storeObjectField(pcInheritedFieldCount + 4,
				new Long(longId.getId()));
	}

	public void pcCopyKeyFieldsFromObjectId(Object oid)
	{
		LongId longId = (LongId) oid;
		this.id = new Long(longId.getId());
	}

	/**
	 * Builds a LongId for this class from the string form of an id.
	 */
	public Object pcNewObjectIdInstance(Object oid)
	{
		return new LongId(
				ApplicationVersionAccessDataEntity.class,
				((String) oid));
	}

	public Object pcNewObjectIdInstance()
	{
		return new LongId(
				ApplicationVersionAccessDataEntity.class, this.id);
	}
	
	/**
	 * Null while the entity is unmanaged; every pc accessor checks it to choose between the raw
	 * field and the state-manager path.
	 */
	protected transient StateManager pcStateManager;
	
	/**
	 * Holds OpenJPA's detached state; readObject sets it to DESERIALIZED and writeObject may clear
	 * it.
	 */
	private transient Object pcDetachedState;
	
	  /**
	   * With a manager attached, accessingField is called before the raw field is read, letting
	   * the manager load or track that field.
	   */
	  private static final RemoteDisableAction pcGetaction(ApplicationVersionAccessDataEntity entity)
	  {
	    if (entity.pcStateManager == null)
	      return entity.action;
	    int i = pcInheritedFieldCount + 0;
	    entity.pcStateManager.accessingField(i);
	    return entity.action;
	  }

	  /**
	   * With a manager attached, the assignment is left to the manager, which receives the field
	   * index and both the old and new values.
	   */
	  private static final void pcSetaction(ApplicationVersionAccessDataEntity entity, RemoteDisableAction value)
	  {
	    if (entity.pcStateManager == null)
	    {
	      entity.action = value;
	      return;
	    }
	    entity.pcStateManager.settingObjectField(entity, pcInheritedFieldCount + 0, entity.action, value, 0);
	  }

	  private static final ApplicationEnvironmentEntity pcGetapplicationEnvironment(ApplicationVersionAccessDataEntity entity)
	  {
	    if (entity.pcStateManager == null)
	      return entity.applicationEnvironment;
	    int i = pcInheritedFieldCount + 1;
	    entity.pcStateManager.accessingField(i);
	    return entity.applicationEnvironment;
	  }

	  private static final void pcSetapplicationEnvironment(ApplicationVersionAccessDataEntity entity, ApplicationEnvironmentEntity value)
	  {
	    if (entity.pcStateManager == null)
	    {
	      entity.applicationEnvironment = value;
	      return;
	    }
	    entity.pcStateManager.settingObjectField(entity, pcInheritedFieldCount + 1, entity.applicationEnvironment, value, 0);
	  }

	  private static final Date pcGetcreatedTime(ApplicationVersionAccessDataEntity entity)
	  {
	    if (entity.pcStateManager == null)
	      return entity.createdTime;
	    int i = pcInheritedFieldCount + 2;
	    entity.pcStateManager.accessingField(i);
	    return entity.createdTime;
	  }

	  private static final void pcSetcreatedTime(ApplicationVersionAccessDataEntity entity, Date value)
	  {
	    if (entity.pcStateManager == null)
	    {
	      entity.createdTime = value;
	      return;
	    }
	    entity.pcStateManager.settingObjectField(entity, pcInheritedFieldCount + 2, entity.createdTime, value, 0);
	  }

	  private static final String pcGetdownloadLink(ApplicationVersionAccessDataEntity entity)
	  {
	    if (entity.pcStateManager == null)
	      return entity.downloadLink;
	    int i = pcInheritedFieldCount + 3;
	    entity.pcStateManager.accessingField(i);
	    return entity.downloadLink;
	  }

	  private static final void pcSetdownloadLink(ApplicationVersionAccessDataEntity entity, String value)
	  {
	    if (entity.pcStateManager == null)
	    {
	      entity.downloadLink = value;
	      return;
	    }
	    entity.pcStateManager.settingStringField(entity, pcInheritedFieldCount + 3, entity.downloadLink, value, 0);
	  }

	  /**
	   * Index 4 here must match the id case in the switches and pcCopyKeyFieldsFromObjectId.
	   */
	  private static final Long pcGetid(ApplicationVersionAccessDataEntity entity)
	  {
	    if (entity.pcStateManager == null)
	      return entity.id;
	    int i = pcInheritedFieldCount + 4;
	    entity.pcStateManager.accessingField(i);
	    return entity.id;
	  }

	  private static final void pcSetid(ApplicationVersionAccessDataEntity entity, Long value)
	  {
	    if (entity.pcStateManager == null)
	    {
	      entity.id = value;
	      return;
	    }
	    entity.pcStateManager.settingObjectField(entity, pcInheritedFieldCount + 4, entity.id, value, 0);
	  }

	  private static final String pcGetmessage(ApplicationVersionAccessDataEntity entity)
	  {
	    if (entity.pcStateManager == null)
	      return entity.message;
	    int i = pcInheritedFieldCount + 5;
	    entity.pcStateManager.accessingField(i);
	    return entity.message;
	  }

	  private static final void pcSetmessage(ApplicationVersionAccessDataEntity entity, String value)
	  {
	    if (entity.pcStateManager == null)
	    {
	      entity.message = value;
	      return;
	    }
	    entity.pcStateManager.settingStringField(entity, pcInheritedFieldCount + 5, entity.message, value, 0);
	  }

	  private static final String pcGetmultiLanguageMessages(ApplicationVersionAccessDataEntity entity)
	  {
	    if (entity.pcStateManager == null)
	      return entity.multiLanguageMessages;
	    int i = pcInheritedFieldCount + 6;
	    entity.pcStateManager.accessingField(i);
	    return entity.multiLanguageMessages;
	  }

	  private static final void pcSetmultiLanguageMessages(ApplicationVersionAccessDataEntity entity, String value)
	  {
	    if (entity.pcStateManager == null)
	    {
	      entity.multiLanguageMessages = value;
	      return;
	    }
	    entity.pcStateManager.settingStringField(entity, pcInheritedFieldCount + 6, entity.multiLanguageMessages, value, 0);
	  }

	  /**
	   * Returns TRUE, FALSE or null, where null means the detached status cannot be decided from
	   * this instance alone.
	   */
	  public Boolean pcIsDetached()
	  {
	    if (this.pcStateManager != null)
	      return this.pcStateManager.isDetached() ? Boolean.TRUE : Boolean.FALSE;
	    // A stored detached state counts as detached unless it is only the DESERIALIZED marker set
	    // by readObject.
	    if ((pcGetDetachedState() != null) && (pcGetDetachedState() != PersistenceCapable.DESERIALIZED))
	      return Boolean.TRUE;
	    // Without a manager or real detached state, a non-null id is taken to mean the entity was
	    // persisted and is now detached.
	    if (this.id != null)
	      return Boolean.TRUE;
	    if (pcisDetachedStateDefinitive())
	      return pcGetDetachedState() == null ? Boolean.FALSE : null;
	    return null;
	  }

	  private boolean pcisDetachedStateDefinitive()
	  {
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
	  
	  private void writeObject(ObjectOutputStream stream)
	    throws IOException
	  {
	    // The serializing flag is read before the fields are written, because it must reflect the
	    // manager's state when the write started.
	    boolean serializing = pcSerializing();
	    stream.defaultWriteObject();
	    // After a serialization driven by the state manager, the detached state is cleared from
	    // this live instance.
	    if (serializing)
	      pcSetDetachedState(null);
	  }

	  private void readObject(ObjectInputStream stream)
	    throws IOException, ClassNotFoundException
	  {
	    // The marker is set before the fields are read, so pcIsDetached can tell a deserialized
	    // copy from one with real detached state.
	    pcSetDetachedState(PersistenceCapable.DESERIALIZED);
	    stream.defaultReadObject();
	  }
	  
		private static int pcInheritedFieldCount;

		/*for enhancement*/
		static Class remoteDisableActionClass;

		/*for enhancement*/
		static Class applicationEnvironmentEntityClass;

		/*for enhancement*/
		static Class dateClass;

		/*for enhancement*/
		static Class stringClass;

		/*for enhancement*/
		static Class longClass;

		/*for enhancement*/
		static Class applicationVersionAccessDataEntityClass;
		/**
		 * Order must match the switch indexes: action=0, applicationEnvironment=1, createdTime=2,
		 * downloadLink=3, id=4, message=5, multiLanguageMessages=6.
		 */
		private static String[] pcFieldNames = new String[] { "action",
				"applicationEnvironment", "createdTime", "downloadLink", "id",
				"message", "multiLanguageMessages" };
		/**
		 * Each type is resolved once and cached in its static field; the three String entries
		 * reuse stringClass after the first lookup.
		 */
		private static Class[] pcFieldTypes = new Class[] {
				remoteDisableActionClass != null ? remoteDisableActionClass
						: (remoteDisableActionClass = loadClass("com.ralsalor.common.type.RemoteDisableAction")),
				applicationEnvironmentEntityClass != null ? applicationEnvironmentEntityClass
						: (applicationEnvironmentEntityClass = loadClass("com.ibm.ralsalor.admin.entity.ApplicationEnvironmentEntity")),
				dateClass != null ? dateClass : (dateClass = loadClass("java.util.Date")),
				stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")),
				longClass != null ? longClass : (longClass = loadClass("java.lang.Long")),
				stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")),
				stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")) };
		private static byte[] pcFieldFlags = new byte[] { 26, 26, 26, 26, 26,
				26, 26 };
		private static Class pcPCSuperclass;
	  
	  static
	  {
	    // Registers this class's field metadata and a prototype instance with PCRegistry; this
	    // block comes after the arrays, so they are already filled when it runs.
	    PCRegistry.register(applicationVersionAccessDataEntityClass != null ? applicationVersionAccessDataEntityClass : (applicationVersionAccessDataEntityClass = loadClass("com.ibm.ralsalor.admin.entity.ApplicationVersionAccessDataEntity")), pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass, "ApplicationVersionAccessDataEntity", new ApplicationVersionAccessDataEntity());
	  }
}
