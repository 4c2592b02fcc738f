package com.ibm.ralsalor.dataaccess.jpa.entity;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Iterator;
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

/**
 * Represents one Client Configuration profile within a specific
 * {@link ApplicationEntity}.
 *
 */
@Entity
@Table(name = "CONFIG_PROFILES")
public class ClientConfigProfileEntity {

	@Id
    @GeneratedValue(strategy=GenerationType.IDENTITY)
    @Column(name = "ID", nullable=false)
	private Long id;

    /**
     * Both application and project may be null; nothing here requires either one to be set.
     */
    @JoinColumn(name = "APPLICATION_ID", referencedColumnName = "ID", nullable = true)
    @ManyToOne(optional = true)
	private ApplicationEntity application;

    @JoinColumn(name = "PROJECT_ID", referencedColumnName = "ID", nullable = true)
    @ManyToOne(optional = true)
    private ProjectEntity project;
    
	@Column(name = "VERSION", nullable = true, length = 254)
	private String version;

	@Column(name = "DEVICE_ID", nullable = true, length = 254)
	private String deviceId;

	@Column(name = "DEVICE_OS", nullable = true, length = 254)
	private String deviceOs;

	@Column(name = "DEVICE_MODEL", nullable = true, length = 254)
	private String deviceModel;

	@Column(name = "DEVICE_ENV", nullable = true, length = 254)
	private String deviceEnvironment;

	/**
	 * A new instance holds 0 until setPriority is called, so this column is never written as null.
	 */
	@Column(name = "PRIORITY", nullable = false)
    private int priority;

    @Column(name = "INVALIDAPPNAME", nullable = true, length = 254)
    private String invalidAppname;

    @Lob
    @Column(name = "CONFIG", length = 16777214)
    private String config;

	/**
	 * Returns the Id of this client configuration profile
	 * @return Id (primary key) for this client Config profile (maps to
	 * CONFIG_PROFILES.ID)
	 */
	public long getDbId() {
		// The database assigns the id on insert; before that it is null, and unboxing it to long
		// throws NullPointerException.
		return id;
	}

	/**
	 * Returns the {@link ApplicationEntity} this client configuartion profile
	 * belongs to.
	 * @return {@link ApplicationEntity} representing the application this config
	 * profile belongs to.
	 */
	public ApplicationEntity getApplication() {
		return application;
	}

    /**
     * Returns the version this client configuartion profile
     * belongs to.
     *
     * @return String representing the application version this config
     * profile belongs to.
     */
    public String getVersion() {
        return version;
    }

	/**
	 * Returns the device id this client configuration profile was associated
	 * with
	 * @return String representing the device id.
	 */
	public String getDeviceId() {
		return deviceId;
	}

	/**
	 * Returns the device operating system this client configuration profile was
	 * associated with
	 * @return String representing the device operation system.
	 */
	public String getDeviceOs() {
		return deviceOs;
	}

	/**
	 * Returns the mobile device model this client configuration profile was
	 * associated with
	 * @return String representing the mobile device model.
	 */
	public String getDeviceModel() {
		return deviceModel;
	}

	/**
	 * Returns the device's environment this client configuration profile was
	 * associated with
	 * @return String representing the device's environment.
	 */
	public String getDeviceEnvironment() {
		return deviceEnvironment;
	}

	/**
	 * Returns the priority of this configuration.
	 * @return Relative priority of this client config profile
	 */
	public int getPriority() {
		return priority;
	}

	/**
	 * Returns the Project this Client Config belongs to
	 */
	public ProjectEntity getProject() {
	    return project;
	}

	/**
	 * Returns the configuration object (stored as a JSON String in the DB).
	 * @return JsonObject containing configuration object. <code>configuration
	 * JSON</code>.
	 */
	public JsonObject getConfig() {
		// Each call parses the stored text anew, so changes to the returned object are not saved
		// unless they are passed back through setConfig.
		JsonParser parser = new JsonParser();
		JsonObject obj = (JsonObject) parser.parse(config);
		return obj;
	}

    // Getter for the invalid application name; it is cleared on every update (see preUpdate)
    public String getInvalidappname() {
        return this.invalidAppname;
    }

	/**
	 * Sets the id of this client configuration profile
	 * @param id The id of this client config profile (primary key).
	 */
    public void setDbId(long id) {
		this.id = id;
	}

	/**
	 * Sets the {@link ApplicationEntity} this client configuartion profile
	 * belongs to.
	 * @param app {@link ApplicationEntity} representing the application this
	 * config profile belongs to.
	 */
	public void setApplication(ApplicationEntity app) {
		application = app;
	}

    /**
     * Sets the version this client configuartion profile
     * belongs to.
     *
     * @param version String representing the application version this config
     * profile belongs to.
     */
    public void setVersion(String version) {
        this.version = version;
    }

