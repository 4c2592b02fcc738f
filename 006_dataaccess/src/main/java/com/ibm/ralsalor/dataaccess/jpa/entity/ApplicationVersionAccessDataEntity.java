/*
 * Maps rows of APP_VERSION_ACCESS_DATA to a JPA entity holding a disable action, message, download
 * link, creation time and JSON text of localized messages, each tied to one application
 * environment. The class also implements the OpenJPA PersistenceCapable contract by hand. Each
 * public getter and setter goes through a private static pc accessor, which works with
 * pcStateManager when one is attached and reads or writes the field directly otherwise. The static
 * block registers the field metadata arrays with PCRegistry, so their order must match the index
 * switches in pcReplaceField, pcProvideField and pcCopyField. Equality and hashing depend on id
 * alone.
 */
package com.ibm.ralsalor.dataaccess.jpa.entity;

import com.google.gson.JsonElement;
import com.google.gson.annotations.Expose;
import com.ibm.ralsalor.admin.common.annotations.RDAttr;
import com.ibm.ralsalor.admin.common.util.StringUtil;
import com.ibm.ralsalor.dataaccess.datastore.DataUtil;
import com.ralsalor.common.type.RemoteDisableAction;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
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

/**
 * Application Version Access Data entity.
 */
@Entity
@Table(name = "APP_VERSION_ACCESS_DATA")
public class ApplicationVersionAccessDataEntity implements Serializable, Debuggable, PersistenceCapable {

    private static final long serialVersionUID = 178925673803L;

