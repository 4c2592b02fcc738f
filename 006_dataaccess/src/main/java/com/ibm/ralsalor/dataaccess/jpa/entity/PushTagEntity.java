/*
 * JPA entity that stores a named, described tag belonging to exactly one application in PUSH_TAGS,
 * plus two named queries that find tags by application name and project name. It also implements
 * OpenJPA's PersistenceCapable contract itself. The public getters and setters go through static
 * pc accessors: when pcStateManager is null they touch the fields directly, otherwise they report
 * reads to the state manager and hand writes to it. Each field has an absolute index: its position
 * in pcFieldNames (application 0, description 1, id 2, name 3) plus pcInheritedFieldCount, which
 * the static initializer takes from PushEntity before registering the class with PCRegistry.
 */
package com.ibm.ralsalor.dataaccess.jpa.entity;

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
import javax.persistence.UniqueConstraint;

import org.apache.openjpa.enhance.FieldConsumer;
import org.apache.openjpa.enhance.FieldSupplier;
import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.StateManager;
import org.apache.openjpa.util.InternalException;
import org.apache.openjpa.util.LongId;

/**
 * Push Tag Entity
 * 
 * Represents a tag entity.
 * The table will create a unique constraint on the name & application ID.
 */
@Entity
@Table( name="PUSH_TAGS", uniqueConstraints = @UniqueConstraint( columnNames={"NAME", "APPLICATION_ID"}))
@NamedQueries({
	// Both queries take positional parameters. QUERY_GET_TAG binds tag name, application name and
	// project name as ?1 to ?3, and QUERY_GET_TAGS binds application name then project name.
	@NamedQuery(name=PushTagEntity.QUERY_GET_TAG, query="SELECT t FROM PushTagEntity t WHERE t.name = ?1 AND t.application.name = ?2 AND t.application.projects.name = ?3"),
	@NamedQuery(name=PushTagEntity.QUERY_GET_TAGS, query="SELECT t FROM PushTagEntity t WHERE t.application.name = ?1 AND t.application.projects.name = ?2")
})
public class PushTagEntity extends PushEntity implements PersistenceCapable {
	private static final long serialVersionUID = -8175859069828629892L;

	// Constants
	public static final String QUERY_GET_TAG = "PushTagEntity.getTag";
	// These strings are also the names in the annotations above, so renaming a constant renames
	// the query for every caller.
	public static final String QUERY_GET_TAGS = "PushTagEntity.getTags";
	
	// Fields
	
	/** ID field for PK*/
	@Id
	@GeneratedValue( strategy= GenerationType.IDENTITY)
	@Column( name="ID")
	private Long id;
	
	/** The app this tag is assigned to */
	@JoinColumn(name="APPLICATION_ID", referencedColumnName = "ID", nullable=false)
	@ManyToOne(optional=false)
	private ApplicationEntity application;
	
	/** The name of the tag. */
	@Column (name = "NAME", length = 254 )
	private String name;
	
	/** The description associated with the tag. */
	@Column (name = "DESCRIPTION" , length = 254 )
	private String description;

	// Getters & Setters
	
	public Long getId() {
		// Reading through pcGetid lets an attached state manager see the access before the value
		// is returned.
		return pcGetid(this);
	}

	/**
	 * @param id the id to set
	 */
	public void setId(Long id) {
		// While the entity is managed, the state manager performs the write, so the new id is
		// never assigned here directly.
		pcSetid(this, id);
	}

	public String getDescription() {
		return pcGetdescription(this);
	}
	
	public void setDescription(String description) {
		pcSetdescription(this, description);
	}

	public String getName() {
		return pcGetname(this);
	}
	
	public void setName(String name) {
		pcSetname(this, name);
	}

	public ApplicationEntity getApplication() {
		return pcGetapplication(this);
	}

	public void setApplication(ApplicationEntity application) {
		pcSetapplication(this, application);
	}
	
	@Override
	public String toString() {
		// The id and application are left out, so two tags from different applications can print
		// alike.
		return String.format("Tag [description=%s, name=%s, createdTimestamp=%s, lastUpdatedTimestamp=%s, createdMode=%s]",
				getDescription(), getName(), getCreatedTime(), getLastUpdatedTime(), getCreatedMode());
	}
	
