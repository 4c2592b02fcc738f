/*
 * Maps a client configuration profile to the CONFIG_PROFILES table and to a document id built from
 * its project name and database id. Most public getters and setters call prepareForGetter or
 * prepareForSetter on the base entity, then read and write through static pcGet/pcSet accessors.
 * Those accessors notify an OpenJPA StateManager when one is attached and touch the field directly
 * otherwise. The config column holds JSON text that setConfig accepts only after validateConfig
 * checks, and partly fills in, a wllogger section. Lifecycle hooks copy, initialize, roll back and
 * delete state together with the base entity, while the PersistenceCapable methods let OpenJPA
 * read and replace fields by index in the order registered at class load.
 */
package com.ibm.ralsalor.admin.entity;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ibm.ralsalor.admin.common.annotations.GeneratedEntityMethod;
import com.ibm.ralsalor.admin.common.annotations.UsedToComputeCloudantDocId;
import com.ibm.ralsalor.admin.common.util.exceptions.SystemException;
import com.ibm.ralsalor.admin.datastore.DataStoreManager;

import java.util.List;
import java.util.Map;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.PreUpdate;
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
 * Implements OpenJPA's PersistenceCapable itself, so the persistence layer reaches these fields by
 * index through pcReplaceField and pcProvideField; the indices are fixed by the order of
 * pcFieldNames.
 */
@Entity
@Table(name="CONFIG_PROFILES")
public class ClientConfigProfileEntity extends BaseEntity implements PersistenceCapable {

    /**
     * Passed to the base constructor and used as the first segment of every document id prefix
     * computed here.
     */
    public static final String MFP_ENTITY_TYPE = "ClientConfigProfile";

    /**
     * Assigned by the database identity column. With project, it is one of the two values marked
     * as feeding the document id, which is why setId refuses a change once a document id exists.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)    
    @Column(name="ID", nullable=false)
    @UsedToComputeCloudantDocId
    private Long id;
    
    /**
     * Optional link; prepareForDelete tells the linked application about this entity's deletion.
     */
    @ManyToOne(optional=true)
    @JoinColumn(name="APPLICATION_ID",referencedColumnName="ID",nullable=true)
    private ApplicationEntity application;
    
    /**
     * Optional in the mapping, yet computeDocId throws IllegalStateException when it is null, so a
     * profile needs a project before its document id can be computed; setProject is locked once
     * the document id is set.
     */
    @ManyToOne(optional=true)
    @JoinColumn(name="PROJECT_ID",referencedColumnName="ID",nullable=true)
    @UsedToComputeCloudantDocId
    private ProjectEntity project;
    
    /**
     * Like the other 254-length string columns here, its setter truncates input to 254 characters
     * and stores an empty string instead of null.
     */
    @Column(name="VERSION", nullable=true, length=254)
    private String version;

    @Column(name="DEVICE_ID", nullable=true, length=254)
    private String deviceId;
    
    @Column(name="DEVICE_OS", nullable=true, length=254)
    private String deviceOs;

    @Column(name="DEVICE_MODEL", nullable=true, length=254)
    private String deviceModel;
    
    @Column(name="DEVICE_ENV", nullable=true, length=254)
    private String deviceEnvironment;
    
    /**
     * Plain int, so an unset profile reads as 0; pcClearFields also resets it to 0.
     */
    @Column(name="PRIORITY", nullable=false)
    private int priority;
    
    /**
     * Stored as null on every update by preUpdate, even though the public setter never stores
     * null.
     */
    @Column(name="INVALIDAPPNAME", nullable=true, length=254)
    private String invalidappname;
    
    /**
     * JSON text, read and written only through getConfig and setConfig, which parse and serialize
     * it.
     */
    @Lob
    @Column(name="CONFIG", length=16777214)
    private String config;
    
    /**
     * Determines a document id prefix to be used to look for documents of this type in the given project.
     * @param projectName the name of the project in which to look
     * @return the document id prefix
     */
    public static String computeDocIdPrefix(String projectName) {
        return MFP_ENTITY_TYPE + '\u2016' +
               projectName + '\u2016';
    }    

    /**
     * Determines a document id prefix to be used to look for documents of this type in the given project,
     * including the given database id.
     * @param projectName the name of the project in which to look
     * @param dbId the database id of the document
     * @return the document id prefix
     */
    public static String computeDocIdPrefix(String projectName, long dbId) {
        // For project "demo" and id 42 the result ends with "demo", separator, "42", separator, so
        // a prefix built for id 4 cannot match documents of id 42.
        return computeDocIdPrefix(projectName) + dbId + '\u2016';
    }

    /**
     * Computes the document id of this entity from its project name, its database id and the given suffix.
     * @return the document id
     */
    @Override
    public String computeDocId(Long databaseSequenceInt, String databaseSequenceStr) {
        // The project name is the middle segment of the id, so there is nothing to build from
        // without a project.
        if (this.getProject() == null) {
            throw new IllegalStateException();
        }
        // getDbId unboxes the Long id, so this needs a non-null id as well as a project.
        return computeDocIdPrefix(this.getProject().getName(), this.getDbId()) + databaseSequenceStr;
    }

    /**
     * Hands the entity type name to the base class; PCRegistry also receives an instance built
     * with this constructor during class loading.
     */
    public ClientConfigProfileEntity() {
        super(MFP_ENTITY_TYPE);
    }
    
    /**
     * JPA calls this before an update is written. pcSetinvalidappname is called directly, so the
     * stored value is null rather than the empty string setInvalidappname would write, and
     * prepareForSetter is not invoked.
     */
    @PreUpdate
    public void preUpdate() {
        // The invalid application name is cleared on every update.
        pcSetinvalidappname(this, null);
    }