    /**
     * Identity column, so the database assigns the value on insert; until then it stays null
     * unless set through a constructor or setId, and equals, hashCode and toPrimitiveString all
     * treat a null id specially.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "ID")
    private Long id;

    // the application environment this application version access data entity is associated to
    @OneToOne(optional = false, cascade = { CascadeType.ALL })
    @JoinColumn(name = "APPLICATION_ENVIRONMENT_ID", referencedColumnName = "ID", nullable = false, updatable = true)
    private ApplicationEnvironmentEntity applicationEnvironment;

    // the disable action for the application
    @Expose
    @Basic(optional = true)
    @Column(name = "ACTION", nullable = true, length = 15)
    @Enumerated(EnumType.STRING)
    @RDAttr(descr = "The action to be done when a disabled app version is accessed. Possible values are: <code>NOTIFY</code>, <code>BLOCK</code>, <code>NA</code>.", sampleval = "NOTIFY")
    private RemoteDisableAction action;

    // a basic field of type java.util.Date which cannot be null
    @Expose
    @Basic(optional = false)
    @Column(name = "CREATED_TIME")
    @RDAttr(descr = "The date in ISO 8601 format when the app version access rule was created.", sampleval = "2014-04-13T00:18:36.979Z")
    private Date createdTime;

    // defines the download link that will live inside the access restriction
    @Expose
    @Basic(optional = true)
    @Column(name = "DOWNLOAD_LINK", length = 254)
    @RDAttr(descr = "The download link where to obtain a new version of the application.", sampleval = "@HIDE@")
    private String downloadLink;

    // defines the message that will live inside the action restriction
    @Expose
    @Basic(optional = true)
    @Column(name = "MESSAGE", length = 254)
    @RDAttr(descr = "The message to be displayed when a disabled app version is accessed.", sampleval = "This version is no longer supported.")
    private String message;

    // localized messages in all available languages
    @Basic(optional = true, fetch = FetchType.EAGER)
    @Lob
    @Column(name = "MULTILANGUAGE_MESSAGES")
    private String multiLanguageMessages;

    // Enhanced by OpenJPA.
    private static int pcInheritedFieldCount;
    /**
     * Managed field names in the index order used across the class: 0 action, 1
     * applicationEnvironment, 2 createdTime, 3 downloadLink, 4 id, 5 message, 6
     * multiLanguageMessages; adding or reordering a field means changing this array, pcFieldTypes,
     * pcFieldFlags, pcGetManagedFieldCount and every switch together.
     */
    private static String[] pcFieldNames = {"action", "applicationEnvironment", "createdTime", "downloadLink", "id",
            "message", "multiLanguageMessages"};
    /**
     * Types listed in the same index order as pcFieldNames; each entry fills one of the static
     * class cache fields on first use, so for example stringClass is looked up once for
     * downloadLink and then reused for message and multiLanguageMessages.
     */
    private static Class[] pcFieldTypes = {ApplicationVersionAccessDataEntity.remoteDisableActionClass != null
            ? ApplicationVersionAccessDataEntity.remoteDisableActionClass
            : (ApplicationVersionAccessDataEntity.remoteDisableActionClass = classForName("com.ralsalor.common.type.RemoteDisableAction")),
            ApplicationVersionAccessDataEntity.applicationEnvironmentEntityClass != null
            ? ApplicationVersionAccessDataEntity.applicationEnvironmentEntityClass
            : (ApplicationVersionAccessDataEntity.applicationEnvironmentEntityClass = classForName("com.ibm.ralsalor.dataaccess.jpa.entity.ApplicationEnvironmentEntity")),
            ApplicationVersionAccessDataEntity.dateClass != null
            ? ApplicationVersionAccessDataEntity.dateClass
            : (ApplicationVersionAccessDataEntity.dateClass = classForName("java.util.Date")),
            ApplicationVersionAccessDataEntity.stringClass != null
            ? ApplicationVersionAccessDataEntity.stringClass
            : (ApplicationVersionAccessDataEntity.stringClass = classForName("java.lang.String")),
            ApplicationVersionAccessDataEntity.longClass != null
            ? ApplicationVersionAccessDataEntity.longClass
            : (ApplicationVersionAccessDataEntity.longClass = classForName("java.lang.Long")),
            ApplicationVersionAccessDataEntity.stringClass != null
            ? ApplicationVersionAccessDataEntity.stringClass
            : (ApplicationVersionAccessDataEntity.stringClass = classForName("java.lang.String")),
            ApplicationVersionAccessDataEntity.stringClass != null
            ? ApplicationVersionAccessDataEntity.stringClass
            : (ApplicationVersionAccessDataEntity.stringClass = classForName("java.lang.String"))};
    /**
     * One flag byte per managed field, seven in all, matching the length of pcFieldNames.
     */
    private static byte[] pcFieldFlags = {26, 26, 26, 26, 26, 26, 26};
    /**
     * Left null because the entity has no persistent superclass, which is also why
     * pcInheritedFieldCount keeps its default of zero and relative indices equal absolute ones.
     */
    private static Class pcPCSuperclass;
    /**
     * Null while the instance is unmanaged; every pc accessor and status method checks it first.
     * Being transient, it is never written by Java serialization.
     */
    protected transient StateManager pcStateManager;
    /**
     * These class caches have no initializers, so the values stored in them while pcFieldTypes is
     * built survive; giving them an initializer would reset them to null after that point.
     */
    static Class remoteDisableActionClass;
    static Class applicationEnvironmentEntityClass;
    static Class dateClass;
    static Class stringClass;
    static Class longClass;
    static Class entityClass;
    /**
     * Holds detachment information between the persistence runtime and pcIsDetached; it is
     * transient and is set to DESERIALIZED by readObject.
     */
    private transient Object pcDetachedState;

    static {
        // Runs after the static field initializers above, so the metadata arrays are already
        // filled when they are handed to PCRegistry together with a prototype instance made by the
        // no-argument constructor.
        PCRegistry.register(entityClass != null
                ? entityClass
                : (entityClass = classForName("com.ibm.ralsalor.dataaccess.jpa.entity.ApplicationVersionAccessDataEntity")),
                pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass, "ApplicationVersionAccessDataEntity",
                new ApplicationVersionAccessDataEntity());
    }

    // Constructors
    public ApplicationVersionAccessDataEntity() {
    }

    /**
     * Assigns the field directly, which is valid only because a new instance has no state manager
     * yet.
     */
    public ApplicationVersionAccessDataEntity(Long id) {
        this.id = id;
    }

    /**
     * Assigns every field directly without notifying any state manager, so it is meant for
     * building fresh, unmanaged instances.
     */
    public ApplicationVersionAccessDataEntity(Long id, ApplicationEnvironmentEntity applicationEnvironment, RemoteDisableAction action, Date createdTime, String downloadLink, String message, String multilanguageMessages) {
        this.id = id;
        this.applicationEnvironment = applicationEnvironment;
        this.action = action;
        this.createdTime = createdTime;
        this.downloadLink = downloadLink;
        this.message = message;
        this.multiLanguageMessages = multilanguageMessages;
    }