	@Override
    public boolean equals(Object obj) {
    	// Two distinct objects compare equal only by id. A tag with id 7 equals another tag with
    	// id 7 even if their names differ.
    	if (this == obj){
    		return true;
    	}
    	
    	if (obj == null || !(obj instanceof PushTagEntity)){
    		return false;
    	}
    	
    	Long tagId = this.getId();
    	// A tag whose id is still null equals only itself, because this requires a non-null id.
    	return tagId != null && tagId.equals(((PushTagEntity) obj).getId());
    }

    @Override
    public int hashCode() {
    	Long tagId = getId();
    	// Matches equals: a null id hashes to 0, and tags with equal ids share a hash.
    	return tagId == null ? 0 : tagId.hashCode();
    }	
    
	// Produces a string that starts with ", ". For example, application "app1", name "t" and a
	// null description give ", application=app1, name=t, description=null". A null entity gives
	// "null".
	static String toPrimitiveString(PushTagEntity aPushTagEntity) {
        if (aPushTagEntity == null) {
            return "null";
        }
        StringBuilder result = new StringBuilder();
        result.append(", ");
        result.append("application").append("=");
        // Only the application's name is shown. A missing application appends "null".
        result.append(aPushTagEntity.getApplication() == null ? null : aPushTagEntity.getApplication().getName()).append(", ");
        result.append("name").append("=");
        result.append(aPushTagEntity.getName()).append(", ");
        result.append("description").append("=");
        result.append(aPushTagEntity.getDescription());
        return result.toString();
    }	
	
	public String toStringDebug() {
        return toPrimitiveString(this);
    }
	    
    public String getEntitySimpleName() {
        // getClass is resolved at runtime, so a subclass instance reports its own simple name.
        return getClass().getSimpleName();
    }
    
    // OpenJPA Enhanced Methods added to class
    
    /* (non-Javadoc)
	 * @see org.apache.openjpa.enhance.PersistenceCapable#pcGetEnhancementContractVersion()
	 */
	public int pcGetEnhancementContractVersion() {
		 // Reports which revision of the PersistenceCapable contract these methods follow.
		 return 2;
	}
	
	// Count of fields numbered by PushEntity, and the offset added to every local field index
	// below.
	private static int pcInheritedFieldCount = 0; 
	/**
	 * Loads class name
	 * @param className Name of class to load
	 * @return Class object for given className
	 */
	static Class loadClass(String className) {
		try {
			// A missing class becomes NoClassDefFoundError, which is unchecked, so the static
			// field initializers below can call this without a try block.
			return Class.forName(className);
		} catch (ClassNotFoundException ce) {
			throw new NoClassDefFoundError (ce.getMessage());
		}
	}

	/** Field names */
	private static String[] pcFieldNames = new String[] { "application",
			"description", "id", "name" };


	/** Field types */
	private static Class[] pcFieldTypes = new Class[] {
			ApplicationEntity.class, String.class, Long.class, String.class };

	/** Field flags */
	private static byte[] pcFieldFlags = new byte[] { 26, 26, 26, 26 };

	/** PC subclass of */
	private static Class pcPCSuperclass = null;

	// Static initializers run in source order, so both Class fields are set before the static
	// block below reads them.
	static Class pushEntityClass = loadClass("com.ibm.ralsalor.dataaccess.jpa.entity.PushEntity");

	static Class pushTagEntityClass = loadClass("com.ibm.ralsalor.dataaccess.jpa.entity.PushTagEntity");


	static {
		// The offset must be known before registration, because every absolute index used later
		// depends on it.
		pcInheritedFieldCount = PushEntity.pcGetManagedFieldCount();
		pcPCSuperclass = pushEntityClass;
		// Registers names, types, flags, superclass and an alias with OpenJPA, together with a
		// blank instance built by the no-argument constructor.
		PCRegistry.register(pushTagEntityClass, pcFieldNames,
				pcFieldTypes, pcFieldFlags, pcPCSuperclass, "PushTagEntity",
				new PushTagEntity());
	}
	