	/**
	 * Sets the device id this client configuration profile was associated with.
	 * @param deviceId String representing the device id.
	 */
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	/**
	 * Sets the device operating system this client configuration profile was
	 * associated with.
	 * @param deviceOs String representing the device operation system.
	 */
	public void setDeviceOs(String deviceOs) {
		this.deviceOs = deviceOs;
	}

	/**
	 * Sets the mobile device model this client configuration profile was
	 * associated with
	 * @param deviceModel String representing the mobile device model.
	 */
	public void setDeviceModel(String deviceModel) {
		this.deviceModel = deviceModel;
	}

	/**
	 * Sets the device's environment this client configuration profile was
	 * associated with
	 * @param deviceEnvironment String representing the device's environment.
	 */
	public void setDeviceEnvironment(String deviceEnvironment) {
		this.deviceEnvironment = deviceEnvironment;
	}

	/**
	 * Sets the priority of this configuration.
	 * @param priority Relative priority of this client config profile
	 */
	public void setPriority(int priority) {
		this.priority = priority;
	}

	/**
	 * Sets the Project this Client Config belongs to
	 */
	public void setProject(ProjectEntity project) {
	    this.project = project;
	}

	/**
	 * Sets the configuration Object (stored as a JSON String in the DB).
	 * @param configObj JsonObject containing configuration object. <code>configuration
	 * JSON</code>.
	 */
	public void setConfig(JsonObject configObj) throws RuntimeException {
		// Validation runs before serializing because it may add defaults, and only then do those
		// defaults end up in the stored text.
		if(validateConfig(configObj)){
			config = configObj.toString();
		} else {
			throw new IllegalArgumentException("JSON Object received for ConfigProfile.config was invalid");
		}

	}

	 // verify that the config has the necessary elements, set defaults where needed
    public static boolean validateConfig(JsonObject config) {
        if (config == null) return false;
        if (!config.has("wllogger")) return false;
        if (!config.get("wllogger").isJsonObject()) return false;
        // must contain a capture key that is boolean
        if (!config.getAsJsonObject("wllogger").has("capture")) return false;
        if (!config.getAsJsonObject("wllogger").get("capture").isJsonPrimitive()
        	|| !config.getAsJsonObject("wllogger").getAsJsonPrimitive("capture").isBoolean()) return false;
        // a missing or non-string level is replaced with FATAL
        if (config.getAsJsonObject("wllogger").has("level") && 
        	config.getAsJsonObject("wllogger").get("level").isJsonPrimitive() &&
        	config.getAsJsonObject("wllogger").getAsJsonPrimitive("level").isString()) {
        	// if capture contains a filters object, it must contain only (String, String) pairs
        	if (config.getAsJsonObject("wllogger").has("filters") && 
        		config.getAsJsonObject("wllogger").get("filters").isJsonObject()) {
	        	if( config.getAsJsonObject("wllogger").get("filters").isJsonObject()){
	                // Every filter value must be a JSON string; a number, boolean, null, array or
	                // object makes the whole config invalid.
	                Iterator<Map.Entry<String,JsonElement>> iterator = config.getAsJsonObject("wllogger").getAsJsonObject("filters").entrySet().iterator();
	                while (iterator.hasNext()) {
	                    Map.Entry<String,JsonElement> entry = iterator.next();
	                    JsonElement filterValue = entry.getValue();
	                    if(filterValue.isJsonPrimitive()) 
	                       {
	                    	   if ( !filterValue.getAsJsonPrimitive().isString()) {
	                    		   return false;
	                    	   }
	                       }
	                    else return false;
	            	}
	        	}
        	}
        	else { config.getAsJsonObject("wllogger").add("filters", new JsonObject()); } 
        }
        else {
        	// With the level defaulted, the filters are checked or defaulted as above.
        	config.getAsJsonObject("wllogger").addProperty("level", "FATAL"); 
        	return validateConfig(config);
        }
        
        return true;
    }
	
	// Setter for the invalid application name; it is cleared on every update (see preUpdate)
    public void setInvalidappname(String appname) {
		this.invalidAppname = appname;
	}
	@PreUpdate
	public void preUpdate(){
		// This runs only when JPA flushes an update, not on the first insert. A name set before
		// persist is stored, while one set on an entity being updated is written as null.
		this.invalidAppname = null;
	}
	@Override
	public String toString() {
		return "ClientConfigProfileEntity [ Version= " + this.version + ", DeviceOS=" + this.deviceOs + ", DeviceModel= " +
			   this.deviceModel + ", " + "DeviceEnvironment= " + this.deviceEnvironment + ", " + 
			   "Priority= " + this.priority + ", Config Length = " + (this.config == null ? 0 : this.config.length());
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null)
			return false;
		if (this == obj)
			return true;
		if (!(obj instanceof ClientConfigProfileEntity))
			return false;
		// Equality rests on the id alone; an instance without an id equals only itself.
		Long otherId = ((ClientConfigProfileEntity)obj).id;
		if (id != null && id.equals(otherId))
			return true;
		
		return false;
	}
}