    /**
     * Retrieves the id for this class.
     * @return The id for this class.(if persistent).
     */
    public Long getId() {
    	// Goes through pcGetid so a managed instance reports the read to its state manager before
    	// the value is returned.
    	return pcGetid(this);
    }

    /**
     * Sets the id of this object.
     * @param id The id to set.
     */
    public void setId(Long id){
    	// When the instance is managed, the new value is handed to the state manager, which then
    	// stores it back through pcReplaceField rather than by direct assignment here.
    	pcSetid(this, id);
    }

    /**
     * Retrieves the applicationEnvironment object for this class.
     * @return The applicationEnvironment for this class.(if persistent).
     */
    public ApplicationEnvironmentEntity getApplicationEnvironment() {
    	return pcGetapplicationEnvironment(this);
    }

    /**
     * Sets the applicationEnvironment for this object.
     * @param applicationEnvironment The applicationEnvironment to set.
     */
    public void setApplicationEnvironment(ApplicationEnvironmentEntity applicationEnvironment){
    	// Same routing as setId; the cascade on this relation means persist and remove operations
    	// also reach the environment.
    	pcSetapplicationEnvironment(this, applicationEnvironment);
    }

    /**
     * Retrieves the action object for this class.
     * @return The action for this class.
     */
    public RemoteDisableAction getAction() {
    	return pcGetaction(this);
    }

    /**
     * Sets the action of this object.
     * @param remoteDisableAction The action to set.
     */
    public void setAction(RemoteDisableAction remoteDisableAction) {
    	pcSetaction(this, remoteDisableAction);
    }

    /**
     * Retrieves the createdTime object for this class.
     * @return The createdTime for this class.
     */
    public Date getCreatedTime() {
    	return pcGetcreatedTime(this);
    }

    /**
     * Sets the createdTime of this object.
     * @param createdTime The createdTime to set.
     */
    public void setCreatedTime(Date createdTime) {
    	pcSetcreatedTime(this, createdTime);
    }

    /**
     * Retrieves the downloadLink object for this class.
     * @return The downloadLink for this class.
     */
    public String getDownloadLink() {
    	return pcGetdownloadLink(this);
    }

    /**
     * Sets the downloadLink of this object.
     * @param downloadLink The downloadLink to set.
     */
    public void setDownloadLink(String downloadLink) {
    	pcSetdownloadLink(this, downloadLink);
    }

    /**
     * Retrieves the message object for this class.
     * @return The message for this class.
     */
    public String getMessage() {
    	return pcGetmessage(this);
    }

    /**
     * Sets the message of this object.
     * @param message The message to set.
     */
    public void setMessage(String message) {
    	pcSetmessage(this, message);
    }

    /**
     * Retrieves the multilanguageMessages as string for this class.
     * @return The multilanguageMessages as String for this class.
     */
    public String getMultilanguageMessages() {
    	return pcGetmultiLanguageMessages(this);
    }

    /**
     * Sets the multilanguageMessages in string form of this object.
     * @param multilanguageMessages The multilanguageMessages to set.
     */
    public void setMultilanguageMessages(String multilanguageMessages) {
    	pcSetmultiLanguageMessages(this, multilanguageMessages);
    }

    /**
     * Retrieves the multilanguageMessages as JsonElement for this class.
     * @return The multilanguageMessages as JsonElement for this class.
     */
    public JsonElement getMultilanguageMessagesAsJson() {
    	// Stays null when no localized messages are stored, so callers get null rather than a JSON
    	// null element.
    	JsonElement array = null;
    	if (pcGetmultiLanguageMessages(this) != null) {
    		// Reads the field a second time through the accessor, so a managed instance reports
    		// two accesses to its state manager; the stored text is parsed by
    		// StringUtil.parseAsJson.
    		array = StringUtil.parseAsJson(pcGetmultiLanguageMessages(this));
    	}
    	return array;
    }