	/**
	 * Clears the managed fields of this class and its superclass.
	 */
	 protected void pcClearFields(){
		// Clears the superclass fields first, so an instance made with clear=true starts with
		// every managed field empty.
		super.pcClearFields();

		application = null;
		description = null;
		id = null;
		name = null;
	}
	
	 /* (non-Javadoc)
	 * @see org.apache.openjpa.enhance.PersistenceCapable#pcNewInstance(org.apache.openjpa.enhance.StateManager, java.lang.Object, boolean)
	 */
	 public PersistenceCapable pcNewInstance(StateManager sm, Object oid,
			boolean clear) {
		 PushTagEntity result = new PushTagEntity();
		if (clear)
			result.pcClearFields();
		// The state manager is attached before the key copy. The id is then taken from oid, which
		// must be a LongId or the cast throws.
		result.pcStateManager = sm;
		result.pcCopyKeyFieldsFromObjectId(oid);
		return result;
	}
	 
	/* (non-Javadoc)
	 * @see org.apache.openjpa.enhance.PersistenceCapable#pcNewInstance(org.apache.openjpa.enhance.StateManager, boolean)
	 */
	public PersistenceCapable pcNewInstance(StateManager sm, boolean clear) {
		PushTagEntity result = new PushTagEntity();
		if (clear)
			result.pcClearFields();
		result.pcStateManager = sm;
		return result;
	}

	 /**
	* Return the number of managed fields in this instance.
	*/
	 protected static int pcGetManagedFieldCount(){
		// 4 is the length of pcFieldNames. Adding the superclass count gives the total across the
		// hierarchy.
		return 4 + PushEntity.pcGetManagedFieldCount();
	}

	
	 /* (non-Javadoc)
	 * @see org.apache.openjpa.enhance.PersistenceCapable#pcReplaceField(int)
	 */
	 public void pcReplaceField(int field){
		// a negative index is a field managed by the superclass
		int idx = field - pcInheritedFieldCount;
		 // If pcInheritedFieldCount were 3, field 5 would give idx 2 (id), and field 1 would go to
		 // PushEntity.
		 if (idx < 0) {
			 super.pcReplaceField(field);
			 return;
		 }
		 switch (idx) {
		 // String fields use replaceStringField and the others use replaceObjectField. Each case
		 // order must match pcFieldNames.
		 case 0 : application = (ApplicationEntity)pcStateManager.replaceObjectField(this, field); return;
		 case 1 : description = (String)pcStateManager.replaceStringField(this, field); return;
		 case 2 : id = (Long)pcStateManager.replaceObjectField(this, field); return;
		 case 3 : name = (String)pcStateManager.replaceStringField(this, field); return;

		 // Rejects any index past this class's four fields.
		 default : throw new IllegalArgumentException ();
		 }
	}

	 /* (non-Javadoc)
	 * @see org.apache.openjpa.enhance.PersistenceCapable#pcReplaceFields(int[])
	 */
	 public void pcReplaceFields(int[] fields){
		 int i = 0;
		 while (i < fields.length){
			//pcInheritedFieldCount check implied
			pcReplaceField(fields[i]);
			 i++;
		 }
	}

	 /* (non-Javadoc)
	 * @see org.apache.openjpa.enhance.PersistenceCapable#pcProvideField(int)
	 */
	 public void pcProvideField(int field){
		// a negative index is a field managed by the superclass
		int idx = field - pcInheritedFieldCount;
		 if (idx < 0) {
			 super.pcProvideField(field);
			 return;
		 }
		 switch (idx) {
		 // Hands the current raw value to the state manager, without the access notification the
		 // getters send.
		 case 0 : pcStateManager.providedObjectField(this, field, application); return;
		 case 1 : pcStateManager.providedStringField(this, field, description); return;
		 case 2 : pcStateManager.providedObjectField(this, field, id); return;
		 case 3 : pcStateManager.providedStringField(this, field, name); return;

		 default : throw new IllegalArgumentException ();
		 }
		
	}