    /**
     * Parses the stored text into a fresh JsonObject on each call, so changes to the returned
     * object are not persisted unless it is passed back through setConfig.
     */
    public JsonObject getConfig() {
        prepareForGetter();
        JsonParser parser = new JsonParser();
        // The cast assumes the stored text is a JSON object; text of any other JSON type would
        // raise ClassCastException.
        JsonObject obj = (JsonObject)parser.parse(pcGetconfig(this));
        return obj;
    }

    /**
     * validateConfig may add level and filters to the caller's object before it is serialized, so
     * the stored text includes those defaults; on rejection nothing is stored and
     * IllegalArgumentException is thrown.
     */
    public void setConfig(JsonObject config) throws RuntimeException {
        // Run basic validation
        if (ClientConfigProfileEntity.validateConfig(config)) {
            prepareForSetter();
            pcSetconfig(this, config.toString());
        }
        else {
        	throw new IllegalArgumentException("JSON Object received for ConfigProfile.config was invalid");
        }
    }
    
    /**
     * Returns false for null, for a missing or non-object wllogger, for a capture that is missing
     * or not a boolean, or for a filter value that is not a string; otherwise true. It edits the
     * argument in place: {"wllogger":{"capture":true}} passes and becomes
     * {"wllogger":{"capture":true,"level":"FATAL","filters":{}}}. Bad filters are found only after
     * level has been defaulted, so a rejected object can still have gained a level.
     */
    public static boolean validateConfig(JsonObject config) {
        if (config == null) {
            return false;
        }
        
        if (!config.has("wllogger")) {
            return false;
        } 
        
        if (!config.get("wllogger").isJsonObject()) {
            return false;
        }
        
        // capture is mandatory and must be a JSON boolean; the string "true" is rejected.
        if (!config.getAsJsonObject("wllogger").has("capture")) {
            return false;
        } else if(!config.getAsJsonObject("wllogger").get("capture").isJsonPrimitive()
                || !config.getAsJsonObject("wllogger").getAsJsonPrimitive("capture").isBoolean()) {
            return false;
        }

        // "level" and "filters" are defaulted or checked independently of each other.
        if (!config.getAsJsonObject("wllogger").has("level")
                || !config.getAsJsonObject("wllogger").get("level").isJsonPrimitive()
                || !config.getAsJsonObject("wllogger").getAsJsonPrimitive("level").isString()) {
            // Missing or non-string level falls back to FATAL
            config.getAsJsonObject("wllogger").addProperty("level","FATAL");
        }
        // A filters value that is an array or a primitive is replaced rather than rejected, so its
        // contents are lost.
        if (!config.getAsJsonObject("wllogger").has("filters")
                || !config.getAsJsonObject("wllogger").get("filters").isJsonObject()) {
            // Missing or non-object filters are replaced by an empty set
            config.getAsJsonObject("wllogger").add("filters", new JsonObject());
        } else {
            // Every filter value must be a JSON string: {"a":"x","b":1} fails on b, while an empty
            // filters object passes.
            if (config.getAsJsonObject("wllogger").get("filters").isJsonObject()) {
                // Test each value of each name
                for (Map.Entry<String, JsonElement> entry : config.getAsJsonObject("wllogger").getAsJsonObject("filters").entrySet()) {
                    JsonElement contents = entry.getValue();

                    // Test values
                    if (!contents.isJsonPrimitive() || !contents.getAsJsonPrimitive().isString()) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Bridges the base entity's long-based id to the Long id; unboxing throws NullPointerException
     * while the id is still null.
     */
    public long getDbId() {
        return getId();
    }

    /**
     * Autoboxes and goes through setId, so the same document-id lock applies.
     */
    public void setDbId(long id) {
        setId(id);
    }

    /**
     * @return the id
     */
    @Override
    @GeneratedEntityMethod
    public Long getId() {
        prepareForGetter();
        return pcGetid(this);
    }

    /**
     * @param pId the id to set
     */
    @Override
    @GeneratedEntityMethod
    public void setId(Long pId) {
        // prepareForSetter runs before the lock check, so it has already happened even when the
        // call is rejected.
        prepareForSetter();
    	// The id feeds the document id, so changing it afterwards would make the stored document
    	// id disagree with what computeDocId would produce.
    	if(this.getDocId()!=null){
    		throw new IllegalStateException("Impossible to call setId on a ClientConfigProfileEntity after the document id is already assigned.");
    	}
        pcSetid(this, pId);
    }

    /**
     * @return the application
     */
    @GeneratedEntityMethod
    public ApplicationEntity getApplication() {
        // Returns the reference as stored; afterRead and copyFrom are where it gets initialized.
        prepareForGetter();
        return pcGetapplication(this);
    }

    /**
     * @param pApplication the application to set
     */
    @GeneratedEntityMethod
    public void setApplication(ApplicationEntity pApplication) {
        prepareForSetter();
        pcSetapplication(this, pApplication);
    }
    
    /**
     * @return the project
     */
    @GeneratedEntityMethod
    public ProjectEntity getProject() {
        prepareForGetter();
        return pcGetproject(this);
    }

    /**
     * @param pProject the project to set
     */
    @GeneratedEntityMethod
    public void setProject(ProjectEntity pProject) {
        prepareForSetter();
    	// The project name is part of the document id, so the same lock as setId applies.
    	if(this.getDocId()!=null){
    		throw new IllegalStateException("Impossible to call setProject on a ClientConfigProfileEntity after the document id is already assigned.");
    	}
        pcSetproject(this, pProject);
    }
    
    /**
     * @return the version
     */
    @GeneratedEntityMethod
    public String getVersion() {
        prepareForGetter();
        // Null reads as "", so callers cannot tell an unset version from an empty one.
        return pcGetversion(this) != null ? pcGetversion(this) : "";
    }

    /**
     * @param pVersion the version to set
     */
    @GeneratedEntityMethod
    public void setVersion(String pVersion) {
        prepareForSetter();
        // A 300-character value keeps its first 254 characters, matching the column length.
        if (pVersion != null && pVersion.length() > 254){
        	pVersion = pVersion.substring(0, 254);
        }
        // Through this setter the column gets an empty string, never null.
        pcSetversion(this, pVersion != null ? pVersion : "");
    }
    
    /**
     * @return the deviceID
     */
    @GeneratedEntityMethod
    public String getDeviceId() {
        prepareForGetter();
        return pcGetdeviceId(this) != null ? pcGetdeviceId(this) : "";
    }

    /**
     * @param pDeviceId the deviceId to set
     */
    @GeneratedEntityMethod
    public void setDeviceId(String pDeviceId) {
        prepareForSetter();
        // Same 254-character cut as setVersion, for the same column limit.
        if (pDeviceId != null && pDeviceId.length() > 254){
            pDeviceId = pDeviceId.substring(0, 254);
		}
        pcSetdeviceId(this, pDeviceId != null ? pDeviceId : "");
    }
    
    /**
     * @return the deviceOS
     */
    @GeneratedEntityMethod
    public String getDeviceOs() {
        prepareForGetter();
        // Same null-to-empty rule as the other string getters.
        return pcGetdeviceOs(this) != null ? pcGetdeviceOs(this) : "";
    }

    /**
     * @param pDeviceOs the deviceOs to set
     */
    @GeneratedEntityMethod
    public void setDeviceOs(String pDeviceOs) {
        prepareForSetter();
        if (pDeviceOs != null && pDeviceOs.length() > 254){
            pDeviceOs = pDeviceOs.substring(0, 254);
		}
        pcSetdeviceOs(this, pDeviceOs != null ? pDeviceOs : "");
    }
    
    /**
     * @return the deviceModel
     */
    @GeneratedEntityMethod
    public String getDeviceModel() {
        prepareForGetter();
        return pcGetdeviceModel(this) != null ? pcGetdeviceModel(this) : "";
    }

    /**
     * @param pDeviceModel the deviceModel to set
     */
    @GeneratedEntityMethod
    public void setDeviceModel(String pDeviceModel) {
        prepareForSetter();
        if (pDeviceModel != null && pDeviceModel.length() > 254){
            pDeviceModel = pDeviceModel.substring(0, 254);
		}
        pcSetdeviceModel(this, pDeviceModel != null ? pDeviceModel : "");
    }
    
    /**
     * @return the deviceEnvironment
     */
    @GeneratedEntityMethod
    public String getDeviceEnvironment() {
        prepareForGetter();
        return pcGetdeviceEnvironment(this) != null ? pcGetdeviceEnvironment(this) : "";
    }

    /**
     * @param pDeviceEnvironment the deviceEnvironment to set
     */
    @GeneratedEntityMethod
    public void setDeviceEnvironment(String pDeviceEnvironment) {
        prepareForSetter();
        if (pDeviceEnvironment != null && pDeviceEnvironment.length() > 254){
            pDeviceEnvironment = pDeviceEnvironment.substring(0, 254);
        }
        pcSetdeviceEnvironment(this, pDeviceEnvironment != null ? pDeviceEnvironment : "");
    }
    
    /**
     * @return the priority
     */
    @GeneratedEntityMethod
    public int getPriority() {
        prepareForGetter();
        // No defaulting here; a value never set reads as 0.
        return pcGetpriority(this);
    }

    /**
     * @param pPriority the priority to set
     */
    @GeneratedEntityMethod
    public void setPriority(int pPriority) {
        prepareForSetter();
        // No range check: any int, negative included, is stored.
        pcSetpriority(this, pPriority);
    }
    
    /**
     * @return the invalidappname
     */
    @GeneratedEntityMethod
    public String getInvalidappname() {
        prepareForGetter();
        // After an update preUpdate leaves the field null, which this getter reports as "".
        return pcGetinvalidappname(this) != null ? pcGetinvalidappname(this) : "";
    }

    /**
     * @param pInvalidappname the invalidappname to set
     */
    @GeneratedEntityMethod
    public void setInvalidappname(String pInvalidappname) {
        prepareForSetter();
        if (pInvalidappname != null && pInvalidappname.length() > 254){
        	pInvalidappname = pInvalidappname.substring(0, 254);
        }
        pcSetinvalidappname(this, pInvalidappname != null ? pInvalidappname : "");
    }
    
    
    
    
    /*========  GENERATED CONTENT BELOW  ========*/


    /**
     * Recursively sets this entity's state using the state from pOriginal.
     * @param pDSM - the Data Store Manager that can be used to initialize entity fields. 
     * @param pOriginal - the entity whose state will be copied into this entity. 
     * @param pOnRefresh - indicates whether this method is called during a refresh or during a load.
     * 	When it is called during a load all the lazy fields are first initialized using pDSM and then copied.
     * 	However, no lazyLoad is needed when the method is called during a refresh so the lazy fields are copied as is. 
     */
    @Override
    @GeneratedEntityMethod
    public void copyFrom(DataStoreManager pDSM, BaseEntity pOriginal, boolean pOnRefresh) {
        // The cast throws ClassCastException if pOriginal is another entity type.
        ClientConfigProfileEntity vOriginal = (ClientConfigProfileEntity)pOriginal;
        pcSetid(this, pcGetid(vOriginal));
        // During a refresh the references are copied as they are; otherwise each is passed through
        // getInitializedEntity with true before being stored.
        pcSetapplication(this, pOnRefresh ? pcGetapplication(vOriginal) :  
            this.<ApplicationEntity>getInitializedEntity(pDSM, pcGetapplication(vOriginal), ApplicationEntity.class, true));
        pcSetproject(this, pOnRefresh ? pcGetproject(vOriginal) : 
        	this.<ProjectEntity>getInitializedEntity(pDSM, pcGetproject(vOriginal), ProjectEntity.class, true));
        // Strings, priority and config are copied as they are, nulls included, without the
        // truncation the public setters apply.
        pcSetversion(this, pcGetversion(vOriginal));
        pcSetdeviceId(this, pcGetdeviceId(vOriginal));
        pcSetdeviceOs(this, pcGetdeviceOs(vOriginal));
        pcSetdeviceModel(this, pcGetdeviceModel(vOriginal));
        pcSetdeviceEnvironment(this, pcGetdeviceEnvironment(vOriginal));
        pcSetpriority(this, pcGetpriority(vOriginal));
        pcSetinvalidappname(this, pcGetinvalidappname(vOriginal));
        pcSetconfig(this, pcGetconfig(vOriginal));
        // The base class copies its own state after this class's fields.
        super.copyFrom(pDSM, pOriginal, pOnRefresh);
    }
    
    /**
     * Initializes this entity's attributes after it is read from the database.
     */
    @Override
    @GeneratedEntityMethod
    public void afterRead(DataStoreManager pDSM, Long pGeneratedId) {
        // Same two references as copyFrom, but getInitializedEntity is called with false here.
        pcSetapplication(this, this.getInitializedEntity(pDSM, pcGetapplication(this), ApplicationEntity.class, false));
        pcSetproject(this, this.getInitializedEntity(pDSM, pcGetproject(this), ProjectEntity.class, false));
        // Base handling of the generated id runs after the references are set.
        super.afterRead(pDSM, pGeneratedId);
    }

    /**
     * Stores variables once the entity is about to be persisted.
     */
    @Override
    @GeneratedEntityMethod
    public void onPersist(DataStoreManager pDSM, Long pPendingIntegerId, String pPendingDocId) {
        // No field of this class is prepared here; all persist work is left to the base class.
        super.onPersist(pDSM, pPendingIntegerId, pPendingDocId);
    }

    /**
     * Resets modified variables when the transaction is rolled back.
     */
    @Override
    @GeneratedEntityMethod
    public void onRollback(DataStoreManager pDSM) {
        // Base rollback runs only when the entity has changed since it was loaded; an unchanged
        // entity keeps its state.
        boolean vIsModified = this.isModifiedSinceLoading();
        if (vIsModified) {
            super.onRollback(pDSM);
        }
    }

    /**
     * Checks if the entity is modified, thus needs to be persisted, and initializes any variable that must be persisted.
     * @return true if the entity is modified and thus needs to be persisted.
     */
    @Override
    @GeneratedEntityMethod
    public boolean prepareForWrite(DataStoreManager pDSM) throws SystemException {
        // No field of this class needs setting before a write, so the base decision is returned as
        // is.
        return super.prepareForWrite(pDSM);
    }

    /**
     * When the entity is deleted from the database, this method ensures that this update is propagated to all the other entities affected by it.
     * This ensures that these other entities are also persisted with their new state.
     * It's where onDelete() is called on all children of this entity, whose state depends on the state of its parent (so when a parent is deleted, this children's
     * state must also be updated)
     * @return a list of all related entities that are affected by this delete and thus must be loaded into the data store manager to be added to the pending updates.
     */
    @Override
    @GeneratedEntityMethod
    public List<BaseEntity> prepareForDelete(DataStoreManager pDSM) {
        // The returned list comes only from the base class; the application and project are
        // notified through onDelete but are not added to it here.
        List<BaseEntity> vAffectedEntities = super.prepareForDelete(pDSM);
        // Uses the public getters, so prepareForGetter runs for each reference before onDelete.
        if (this.getApplication() != null) {
            this.getApplication().onDelete(this);
        }
        if (this.getProject() != null) {
        	this.getProject().onDelete(this);
        }
        return vAffectedEntities;
    }


    @Override
    public String toString() {
        // Checks the base document id so an entity that is not yet loaded prints a placeholder
        // instead of reading its fields.
        if (getDocId()!=null && getDocId().startsWith("UNINITIALIZED ")){
        	return "<Uninitialized " + this.getClass().getSimpleName() + ">";
        }
        // Only the config length is shown, keeping large JSON text out of the string; the pcGet
        // accessors bypass the empty-string defaults, so unset values print as null.
        return "ClientConfigProfileEntity [ Version= " + pcGetversion(this) + ", DeviceOS=" +  pcGetdeviceOs(this) + 
                ", DeviceModel= " + pcGetdeviceModel(this) + ", DeviceEnvironment= " + pcGetdeviceEnvironment(this) + 
                ", Priority= " + pcGetpriority(this) + ", Config Length = " + (pcGetconfig(this) == null ? 0 : pcGetconfig(this).length());
    }

    @Override
    public String toStringDebug() {
        // Returns only the class's simple name, with no field values.
        return this.getEntitySimpleName();
    }


    @Override
    @GeneratedEntityMethod
    public boolean equals(Object pObject) {
        // Rejects null and other types before the base comparison; a subclass instance still
        // passes the instanceof test.
        if(!(pObject instanceof ClientConfigProfileEntity)){
            return false;
        }
        return super.equals(pObject);
    }

    @Override
    @GeneratedEntityMethod
    public String getEntitySimpleName() {
        // Uses getClass, so a subclass reports its own name.
        return this.getClass().getSimpleName();
    }
    
	/**
	 * Set to 0 in __pcStaticInit, so each field index equals its position in pcFieldNames;
	 * pcPCSuperclass is never assigned and stays null.
	 */
	private static int pcFieldBaseCount;
	/**
	 * Alphabetical; a name's position is the index used by the switch statements and the
	 * pcGet/pcSet accessors, for example id at 6 and version at 10.
	 */
	private static String[] pcFieldNames;
	/**
	 * Entry i is the type of name i, with priority as the primitive int type.
	 */
	private static Class[] pcFieldTypes;
	private static byte[] pcFieldFlags;
	private static Class pcPCSuperclass;
	private static Class pcClass;
	/**
	 * When null, the accessors read and write fields directly and the status methods report false
	 * or null.
	 */
	protected transient StateManager pcStateManager;
	/**
	 * Opaque value read by pcIsDetached and compared against PersistenceCapable.DESERIALIZED.
	 */
	private transient Object pcDetachedState;
	
	public int pcGetEnhancementContractVersion() {
		return 2;
	}

	/**
	 * Runs once from the static initializer. It registers the names, types, flags and a prototype
	 * instance with PCRegistry so OpenJPA can look the class up.
	 */
	private static void __pcStaticInit() {
		pcClass = classForName(
				"com.ibm.ralsalor.admin.entity.ClientConfigProfileEntity");
		pcFieldBaseCount = 0;
		pcFieldNames = ((new String[] { "application", "config",
				"deviceEnvironment", "deviceId", "deviceModel", "deviceOs",
				"id", "invalidappname", "priority", "project", "version" }));
		pcFieldTypes = ((new Class[] {
				classForName("com.ibm.ralsalor.admin.entity.ApplicationEntity"),
				classForName("java.lang.String"), classForName("java.lang.String"),
				classForName("java.lang.String"), classForName("java.lang.String"),
				classForName("java.lang.String"), classForName("java.lang.Long"),
				classForName("java.lang.String"), Integer.TYPE,
				classForName("com.ibm.ralsalor.admin.entity.ProjectEntity"),
				classForName("java.lang.String") }));
		pcFieldFlags = ((new byte[] { 26, 26, 26, 26, 26, 26, 26, 26, 26, 26, 26 }));
		PCRegistry.register(pcClass, pcFieldNames, pcFieldTypes, pcFieldFlags,
				pcPCSuperclass, "ClientConfigProfileEntity",
				new ClientConfigProfileEntity());
	}

	/**
	 * Turns ClassNotFoundException into NoClassDefFoundError, an Error, so a missing class fails
	 * class initialization instead of being caught as an ordinary exception.
	 */
	static Class classForName(String name) {
		try {
			return Class.forName(name);
		}

		catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}

	}

	/**
	 * Reads the numeric id from a LongId and hands it to the consumer as field 6, the id position.
	 */
	public void pcCopyKeyFieldsFromObjectId(FieldConsumer pcConsumer,
			Object pcId) {
		LongId id = (LongId) pcId;
		pcConsumer.storeObjectField(6 + pcFieldBaseCount, new Long(id.getId()));
	}

	public void pcCopyKeyFieldsToObjectId(FieldSupplier pcSupplier, Object pcId) {
		// Always throws; this class does not write its key into an existing object id.
		throw new InternalException();
	}

	/**
	 * Puts every managed field back to its Java default; pcNewInstance calls it when
	 * forInheritance is true.
	 */
	protected void pcClearFields() {
		this.application = null;
		this.config = null;
		this.deviceEnvironment = null;
		this.deviceId = null;
		this.deviceModel = null;
		this.deviceOs = null;
		this.id = null;
		this.invalidappname = null;
		this.priority = 0;
		this.project = null;
		this.version = null;
	}

	/**
	 * Builds a new instance attached to csm and fills the id from oId, which must be a LongId or
	 * the cast fails.
	 */
	public PersistenceCapable pcNewInstance(StateManager csm, Object oId,
			boolean forInheritance) {
		ClientConfigProfileEntity ccpe = new ClientConfigProfileEntity();
		if (forInheritance) {
			ccpe.pcClearFields();
		}

		ccpe.pcStateManager = csm;
		ccpe.pcCopyKeyFieldsFromObjectId(oId);
		return ccpe;
	}

	/**
	 * Same as the other pcNewInstance but leaves the id unset.
	 */
	public PersistenceCapable pcNewInstance(StateManager csm,
			boolean forInheritance) {
		ClientConfigProfileEntity ccpe = new ClientConfigProfileEntity();
		if (forInheritance) {
			ccpe.pcClearFields();
		}

		ccpe.pcStateManager = csm;
		return ccpe;
	}

	protected static int pcGetManagedFieldCount() {
		// Must equal the number of names in pcFieldNames and the number of cases in the switch
		// statements.
		return 11;
	}

	/**
	 * Pulls a value for one field from the state manager and assigns it straight to the field
	 * without any notification. An index below 0 or above 10 throws IllegalArgumentException.
	 */
	public void pcReplaceField(int field) {
		int id = field - pcFieldBaseCount;
		if (id < 0) {
			throw new IllegalArgumentException();
		}

		switch (id) {
		case 0:
			this.application = ((ApplicationEntity) this.pcStateManager
					.replaceObjectField(this, field));
			return;
		case 1:
			this.config = this.pcStateManager.replaceStringField(this,
					field);
			return;
		case 2:
			this.deviceEnvironment = this.pcStateManager
					.replaceStringField(this, field);
			return;
		case 3:
			this.deviceId = this.pcStateManager.replaceStringField(
					this, field);
			return;
		case 4:
			this.deviceModel = this.pcStateManager.replaceStringField(
					this, field);
			return;
		case 5:
			this.deviceOs = this.pcStateManager
					.replaceStringField(this, field);
			return;
		case 6:
			this.id = ((Long) this.pcStateManager.replaceObjectField(this, field));
			return;
		case 7:
			this.invalidappname = this.pcStateManager
					.replaceStringField(this, field);
			return;
		case 8:
			this.priority = this.pcStateManager.replaceIntField(this, field);
			return;
		case 9:
			this.project = ((ProjectEntity) this.pcStateManager.replaceObjectField(
					this, field));
			return;
		case 10:
			this.version = this.pcStateManager.replaceStringField(this,
					field);
			return;
		}
		throw new IllegalArgumentException();
	}

	/**
	 * Applies pcReplaceField in array order; an invalid index stops the loop after the earlier
	 * fields were already replaced.
	 */
	public void pcReplaceFields(int[] fieldIds) {
		for (int i = 0; i < fieldIds.length; ++i)
			pcReplaceField(fieldIds[i]);
	}

	/**
	 * The reverse of pcReplaceField: pushes the current raw value of one field to the state
	 * manager.
	 */
	public void pcProvideField(int field) {
		int id = field - pcFieldBaseCount;
		if (id < 0) {
			throw new IllegalArgumentException();
		}

		switch (id) {
		case 0:
			this.pcStateManager.providedObjectField(this, field, this.application);
			return;
		case 1:
			this.pcStateManager.providedStringField(this, field, this.config);
			return;
		case 2:
			this.pcStateManager.providedStringField(this, field,
					this.deviceEnvironment);
			return;
		case 3:
			this.pcStateManager.providedStringField(this, field, this.deviceId);
			return;
		case 4:
			this.pcStateManager.providedStringField(this, field, this.deviceModel);
			return;
		case 5:
			this.pcStateManager.providedStringField(this, field, this.deviceOs);
			return;
		case 6:
			this.pcStateManager.providedObjectField(this, field, this.id);
			return;
		case 7:
			this.pcStateManager.providedStringField(this, field,
					this.invalidappname);
			return;
		case 8:
			this.pcStateManager.providedIntField(this, field, this.priority);
			return;
		case 9:
			this.pcStateManager.providedObjectField(this, field, this.project);
			return;
		case 10:
			this.pcStateManager.providedStringField(this, field, this.version);
			return;
		}
		throw new IllegalArgumentException();
	}

	public void pcProvideFields(int[] fieldIds) {
		for (int i = 0; i < fieldIds.length; ++i)
			pcProvideField(fieldIds[i]);
	}

	/**
	 * Copies a raw field from another instance with no state manager calls; pcCopyFields does the
	 * checks first.
	 */
	protected void pcCopyField(ClientConfigProfileEntity ccpe, int field) {
		int id = field - pcFieldBaseCount;
		if (id < 0) {
			throw new IllegalArgumentException();
		}

		switch (id) {
		case 0:
			this.application = ccpe.application;
			return;
		case 1:
			this.config = ccpe.config;
			return;
		case 2:
			this.deviceEnvironment = ccpe.deviceEnvironment;
			return;
		case 3:
			this.deviceId = ccpe.deviceId;
			return;
		case 4:
			this.deviceModel = ccpe.deviceModel;
			return;
		case 5:
			this.deviceOs = ccpe.deviceOs;
			return;
		case 6:
			this.id = ccpe.id;
			return;
		case 7:
			this.invalidappname = ccpe.invalidappname;
			return;
		case 8:
			this.priority = ccpe.priority;
			return;
		case 9:
			this.project = ccpe.project;
			return;
		case 10:
			this.version = ccpe.version;
			return;
		}
		throw new IllegalArgumentException();
	}

	public void pcCopyFields(Object fromObject, int[] fieldIds) {
		ClientConfigProfileEntity ccpe = ((ClientConfigProfileEntity) fromObject);

		// Both instances must share the same state manager, and it must be non-null, before any
		// field is copied.
		if (ccpe.pcStateManager != this.pcStateManager) {
			throw new IllegalArgumentException();
		}

		if (this.pcStateManager == null) {
			throw new IllegalStateException();
		}

		for (int i = 0; i < fieldIds.length; ++i)
			pcCopyField(ccpe, fieldIds[i]);
	}

	/**
	 * This and the status methods below answer null or false when no state manager is attached.
	 */
	public Object pcGetGenericContext() {
		return ((this.pcStateManager == null) ? null : this.pcStateManager
				.getGenericContext());
	}

	public Object pcFetchObjectId() {
		return ((this.pcStateManager == null) ? null : this.pcStateManager
				.fetchObjectId());
	}

	public boolean pcIsDeleted() {
		return ((this.pcStateManager == null) ? false : this.pcStateManager
				.isDeleted());
	}

	public boolean pcIsDirty() {
		if (this.pcStateManager == null) {
			return false;
		}

		// dirtyCheck runs first so the state manager can detect changes before isDirty answers.
		RedefinitionHelper.dirtyCheck(this.pcStateManager);
		return this.pcStateManager.isDirty();
	}

	public boolean pcIsNew() {
		return ((this.pcStateManager == null) ? false : this.pcStateManager
				.isNew());
	}

	public boolean pcIsPersistent() {
		return ((this.pcStateManager == null) ? false : this.pcStateManager
				.isPersistent());
	}

	public boolean pcIsTransactional() {
		return ((this.pcStateManager == null) ? false : this.pcStateManager
				.isTransactional());
	}

	public boolean pcSerializing() {
		return ((this.pcStateManager == null) ? false : this.pcStateManager
				.serializing());
	}

	public void pcDirty(String fieldname) {
		// Without a state manager there is nothing to mark, so the call is ignored.
		if (this.pcStateManager == null) {
			return;
		}
		this.pcStateManager.dirty(fieldname);
	}

	public StateManager pcGetStateManager() {
		return this.pcStateManager;
	}

	public Object pcGetVersion() {
		return ((this.pcStateManager == null) ? null : this.pcStateManager
				.getVersion());
	}

	/**
	 * Synchronized so two threads cannot install managers at once; once a manager is present, it
	 * decides what replaces it.
	 */
	public synchronized void pcReplaceStateManager(StateManager sm)
			throws SecurityException {
		if (this.pcStateManager == null) {
			this.pcStateManager = sm;
			return;
		}

		this.pcStateManager = this.pcStateManager.replaceStateManager(sm);
	}

	public void pcCopyKeyFieldsToObjectId(Object pcId) {
		throw new InternalException();
	}

	public void pcCopyKeyFieldsFromObjectId(Object pcId) {
		LongId id = (LongId) pcId;
		// Sets the field directly, bypassing the state manager.
		this.id = new Long(id.getId());
	}

	public Object pcNewObjectIdInstance(Object pcId) {
		// Builds the id from its string form, so pcId must be a String.
		return new LongId(pcClass, (String) pcId);
	}

	/**
	 * Uses the current raw id field, which may still be null.
	 */
	public Object pcNewObjectIdInstance() {
		return new LongId(classForName(
				"com.ibm.ralsalor.admin.entity.ClientConfigProfileEntity"),
				this.id);
	}

	/**
	 * Each static accessor like this one stands in for a direct field read. With a manager
	 * attached, accessingField is called first with the field's index (here 0), so the manager can
	 * load or track it; without one the field is returned as is.
	 */
	private static final ApplicationEntity pcGetapplication(
			ClientConfigProfileEntity ccpe) {
		if (ccpe.pcStateManager == null) {
			return ccpe.application;
		}
		ccpe.pcStateManager.accessingField(ccpe.pcFieldBaseCount + 0);
		return ccpe.application;
	}

	/**
	 * With a manager attached, the field is not assigned here: the old and new values go to
	 * settingObjectField, and the new value reaches the field only through the manager.
	 */
	private static final void pcSetapplication(ClientConfigProfileEntity ccpe,
			ApplicationEntity value) {
		if (ccpe.pcStateManager == null) {
			ccpe.application = value;
			return;
		}
		ccpe.pcStateManager.settingObjectField(ccpe, ccpe.pcFieldBaseCount + 0,
				ccpe.application, value, 0);
	}

	private static final String pcGetconfig(ClientConfigProfileEntity ccpe) {
		if (ccpe.pcStateManager == null) {
			return ccpe.config;
		}
		ccpe.pcStateManager.accessingField(ccpe.pcFieldBaseCount + 1);
		return ccpe.config;
	}

	private static final void pcSetconfig(ClientConfigProfileEntity ccpe,
			String value) {
		if (ccpe.pcStateManager == null) {
			ccpe.config = value;
			return;
		}
		ccpe.pcStateManager.settingStringField(ccpe, ccpe.pcFieldBaseCount + 1,
				ccpe.config, value, 0);
	}

	private static final String pcGetdeviceEnvironment(ClientConfigProfileEntity ccpe) {
		if (ccpe.pcStateManager == null) {
			return ccpe.deviceEnvironment;
		}
		ccpe.pcStateManager.accessingField(ccpe.pcFieldBaseCount + 2);
		return ccpe.deviceEnvironment;
	}

	private static final void pcSetdeviceEnvironment(ClientConfigProfileEntity ccpe,
			String value) {
		if (ccpe.pcStateManager == null) {
			ccpe.deviceEnvironment = value;
			return;
		}
		ccpe.pcStateManager.settingStringField(ccpe, ccpe.pcFieldBaseCount + 2,
				ccpe.deviceEnvironment, value, 0);
	}

	private static final String pcGetdeviceId(ClientConfigProfileEntity ccpe) {
		if (ccpe.pcStateManager == null) {
			return ccpe.deviceId;
		}
		ccpe.pcStateManager.accessingField(ccpe.pcFieldBaseCount + 3);
		return ccpe.deviceId;
	}

	private static final void pcSetdeviceId(ClientConfigProfileEntity ccpe,
			String value) {
		if (ccpe.pcStateManager == null) {
			ccpe.deviceId = value;
			return;
		}
		ccpe.pcStateManager.settingStringField(ccpe, ccpe.pcFieldBaseCount + 3,
				ccpe.deviceId, value, 0);
	}

	private static final String pcGetdeviceModel(ClientConfigProfileEntity ccpe) {
		if (ccpe.pcStateManager == null) {
			return ccpe.deviceModel;
		}
		ccpe.pcStateManager.accessingField(ccpe.pcFieldBaseCount + 4);
		return ccpe.deviceModel;
	}

	private static final void pcSetdeviceModel(ClientConfigProfileEntity ccpe,
			String value) {
		if (ccpe.pcStateManager == null) {
			ccpe.deviceModel = value;
			return;
		}
		ccpe.pcStateManager.settingStringField(ccpe, ccpe.pcFieldBaseCount + 4,
				ccpe.deviceModel, value, 0);
	}

	private static final String pcGetdeviceOs(ClientConfigProfileEntity ccpe) {
		if (ccpe.pcStateManager == null) {
			return ccpe.deviceOs;
		}
		ccpe.pcStateManager.accessingField(ccpe.pcFieldBaseCount + 5);
		return ccpe.deviceOs;
	}

	private static final void pcSetdeviceOs(ClientConfigProfileEntity ccpe,
			String value) {
		if (ccpe.pcStateManager == null) {
			ccpe.deviceOs = value;
			return;
		}
		ccpe.pcStateManager.settingStringField(ccpe, ccpe.pcFieldBaseCount + 5,
				ccpe.deviceOs, value, 0);
	}

	private static final Long pcGetid(ClientConfigProfileEntity ccpe) {
		if (ccpe.pcStateManager == null) {
			return ccpe.id;
		}
		ccpe.pcStateManager.accessingField(ccpe.pcFieldBaseCount + 6);
		return ccpe.id;
	}

	/**
	 * Used by copyFrom; unlike setId it skips the document-id lock.
	 */
	private static final void pcSetid(ClientConfigProfileEntity ccpe, Long value) {
		if (ccpe.pcStateManager == null) {
			ccpe.id = value;
			return;
		}
		ccpe.pcStateManager.settingObjectField(ccpe, ccpe.pcFieldBaseCount + 6,
				ccpe.id, value, 0);
	}

	private static final String pcGetinvalidappname(ClientConfigProfileEntity ccpe) {
		if (ccpe.pcStateManager == null) {
			return ccpe.invalidappname;
		}
		ccpe.pcStateManager.accessingField(ccpe.pcFieldBaseCount + 7);
		return ccpe.invalidappname;
	}

	/**
	 * preUpdate calls this directly to store null.
	 */
	private static final void pcSetinvalidappname(ClientConfigProfileEntity ccpe,
			String value) {
		if (ccpe.pcStateManager == null) {
			ccpe.invalidappname = value;
			return;
		}
		ccpe.pcStateManager.settingStringField(ccpe, ccpe.pcFieldBaseCount + 7,
				ccpe.invalidappname, value, 0);
	}

	private static final int pcGetpriority(ClientConfigProfileEntity ccpe) {
		if (ccpe.pcStateManager == null) {
			return ccpe.priority;
		}
		ccpe.pcStateManager.accessingField(ccpe.pcFieldBaseCount + 8);
		return ccpe.priority;
	}

	private static final void pcSetpriority(ClientConfigProfileEntity ccpe,
			int value) {
		if (ccpe.pcStateManager == null) {
			ccpe.priority = value;
			return;
		}
		ccpe.pcStateManager.settingIntField(ccpe, ccpe.pcFieldBaseCount + 8,
				ccpe.priority, value, 0);
	}

	private static final ProjectEntity pcGetproject(ClientConfigProfileEntity ccpe) {
		if (ccpe.pcStateManager == null) {
			return ccpe.project;
		}
		ccpe.pcStateManager.accessingField(ccpe.pcFieldBaseCount + 9);
		return ccpe.project;
	}

	private static final void pcSetproject(ClientConfigProfileEntity ccpe,
			ProjectEntity value) {
		if (ccpe.pcStateManager == null) {
			ccpe.project = value;
			return;
		}
		ccpe.pcStateManager.settingObjectField(ccpe, ccpe.pcFieldBaseCount + 9,
				ccpe.project, value, 0);
	}

	private static final String pcGetversion(ClientConfigProfileEntity ccpe) {
		if (ccpe.pcStateManager == null) {
			return ccpe.version;
		}
		ccpe.pcStateManager.accessingField(ccpe.pcFieldBaseCount + 10);
		return ccpe.version;
	}

	private static final void pcSetversion(ClientConfigProfileEntity ccpe,
			String value) {
		if (ccpe.pcStateManager == null) {
			ccpe.version = value;
			return;
		}
		ccpe.pcStateManager.settingStringField(ccpe, ccpe.pcFieldBaseCount + 10,
				ccpe.version, value, 0);
	}

	/**
	 * With a manager attached, returns the manager's answer. Without one, a detached state other
	 * than DESERIALIZED, or a non-null id, counts as detached; otherwise the result is null
	 * because pcisDetachedStateDefinitive returns false.
	 */
	public Boolean pcIsDetached() {
		if (this.pcStateManager != null)
			if (this.pcStateManager.isDetached()) {
				return Boolean.TRUE;
			}

			else {
				return Boolean.FALSE;
			}

		if ((pcGetDetachedState() != null)
				&& (pcGetDetachedState() != PersistenceCapable.DESERIALIZED)) {
			return Boolean.TRUE;
		}

		// A non-null id is taken to mean the instance was already persisted.
		if (this.id != null) {
			return Boolean.TRUE;
		}

		if (!(pcisDetachedStateDefinitive())) {
			return null;
		}

		return Boolean.FALSE;
	}

	/**
	 * Returns false, so pcIsDetached answers null instead of false when nothing else decides.
	 */
	private boolean pcisDetachedStateDefinitive() {
		return false;
	}

	public Object pcGetDetachedState() {
		return this.pcDetachedState;
	}

	public void pcSetDetachedState(Object state) {
		this.pcDetachedState = state;
	}

	static {
		// Runs __pcStaticInit once when the class is loaded, after the static fields have their
		// defaults.
		__pcStaticInit();
	}
}