    /**
     * @invisible
     */
    @Override
    public int hashCode() {
        int hash = 0;
        // Uses only the id, so an unsaved entity with null id hashes to 0, and its hash changes
        // once the database assigns an id.
        hash = (pcGetid(this) != null ? pcGetid(this).hashCode() : 0);
        return hash;
    }

    /**
     * @invisible
     */
    @Override
    public boolean equals(Object pObject) {
        // Also returns false for null, since instanceof fails on null.
        if (!(pObject instanceof ApplicationVersionAccessDataEntity)) {
            return false;
        }
        final ApplicationVersionAccessDataEntity other = (ApplicationVersionAccessDataEntity)pObject;

        // An entity without an id prints a message to standard error and triggers an assertion,
        // which only fails when assertions are enabled; otherwise the comparison below still runs.
        if (pcGetid(this) == null) {
            // should not happen for persisted entities
            System.err.println("Illegal call of equals on object that is not yet persisted!");
            assert(false);
        }

        // Only the ids are compared, so two instances with the same id are equal even if their
        // other fields differ.
        return DataUtil.isEqual(pcGetid(this), pcGetid(other));
    }

    /**
     * @invisible
     */
    @Override
    public String toString() {
    	// Produces text like ApplicationVersionAccessDataEntity[id=5, applicationEnvironment=...,
    	// action=NOTIFY, ...], taking the class name from the runtime class.
    	return new StringBuilder(this.getClass().getSimpleName()).append('[').append(toPrimitiveString(this)).append(']').toString();
    }

    /**
     * @invisible
    * Provides the primitive string representation of an ApplicationVersionAccessDataEntity as String.
    * 
    * @param applicationVersionAccessDataEntity the entity to represent.
    * 
    * @return String representing the properties of the given entity.
    */
   static String toPrimitiveString(ApplicationVersionAccessDataEntity applicationVersionAccessDataEntity) {

       // Static so it can also be called by other code in the package with a possibly null entity,
       // in which case the literal text null is returned.
       if (applicationVersionAccessDataEntity == null) {
           return "null";
       }

       String idStr = null;
       try {
           // When id is null, calling toString on it throws NullPointerException, which the catch
           // turns into the fixed placeholder text instead of failing the whole string.
           idStr = applicationVersionAccessDataEntity.getId().toString();
       } catch (Exception e) {
           idStr = "unkown";
       }

       StringBuilder sb = new StringBuilder();
       sb.append("id=");
       sb.append(idStr);
       sb.append(", applicationEnvironment=");
       // Appends the environment through its own toString, so the output of this method also
       // depends on how that entity prints itself.
       sb.append(applicationVersionAccessDataEntity.getApplicationEnvironment());
       sb.append(", action=");
       sb.append(applicationVersionAccessDataEntity.getAction());
       sb.append(", createdTime=");
       sb.append(applicationVersionAccessDataEntity.getCreatedTime());
       sb.append(", downloadLink=");
       sb.append(applicationVersionAccessDataEntity.getDownloadLink());
       sb.append(", message=");
       sb.append(applicationVersionAccessDataEntity.getMessage());
       sb.append(", multilanguageMessages=");
       // The raw JSON text is appended as stored, not the parsed form.
       sb.append(applicationVersionAccessDataEntity.getMultilanguageMessages());
       
       return sb.toString();
   }

   /**
    * @invisible
    */
   public String toStringDebug() {
	   return toPrimitiveString(this);
   }

   /**
    * @invisible
    */
   public String getEntitySimpleName() {
       return this.getClass().getSimpleName();
   }

    public int pcGetEnhancementContractVersion() {
        return 2;
    }

    /**
     * Turns a missing class into NoClassDefFoundError, an Error, so the failure can escape static
     * initializers that have no throws clause.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Resets all seven managed fields to null, used when a new instance must start with no values
     * before the state manager fills them.
     */
    protected void pcClearFields() {
        action = null;
        applicationEnvironment = null;
        createdTime = null;
        downloadLink = null;
        id = null;
        message = null;
        multiLanguageMessages = null;
    }