	 /* (non-Javadoc)
	 * @see org.apache.openjpa.enhance.PersistenceCapable#pcProvideFields(int[])
	 */
	 public void pcProvideFields(int[] fields){
		 int i = 0;
		 while (i < fields.length){
			 // Indexes are provided one by one in the order given.
			 pcProvideField(fields[i]);
			 i++;
		 }
	}

	/**
	* Copy the field from an instance of this class.
	*/
	 protected void pcCopyField(PushTagEntity from, int field){
		// a negative index is a field managed by the superclass
		int idx = field - pcInheritedFieldCount;
		if (idx < 0) {
			// Superclass fields are copied by PushEntity's own pcCopyField.
			super.pcCopyField(from, field);
			 return;
		 }
		 switch (idx) {
		 // Plain field assignment that bypasses the state manager, so no change is recorded.
		 case 0 : application = from.application; return;
		 case 1 : description = from.description; return;
		 case 2 : id = from.id; return;
		 case 3 : name = from.name; return;

		 default : throw new IllegalArgumentException ();
		 }

	}

	 /* (non-Javadoc)
	 * @see org.apache.openjpa.enhance.PersistenceCapable#pcCopyFields(java.lang.Object, int[])
	 */
	public void pcCopyFields(Object from, int[] fields){
		PushTagEntity f = (PushTagEntity)from;
		 // Both instances must share one state manager, and it must be non-null. When both are
		 // null the first check passes and the second throws. Either failure happens before any
		 // field is copied.
		 if (f.pcStateManager != pcStateManager) throw new IllegalArgumentException ();
		 if (pcStateManager == null) throw new IllegalStateException ();
		 int i = 0;
		 while (i < fields.length){
			 pcCopyField((PushTagEntity)from,fields[i]);
			 i++;
		 }
	}

	/**
	* Not supported for this identity type; always throws.
	*/
	 public void pcCopyKeyFieldsToObjectId(FieldSupplier fs, Object obj){
		// Throws for any input, so key fields are never written into an object id through this
		// path.
		throw new InternalException ();
	}

	/* (non-Javadoc)
	 * @see org.apache.openjpa.enhance.PersistenceCapable#pcCopyKeyFieldsToObjectId(java.lang.Object)
	 */
	public void pcCopyKeyFieldsToObjectId(Object nullOid) {
		throw new InternalException ();		
	}

	/**
	* Stores the key fields of the given object id into the field consumer.
	*/
	 public void pcCopyKeyFieldsFromObjectId(FieldConsumer fc, Object obj){
		super.pcCopyKeyFieldsFromObjectId(fc,obj);
		LongId o = (LongId)obj;
		 // Stores the id at its absolute index, 2 + pcInheritedFieldCount, boxing the primitive
		 // long from LongId.
		 fc.storeObjectField(2 + pcInheritedFieldCount,new Long(o.getId()));
	}
	
	/* (non-Javadoc)
	 * @see org.apache.openjpa.enhance.PersistenceCapable#pcCopyKeyFieldsFromObjectId(java.lang.Object)
	 */
	public void pcCopyKeyFieldsFromObjectId(Object oid) {
		super.pcCopyKeyFieldsFromObjectId(oid);
		LongId o = (LongId)oid;
		// Assigns the field directly rather than through pcSetid, so no state manager is notified.
		this.id = new Long(o.getId());		
	}
	

	/* (non-Javadoc)
	 * @see org.apache.openjpa.enhance.PersistenceCapable#pcNewObjectIdInstance(java.lang.Object)
	 */
	 public Object pcNewObjectIdInstance(Object o){
		 // Builds the object id by parsing its string form.
		 return new LongId(pushTagEntityClass, (String) o);
	}
	

	/* (non-Javadoc)
	 * @see org.apache.openjpa.enhance.PersistenceCapable#pcNewObjectIdInstance()
	 */
	public Object pcNewObjectIdInstance() {

		// The cast selects LongId's Long constructor. The id reflects the current field value,
		// which may be null before it is generated.
		return new LongId(pushTagEntityClass, (Long) this.id );
	}