    /**
     * Builds a blank instance bound to the given state manager and copies the key out of oid,
     * which must be a LongId, into id; a different id type would fail the cast.
     */
    public PersistenceCapable pcNewInstance(StateManager pcStateManager, Object oid, boolean clearFields) {
        ApplicationVersionAccessDataEntity entity = new ApplicationVersionAccessDataEntity();
        if (clearFields) {
            entity.pcClearFields();
        }
        entity.pcStateManager = pcStateManager;
        entity.pcCopyKeyFieldsFromObjectId(oid);
        return entity;
    }

    /**
     * Same as the other overload except that no object id is applied, so id keeps whatever value
     * the new instance has.
     */
    public PersistenceCapable pcNewInstance(StateManager pcStateManager, boolean clearFields) {
        ApplicationVersionAccessDataEntity entity = new ApplicationVersionAccessDataEntity();
        if (clearFields) {
            entity.pcClearFields();
        }
        entity.pcStateManager = pcStateManager;
        return entity;
    }

    /**
     * Must equal the length of pcFieldNames and the number of cases in the field switches.
     */
    protected static int pcGetManagedFieldCount() {
        return 7;
    }

    /**
     * Called by the state manager to push a value into one field; with pcInheritedFieldCount at
     * zero, index 4 becomes relative index 4 and loads id. Indices below zero or above six throw
     * IllegalArgumentException.
     */
    public void pcReplaceField(int fieldIndex) {
        int relativeIndex = fieldIndex - pcInheritedFieldCount;
        if (relativeIndex < 0) {
            throw new IllegalArgumentException();
        }
        switch (relativeIndex) {
            case 0:
                action = (RemoteDisableAction) pcStateManager.replaceObjectField(this, fieldIndex);
                return;
            case 1:
                applicationEnvironment = (ApplicationEnvironmentEntity) pcStateManager.replaceObjectField(this, fieldIndex);
                return;
            case 2:
                createdTime = (Date) pcStateManager.replaceObjectField(this, fieldIndex);
                return;
            case 3:
                // String fields use the typed replaceStringField call, while enum, entity, Date
                // and Long fields use replaceObjectField with a cast.
                downloadLink = pcStateManager.replaceStringField(this, fieldIndex);
                return;
            case 4:
                id = (Long) pcStateManager.replaceObjectField(this, fieldIndex);
                return;
            case 5:
                message = pcStateManager.replaceStringField(this, fieldIndex);
                return;
            case 6:
                multiLanguageMessages = pcStateManager.replaceStringField(this, fieldIndex);
                return;
            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * Applies pcReplaceField in array order; an invalid index throws and leaves the fields already
     * handled replaced.
     */
    public void pcReplaceFields(int[] fieldIndices) {
        for (int i = 0; i < fieldIndices.length; i++) {
            pcReplaceField(fieldIndices[i]);
        }
    }

    /**
     * Reverse of pcReplaceField: reports the current raw value of one field to the state manager
     * without triggering any access check.
     */
    public void pcProvideField(int fieldIndex) {
        int relativeIndex = fieldIndex - pcInheritedFieldCount;
        if (relativeIndex < 0) {
            throw new IllegalArgumentException();
        }
        switch (relativeIndex) {
            case 0:
                pcStateManager.providedObjectField(this, fieldIndex, action);
                return;
            case 1:
                pcStateManager.providedObjectField(this, fieldIndex, applicationEnvironment);
                return;
            case 2:
                pcStateManager.providedObjectField(this, fieldIndex, createdTime);
                return;
            case 3:
                pcStateManager.providedStringField(this, fieldIndex, downloadLink);
                return;
            case 4:
                pcStateManager.providedObjectField(this, fieldIndex, id);
                return;
            case 5:
                pcStateManager.providedStringField(this, fieldIndex, message);
                return;
            case 6:
                pcStateManager.providedStringField(this, fieldIndex, multiLanguageMessages);
                return;
            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * Reports each listed field in array order, stopping at the first invalid index.
     */
    public void pcProvideFields(int[] fieldIndices) {
        for (int i = 0; i < fieldIndices.length; i++) {
            pcProvideField(fieldIndices[i]);
        }
    }

    /**
     * Copies one raw field value from another instance of the same class, sharing references such
     * as the environment and the Date rather than cloning them.
     */
    protected void pcCopyField(ApplicationVersionAccessDataEntity entity, int fieldIndex) {
        int relativeIndex = fieldIndex - pcInheritedFieldCount;
        if (relativeIndex < 0) {
            throw new IllegalArgumentException();
        }
        switch (relativeIndex) {
            case 0:
                action = entity.action;
                return;
            case 1:
                applicationEnvironment = entity.applicationEnvironment;
                return;
            case 2:
                createdTime = entity.createdTime;
                return;
            case 3:
                downloadLink = entity.downloadLink;
                return;
            case 4:
                id = entity.id;
                return;
            case 5:
                message = entity.message;
                return;
            case 6:
                multiLanguageMessages = entity.multiLanguageMessages;
                return;
            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * The source must share this instance's state manager, and that manager must not be null; the
     * first check runs before the null check, so two unmanaged instances pass it and then fail
     * with IllegalStateException.
     */
    public void pcCopyFields(Object source, int[] fieldIndices) {
        ApplicationVersionAccessDataEntity entity = (ApplicationVersionAccessDataEntity) source;
        if (entity.pcStateManager != pcStateManager) {
            throw new IllegalArgumentException();
        }
        if (pcStateManager == null) {
            throw new IllegalStateException();
        }
        for (int i = 0; i < fieldIndices.length; i++) {
            pcCopyField(entity, fieldIndices[i]);
        }
    }

    public Object pcGetGenericContext() {
        if (pcStateManager == null) {
            return null;
        }
        return pcStateManager.getGenericContext();
    }

    /**
     * Returns null for an unmanaged instance, so callers cannot tell a new object from one whose
     * manager has no id yet.
     */
    public Object pcFetchObjectId() {
        if (pcStateManager == null) {
            return null;
        }
        return pcStateManager.fetchObjectId();
    }

    public boolean pcIsDeleted() {
        if (pcStateManager == null) {
            return false;
        }
        return pcStateManager.isDeleted();
    }

    public boolean pcIsDirty() {
        if (this.pcStateManager == null) {
            return false;
        }
        StateManager pcStateManager = this.pcStateManager;
        // Lets the redefinition helper check for changes before the state manager is asked whether
        // the instance is dirty.
        RedefinitionHelper.dirtyCheck(pcStateManager);
        return pcStateManager.isDirty();
    }

    public boolean pcIsNew() {
        if (pcStateManager == null) {
            return false;
        }
        return pcStateManager.isNew();
    }

    public boolean pcIsPersistent() {
        if (pcStateManager == null) {
            return false;
        }
        return pcStateManager.isPersistent();
    }

    public boolean pcIsTransactional() {
        if (pcStateManager == null) {
            return false;
        }
        return pcStateManager.isTransactional();
    }

    public boolean pcSerializing() {
        if (pcStateManager == null) {
            return false;
        }
        return pcStateManager.serializing();
    }

    /**
     * Does nothing on an unmanaged instance, so a field name passed there is silently ignored.
     */
    public void pcDirty(String fieldName) {
        if (pcStateManager == null) {
            return;
        }
        pcStateManager.dirty(fieldName);
    }

    public StateManager pcGetStateManager() {
        return pcStateManager;
    }

    public Object pcGetVersion() {
        if (pcStateManager == null) {
            return null;
        }
        return pcStateManager.getVersion();
    }

    /**
     * When a manager is already attached, it decides which manager to keep through
     * replaceStateManager; only an unmanaged instance takes the argument directly. Synchronized so
     * two threads cannot attach managers at once.
     */
    public synchronized void pcReplaceStateManager(StateManager pcStateManager) throws SecurityException {
        if (this.pcStateManager != null) {
            this.pcStateManager = this.pcStateManager.replaceStateManager(pcStateManager);
            return;
        }
        this.pcStateManager = pcStateManager;
    }

    public void pcCopyKeyFieldsToObjectId(FieldSupplier supplier, Object oid) {
        throw new InternalException();
    }

    public void pcCopyKeyFieldsToObjectId(Object oid) {
        throw new InternalException();
    }

    /**
     * Writes the key into the id slot, absolute index 4 plus the inherited count, through the
     * consumer instead of assigning the field.
     */
    public void pcCopyKeyFieldsFromObjectId(FieldConsumer consumer, Object oid) {
        LongId longId = (LongId) oid;
        consumer.storeObjectField(4 + pcInheritedFieldCount, new Long(longId.getId()));
    }

    /**
     * Unboxes the LongId key and stores a new Long in id directly, bypassing the state manager.
     */
    public void pcCopyKeyFieldsFromObjectId(Object oid) {
        LongId longId = (LongId) oid;
        this.id = new Long(longId.getId());
    }

    /**
     * The object passed in is cast to String and used to build a LongId for this class.
     */
    public Object pcNewObjectIdInstance(Object oid) {
        return new LongId(entityClass != null
                ? entityClass
                : (entityClass = classForName("com.ibm.ralsalor.dataaccess.jpa.entity.ApplicationVersionAccessDataEntity")),
                (String) oid);
    }

    /**
     * Builds the identity from the raw id field, without the access notification that pcGetid
     * would send.
     */
    public Object pcNewObjectIdInstance() {
        return new LongId(entityClass != null
                ? entityClass
                : (entityClass = classForName("com.ibm.ralsalor.dataaccess.jpa.entity.ApplicationVersionAccessDataEntity")),
                id);
    }

    /**
     * Read path shared by every field: an unmanaged instance returns the field as is; a managed
     * one first calls accessingField with the field's absolute index, here 0, so the manager can
     * load or track it.
     */
    private static final RemoteDisableAction pcGetaction(ApplicationVersionAccessDataEntity entity) {
        if (entity.pcStateManager == null) {
            return entity.action;
        }
        int fieldIndex = pcInheritedFieldCount + 0;
        entity.pcStateManager.accessingField(fieldIndex);
        return entity.action;
    }

    /**
     * Write path shared by every field: unmanaged instances assign directly; managed ones pass the
     * old and new values to the state manager, and the field changes only when the manager calls
     * pcReplaceField.
     */
    private static final void pcSetaction(ApplicationVersionAccessDataEntity entity, RemoteDisableAction action) {
        if (entity.pcStateManager == null) {
            entity.action = action;
            return;
        }
        entity.pcStateManager.settingObjectField(entity, pcInheritedFieldCount + 0, entity.action, action, 0);
    }

    private static final ApplicationEnvironmentEntity pcGetapplicationEnvironment(ApplicationVersionAccessDataEntity entity) {
        if (entity.pcStateManager == null) {
            return entity.applicationEnvironment;
        }
        int fieldIndex = pcInheritedFieldCount + 1;
        entity.pcStateManager.accessingField(fieldIndex);
        return entity.applicationEnvironment;
    }

    private static final void pcSetapplicationEnvironment(ApplicationVersionAccessDataEntity entity,
            ApplicationEnvironmentEntity applicationEnvironment) {
        if (entity.pcStateManager == null) {
            entity.applicationEnvironment = applicationEnvironment;
            return;
        }
        entity.pcStateManager.settingObjectField(entity, pcInheritedFieldCount + 1, entity.applicationEnvironment,
                applicationEnvironment, 0);
    }

    private static final Date pcGetcreatedTime(ApplicationVersionAccessDataEntity entity) {
        if (entity.pcStateManager == null) {
            return entity.createdTime;
        }
        int fieldIndex = pcInheritedFieldCount + 2;
        entity.pcStateManager.accessingField(fieldIndex);
        return entity.createdTime;
    }

    private static final void pcSetcreatedTime(ApplicationVersionAccessDataEntity entity, Date createdTime) {
        if (entity.pcStateManager == null) {
            entity.createdTime = createdTime;
            return;
        }
        entity.pcStateManager.settingObjectField(entity, pcInheritedFieldCount + 2, entity.createdTime, createdTime, 0);
    }

    private static final String pcGetdownloadLink(ApplicationVersionAccessDataEntity entity) {
        if (entity.pcStateManager == null) {
            return entity.downloadLink;
        }
        int fieldIndex = pcInheritedFieldCount + 3;
        entity.pcStateManager.accessingField(fieldIndex);
        return entity.downloadLink;
    }

    private static final void pcSetdownloadLink(ApplicationVersionAccessDataEntity entity, String downloadLink) {
        if (entity.pcStateManager == null) {
            entity.downloadLink = downloadLink;
            return;
        }
        // String fields go through settingStringField, while the other types use
        // settingObjectField.
        entity.pcStateManager.settingStringField(entity, pcInheritedFieldCount + 3, entity.downloadLink, downloadLink,
                0);
    }

    /**
     * Used by equals, hashCode and getId, so each of those calls counts as an access of field 4 on
     * a managed instance.
     */
    private static final Long pcGetid(ApplicationVersionAccessDataEntity entity) {
        if (entity.pcStateManager == null) {
            return entity.id;
        }
        int fieldIndex = pcInheritedFieldCount + 4;
        entity.pcStateManager.accessingField(fieldIndex);
        return entity.id;
    }

    private static final void pcSetid(ApplicationVersionAccessDataEntity entity, Long id) {
        if (entity.pcStateManager == null) {
            entity.id = id;
            return;
        }
        entity.pcStateManager.settingObjectField(entity, pcInheritedFieldCount + 4, entity.id, id, 0);
    }

    private static final String pcGetmessage(ApplicationVersionAccessDataEntity entity) {
        if (entity.pcStateManager == null) {
            return entity.message;
        }
        int fieldIndex = pcInheritedFieldCount + 5;
        entity.pcStateManager.accessingField(fieldIndex);
        return entity.message;
    }

    private static final void pcSetmessage(ApplicationVersionAccessDataEntity entity, String message) {
        if (entity.pcStateManager == null) {
            entity.message = message;
            return;
        }
        entity.pcStateManager.settingStringField(entity, pcInheritedFieldCount + 5, entity.message, message, 0);
    }

    private static final String pcGetmultiLanguageMessages(ApplicationVersionAccessDataEntity entity) {
        if (entity.pcStateManager == null) {
            return entity.multiLanguageMessages;
        }
        int fieldIndex = pcInheritedFieldCount + 6;
        entity.pcStateManager.accessingField(fieldIndex);
        return entity.multiLanguageMessages;
    }

    private static final void pcSetmultiLanguageMessages(ApplicationVersionAccessDataEntity entity,
            String multiLanguageMessages) {
        if (entity.pcStateManager == null) {
            entity.multiLanguageMessages = multiLanguageMessages;
            return;
        }
        entity.pcStateManager.settingStringField(entity, pcInheritedFieldCount + 6, entity.multiLanguageMessages,
                multiLanguageMessages, 0);
    }

    /**
     * The state manager's answer wins when one is attached; otherwise a detached state other than
     * DESERIALIZED, or a non-null id, means detached.
     */
    public Boolean pcIsDetached() {
        if (pcStateManager != null) {
            if (pcStateManager.isDetached()) {
                return Boolean.TRUE;
            }
            return Boolean.FALSE;
        }
        if (pcGetDetachedState() != null && pcGetDetachedState() != PersistenceCapable.DESERIALIZED) {
            return Boolean.TRUE;
        }
        if (id != null) {
            return Boolean.TRUE;
        }
        // Because pcisDetachedStateDefinitive always returns false, an unmanaged instance with a
        // null id and either no detached state or DESERIALIZED returns null, meaning the state
        // cannot be decided, and the two checks below are not reached.
        if (!pcisDetachedStateDefinitive()) {
            return null;
        }
        if (pcGetDetachedState() == null) {
            return Boolean.FALSE;
        }
        return null;
    }

    private boolean pcisDetachedStateDefinitive() {
        return false;
    }

    public Object pcGetDetachedState() {
        return pcDetachedState;
    }

    public void pcSetDetachedState(Object pcDetachedState) {
        this.pcDetachedState = pcDetachedState;
    }

    /**
     * pcSerializing is read before the default write so the state manager can take part in it;
     * afterwards the detached state is cleared only when the manager reported it was serializing.
     */
    private void writeObject(ObjectOutputStream stream) throws IOException {
        boolean pcSerializing = pcSerializing();
        stream.defaultWriteObject();
        if (pcSerializing) {
            pcSetDetachedState(null);
        }
    }

    // marks the instance as deserialized before its fields are restored
    private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
        pcSetDetachedState(PersistenceCapable.DESERIALIZED);
        stream.defaultReadObject();
    }
}