	// Accessors
	/** Generated accessor for field application */
	private static final ApplicationEntity pcGetapplication (PushTagEntity fetchedObject){
		// Unmanaged instances return the field at once, with no index lookup.
		if (fetchedObject.pcStateManager == null)
			return fetchedObject.application;
		 int field = pcInheritedFieldCount + 0;
		 fetchedObject.pcStateManager.accessingField(field);
		 return fetchedObject.application;
	}

	private static final void pcSetapplication (PushTagEntity fetchedObject,ApplicationEntity value){
		if (fetchedObject.pcStateManager == null) {
			fetchedObject.application = value;
			return;
		}
		// Passes the old and new values. The state manager makes the assignment, so application is
		// not written here while managed.
		fetchedObject.pcStateManager.settingObjectField(fetchedObject, pcInheritedFieldCount + 0, fetchedObject.application , value, 0);
	}

	/** Generated accessor for field description */
	private static final String pcGetdescription (PushTagEntity fetchedObject){
		if (fetchedObject.pcStateManager == null)
			return fetchedObject.description;
		 // Index 1 (description) shifted by the superclass field count.
		 int field = pcInheritedFieldCount + 1;
		 fetchedObject.pcStateManager.accessingField(field);
		 return fetchedObject.description;
	}

	private static final void pcSetdescription (PushTagEntity fetchedObject,String value){
		if (fetchedObject.pcStateManager == null) {
			fetchedObject.description = value;
			return;
		}
		// Same delegation as the application setter, through the String-specific call.
		fetchedObject.pcStateManager.settingStringField(fetchedObject, pcInheritedFieldCount + 1, fetchedObject.description , value, 0);
	}

	/** Generated accessor for field id */
	private static final Long pcGetid (PushTagEntity fetchedObject){
		if (fetchedObject.pcStateManager == null)
			return fetchedObject.id;
		 // Index 2 (id) shifted by the superclass field count.
		 int field = pcInheritedFieldCount + 2;
		 fetchedObject.pcStateManager.accessingField(field);
		 return fetchedObject.id;
	}

	private static final void pcSetid (PushTagEntity fetchedObject,Long value){
		if (fetchedObject.pcStateManager == null) {
			fetchedObject.id = value;
			return;
		}
		// The id is written by the state manager when one is attached.
		fetchedObject.pcStateManager.settingObjectField(fetchedObject, pcInheritedFieldCount + 2, fetchedObject.id , value, 0);
	}

	/** Generated accessor for field name */
	private static final String pcGetname (PushTagEntity fetchedObject){
		if (fetchedObject.pcStateManager == null)
			return fetchedObject.name;
		 // Index 3 (name) shifted by the superclass field count.
		 int field = pcInheritedFieldCount + 3;
		 fetchedObject.pcStateManager.accessingField(field);
		 return fetchedObject.name;
	}

	private static final void pcSetname (PushTagEntity fetchedObject,String value){
		if (fetchedObject.pcStateManager == null) {
			fetchedObject.name = value;
			return;
		}
		// The name is written by the state manager when one is attached.
		fetchedObject.pcStateManager.settingStringField(fetchedObject, pcInheritedFieldCount + 3, fetchedObject.name , value, 0);
	}

	/**
	 * Serializes this instance, resetting the detached state afterwards when requested.
	 */
	private void writeObject (java.io.ObjectOutputStream s) throws java.io.IOException {
		// pcSerializing runs before any field is written. When it returns true, the detached state
		// is cleared only after defaultWriteObject finishes.
		boolean resetState = pcSerializing ();
		 s.defaultWriteObject();
		 if (resetState) pcSetDetachedState (null);
	}

	/**
	 * Marks this instance as deserialized before reading its fields.
	 */
	private void readObject (java.io.ObjectInputStream s) throws java.io.IOException, java.lang.ClassNotFoundException{
		// The instance is marked DESERIALIZED before defaultReadObject fills its fields.
		pcSetDetachedState(DESERIALIZED);
		s.defaultReadObject ();
	}

}
