/*
 * JPA entity for rows of the ADAPTERS table: an adapter's name, deploy time, platform version and
 * resource hash, two lazily fetched LOB payloads, and the many-to-many link to projects. Public
 * getters and setters go through private static pc accessors, which read or write the field
 * directly when no OpenJPA StateManager is attached, and otherwise report each read
 * (accessingField) and write (setting*Field) to it so it can load lazy fields and track changes.
 * The static initializer registers field names, types and flags with PCRegistry, and each field's
 * position in pcFieldNames is the index used by every switch and accessor. Identity is the ID
 * column only, and custom serialization hooks maintain the detached-state marker.
 */
package com.ibm.ralsalor.dataaccess.jpa.entity;

import com.google.gson.annotations.Expose;
import com.ibm.ralsalor.admin.common.annotations.RDAttr;
import com.ibm.ralsalor.dataaccess.datastore.DataUtil;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Collection;
import java.util.Date;

import javax.persistence.Basic;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.ManyToMany;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.persistence.jdbc.Index;
import org.apache.openjpa.util.InternalException;
import org.apache.openjpa.util.LongId;

/**
 * The persistent class for the ADAPTERS database table.
 * 
 */
@Entity
@Table(name = "ADAPTERS")
@NamedQueries({
    // findAll loads every adapter; deleteById is a bulk JPQL delete bound through the :id
    // parameter, so it does not cascade and does not update instances already loaded in a
    // persistence context.
    @NamedQuery(name = "AdapterEntity.findAll", query = "SELECT a FROM AdapterEntity a"),
    @NamedQuery(name = "AdapterEntity.deleteById", query = "DELETE FROM AdapterEntity a WHERE a.id = :id")
})
public class AdapterEntity implements Serializable, Debuggable, PersistenceCapable {
  
  /** the generated serial version id **/
  private static final long serialVersionUID = 178925673803L;

  // Assigned by a database identity column, so it stays null on a new instance until the insert is
  // flushed; equals and hashCode depend on it.
  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  @Column(name = "ID")
  private Long id;
  
  // Non-optional and indexed; getName never returns null because a stored null is reported as an
  // empty string.
  @Basic(optional = false)
  @Column(name = "NAME", length = 254)
  @Index
  @Expose
  @RDAttr(descr = "The name of the adapter.", sampleval = "myadapter")
  private String name;

  // setDeployTime replaces null with the current time, so setters cannot leave this null, though
  // the full constructor can.
  @Basic(optional = false)
  @Column(name = "DEPLOY_TIME")
  @Expose
  @RDAttr(descr = "The date in ISO 8601 format when the adapter was deployed.", sampleval = "2014-04-13T00:18:36.979Z")
  private Date deployTime;
  
  @Basic(optional = false)
  @Column(name = "PLATFORM_VERSION", length = 254)
  @Expose
  @RDAttr(descr = "The exact version number of the IBM MobileFirst Platform Foundation development tools (Studio) that built the adapter.", sampleval = "6.1.0.00.20131126-0630")
  private String platformVersion;
  
  // Exposed to Gson like the fields above, but has no RDAttr description.
  @Basic(optional = false)
  @Column(name = "RESOURCE_HASH", length = 254)
  @Expose
  private String resourceHash;


  // Lazily fetched LOB; when managed, the accessingField call in pcGetresource lets the state
  // manager load it on first read.
  @Basic(optional = false, fetch = FetchType.LAZY)
  @Lob
  @Column(name = "DEPLOYABLE_RESOURCE")
  private Serializable resource;
  
  // Reset to an empty byte array by setResource, so it must be set again after each new resource
  // is stored.
  @Basic(optional = false, fetch = FetchType.LAZY)
  @Lob
  @Column(name = "CACHED_ADAPTER_XML")
  private Serializable cachedAdapterXML;
  
  // The owning side is the adapters collection in ProjectEntity. Remove is not cascaded, so
  // removing an adapter leaves its projects in place.
  @ManyToMany(mappedBy = "adapters", cascade = {CascadeType.PERSIST, CascadeType.MERGE, CascadeType.REFRESH})
  @RDAttr(descr = "The projects the adapter belong to.", reference = "project")
  private Collection<ProjectEntity> projects;


  /**
   * default constructor
   */
  public AdapterEntity() {
    // Leaves every field null and no state manager attached, so the accessors read and write the
    // fields directly.
    super();
  }

  public AdapterEntity(Long id) {
    super();
    // Only the key is set; getName then returns "" and the other getters return null until set.
    this.id = id;
  }

  public AdapterEntity(Long id, String name, Date deployTime, String platformVersion, String resourceHash, Serializable resource,
      Serializable adapterXML) {
    super();
    // Assigns fields directly instead of through the setters, so a null name or deployTime stays
    // null here rather than becoming "" or the current time.
    this.id = id;
    this.name = name;
    this.deployTime = deployTime;
    this.platformVersion = platformVersion;
    this.resourceHash = resourceHash;
    this.resource = resource;
    this.cachedAdapterXML = adapterXML;
  }


  public Long getId() {
    return this.pcGetid(this);
  }

  public void setId(Long id) {
    this.pcSetid(this, id);
  }

  public String getName() {
    // A stored null name is returned as "". pcGetname is called twice, and on a managed instance
    // each call notifies the state manager.
    return this.pcGetname(this) != null ? this.pcGetname(this) : "";
  }

  public void setName(String name) {
    // Null becomes "", so the non-optional NAME column always receives a value through this
    // setter.
    this.pcSetname(this, name != null ? name : "");
  }

  /**
   * returns the adapter deployment date as stored in the metadata.
   * 
   * @return the adapter deployment date as stored in the metadata
   */
  public Date getDeployTime() {
    return this.pcGetdeployTime(this);
  }

  public void setDeployTime(Date deployTime) {
    // Example: setDeployTime(null) stores a new Date taken at the moment of the call.
    this.pcSetdeployTime(this, deployTime == null ? new Date() : deployTime);
  }

  public String getPlatformVersion() {
    return this.pcGetplatformVersion(this);
  }

  public void setPlatformVersion(String platformVersion) {
    this.pcSetplatformVersion(this, platformVersion);
  }

  public String getResourceHash() {
    return this.pcGetresourceHash(this);
  }

  public void setResourceHash(String resourceHash) {
    this.pcSetresourceHash(this, resourceHash);
  }

  public Serializable getResource() {
    return this.pcGetresource(this);
  }

  public void setResource(Serializable resource) {
    this.pcSetresource(this, resource);
    // Each new resource discards the cached XML, storing a zero-length byte array rather than
    // null.
    this.pcSetcachedAdapterXML(this, new byte[0]);
  }

  
  public Serializable getCachedAdapterXML() {
    return this.pcGetcachedAdapterXML(this);
  }

  public void setCachedAdapterXML(Serializable adapterXML) {
    this.pcSetcachedAdapterXML(this, adapterXML);
  }

  public Collection<ProjectEntity> getProjects() {
    // On an instance built by a constructor and never given projects, this is null until
    // setProjects is called.
    return this.pcGetprojects(this);
  }

  public void setProjects(Collection<ProjectEntity> projects) {
    this.pcSetprojects(this, projects);
  }

  /**
   * @param project the associated project to remove
   * @return returns true, if there are no more projects with this adapter
   */
  public boolean removeProject(ProjectEntity project) {
    Collection<ProjectEntity> projects = this.getProjects();
    // Removes the project from this side first; only when it was present is the project asked to
    // drop this adapter, which updates the owning adapters collection in ProjectEntity.
    boolean removed = projects.remove(project);
    if (removed) {
      project.removeAdapter(this);
    }
    // Example: with projects {A, B}, removeProject(A) calls A.removeAdapter and returns false; a
    // later removeProject(B) returns true. Removing a project that is not in the list calls
    // nothing and returns true only if the list was already empty.
    return projects.isEmpty();
  }


  /**
   * @see java.lang.Object#hashCode()
   */
  @Override
  public int hashCode() {
    int hash = 0;
    // Only the id contributes, so every unpersisted instance hashes to 0, and the hash changes
    // once the identity column assigns an id.
    hash += this.pcGetid(this) != null ? this.pcGetid(this).hashCode() : 0;
    return hash;
  }

  /**
   * @see java.lang.Object#equals(java.lang.Object)
   */
  @Override
  public boolean equals(Object pObject) {
    // Also returns false for null, since instanceof is false for null.
    if (!(pObject instanceof AdapterEntity)) {
      return false;
    }

    AdapterEntity other = (AdapterEntity) pObject;
    // With a null id a message is printed to standard error, and with assertions enabled an
    // AssertionError is thrown; otherwise the comparison still runs.
    if (this.pcGetid(this) == null) {
      System.err.println("Illegal call of equals on object that is not yet persisted!");
      assert false;
    }
    // The result rests on DataUtil.isEqual applied to the two ids; name, hash and the other fields
    // play no part.
    return DataUtil.isEqual(this.pcGetid(this), this.pcGetid(other));
  }

  /**
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString() {
    // Prints the simple class name around the text built by toPrimitiveString.
    return this.getClass().getSimpleName() + "[" + toPrimitiveString(this) + "]";
  }

  static String toPrimitiveString(AdapterEntity adapterJpaIn) {
    if (adapterJpaIn == null) {
      return "null";
    }
    String id = null;
    try {
      // If the id is null the toString call throws, and any exception from reading the id is
      // caught, so an unsaved instance prints id=unkown instead of failing.
      id = adapterJpaIn.getId().toString();
    }
    catch (Exception e) {
      id = "unkown";
    }

    StringBuilder sb = new StringBuilder();
    // Example: new AdapterEntity() gives "id=unkown, name=, deployTime=null, resourceHash=null".
    // The LOB fields and projects are not read here.
    return sb.append("id=").append(id).append(", name=").append(adapterJpaIn.getName())
        .append(", deployTime=").append(adapterJpaIn.getDeployTime()).append(", resourceHash=")
        .append(adapterJpaIn.getResourceHash()).toString();

  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String toStringDebug() {
    return toPrimitiveString(this);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getEntitySimpleName() {
    return this.getClass().getSimpleName();
  }
  
  // Class objects cached on first use by the ternaries below, which call loadClass only while a
  // cache entry is still null.
  static Class collectionClass;
  static Class dateClass;
  static Class serializableClass;
  static Class longClass;
  static Class stringClass;
  // Neither this field nor pcInheritedFieldCount is assigned in this class, so they keep their
  // defaults (null and 0), and field indexes are effectively absolute.
  private static Class pcPCSuperclass;
  private static int pcInheritedFieldCount;
  static Class adapterEntityClass;
  // Null while the entity is unmanaged, which is when every accessor falls back to plain field
  // access; transient, so serialization never carries it.
  protected transient org.apache.openjpa.enhance.StateManager pcStateManager;
  // Transient marker read by pcIsDetached; readObject sets it to DESERIALIZED.
  private transient Object pcDetachedState;
  // Alphabetical order, and the position is the field index: "id" is index 2, matching case 2 in
  // each switch and the 2 used in pcCopyKeyFieldsFromObjectId. Adding a field means updating these
  // three arrays, the count of 8 and every switch.
  private static String[] pcFieldNames = {
      "cachedAdapterXML",
      "deployTime",
      "id",
      "name",
      "platformVersion",
      "projects",
      "resource",
      "resourceHash"
  };
  // Parallel to pcFieldNames: entry n is the type of field n, so both String fields at indexes 3
  // and 4 reuse the cached stringClass.
  private static Class[] pcFieldTypes = {
     ((serializableClass != null) ? serializableClass : (serializableClass = loadClass("java.io.Serializable"))) ,
     ((dateClass != null) ? dateClass : (dateClass = loadClass("java.util.Date"))) ,
     ((longClass != null) ? longClass : (longClass = loadClass("java.lang.Long"))) ,
     ((stringClass != null) ? stringClass : (stringClass = loadClass("java.lang.String"))) ,
     ((stringClass != null) ? stringClass : (stringClass = loadClass("java.lang.String"))) ,
     ((collectionClass != null) ? collectionClass : (collectionClass = loadClass("java.util.Collection"))) ,
     ((serializableClass != null) ? serializableClass : (serializableClass = loadClass("java.io.Serializable"))) ,
     ((stringClass != null) ? stringClass : (stringClass = loadClass("java.lang.String")))     };
  // Parallel to pcFieldNames, one entry per field, passed unchanged to PCRegistry.
  private static byte[] pcFieldFlags = {
      21,26,26,26,26,5,21,26};
  
  static {
    // Runs once when the class is initialized, registering the metadata, no persistent superclass,
    // the alias used as the entity name in the JPQL queries, and an instance the registry can call
    // pcNewInstance on.
    org.apache.openjpa.enhance.PCRegistry.register(
    ((adapterEntityClass != null) ? adapterEntityClass : (adapterEntityClass = AdapterEntity.loadClass("com.ibm.ralsalor.dataaccess.jpa.entity.AdapterEntity"))), 
    pcFieldNames, 
    pcFieldTypes, 
    pcFieldFlags, 
    pcPCSuperclass, 
    "AdapterEntity", 
    new com.ibm.ralsalor.dataaccess.jpa.entity.AdapterEntity()
    );
  }
  /**
   * @see org.apache.openjpa.enhance.PersistenceCapable#pcGetEnhancementContractVersion()
   */
  public int pcGetEnhancementContractVersion()
  {
    // Reports version 2 of the PersistenceCapable contract to OpenJPA.
    return 2;
  } 
	      
  static Class loadClass(String pcClass)
  {
    try
    {
        return Class.forName(pcClass);
    }
    catch (ClassNotFoundException e)
    {
        // Rethrown as an Error, so a missing class during static initialization fails class
        // initialization instead of returning null.
        throw new NoClassDefFoundError(e.getMessage());
    } 
  }

  protected void pcClearFields()
  {
    // Nulls all eight managed fields, the same set pcGetManagedFieldCount reports; used by
    // pcNewInstance when clear is true.
    this.cachedAdapterXML = null;
          this.deployTime = null;
          this.id = null;
          this.name = null;
          this.platformVersion = null;
          this.projects = null;
          this.resource = null;
          this.resourceHash = null;
  } 
  /**
   * @see org.apache.openjpa.enhance.PersistenceCapable#pcNewInstance(org.apache.openjpa.enhance.StateManager, java.lang.Object, boolean)
   */
  public org.apache.openjpa.enhance.PersistenceCapable pcNewInstance(org.apache.openjpa.enhance.StateManager pcStateManager, Object val, boolean clear)
  {
    // The field clear happens before the state manager is attached, and the key copied from the
    // LongId object id then restores id.
    AdapterEntity result = new AdapterEntity();
    if (clear) {result.pcClearFields();}
    result.pcStateManager = pcStateManager;
    result.pcCopyKeyFieldsFromObjectId(val);
    return result;
  } 
  /**
   * @see org.apache.openjpa.enhance.PersistenceCapable#pcNewInstance(org.apache.openjpa.enhance.StateManager, boolean)
   */
  public org.apache.openjpa.enhance.PersistenceCapable pcNewInstance(org.apache.openjpa.enhance.StateManager pcStateManager, boolean clear)
  {
    // Same as the three-argument form, but no key is copied, so id stays null when clear is true.
    AdapterEntity result = new AdapterEntity();
    if (clear) {result.pcClearFields();}
    result.pcStateManager = pcStateManager;
    return result;
  } 

  protected static int pcGetManagedFieldCount()
  {
    // Must equal the length of pcFieldNames, pcFieldTypes and pcFieldFlags.
    return 8;
  } 
  /**
   * @see org.apache.openjpa.enhance.PersistenceCapable#pcReplaceField(int)
   */
  public void pcReplaceField(int index)
  {
    // Converts the absolute field index to a local one; with pcInheritedFieldCount at 0 it is
    // unchanged, and anything outside 0 to 7 throws IllegalArgumentException.
    int i = index - pcInheritedFieldCount;
    if (i < 0)
      throw new IllegalArgumentException();
    switch (i)
    {
              case 0:
               // The state manager supplies the new value, which is stored directly without
               // notifying it; the three String fields use replaceStringField, the rest
               // replaceObjectField.
               this.cachedAdapterXML = (Serializable) this.pcStateManager.replaceObjectField(this, index);
               return;
              case 1:
               this.deployTime = (Date) this.pcStateManager.replaceObjectField(this, index);
               return;
              case 2:
               this.id = (Long) this.pcStateManager.replaceObjectField(this, index);
               return;
              case 3:
               this.name = (String) this.pcStateManager.replaceStringField(this, index);
               return;
              case 4:
               this.platformVersion = (String) this.pcStateManager.replaceStringField(this, index);
               return;
              case 5:
               this.projects = (Collection) this.pcStateManager.replaceObjectField(this, index);
               return;
              case 6:
               this.resource = (Serializable) this.pcStateManager.replaceObjectField(this, index);
               return;
              case 7:
               this.resourceHash = (String) this.pcStateManager.replaceStringField(this, index);
               return;
    }
    throw new IllegalArgumentException();
  } 
  /**
   * @see org.apache.openjpa.enhance.PersistenceCapable#pcReplaceFields(int[])
   */
  public void pcReplaceFields(int[] indices)
  {
    // Replaces the fields in the order given; a bad index throws partway through, leaving earlier
    // fields already replaced.
    for (int i = 0; i < indices.length; i++){
      this.pcReplaceField(indices[i]);
    }
  } 
  /**
   * @see org.apache.openjpa.enhance.PersistenceCapable#pcProvideField(int)
   */
  public void pcProvideField(int index)
  {
    // Hands the raw current value to the state manager without calling accessingField, so no lazy
    // load is triggered.
    int i = index - pcInheritedFieldCount;
    if (i < 0)
      throw new IllegalArgumentException();
    switch (i)
    {
              case 0:
               this.pcStateManager.providedObjectField(this, index, this.cachedAdapterXML);
               return;
              case 1:
               this.pcStateManager.providedObjectField(this, index, this.deployTime);
               return;
              case 2:
               this.pcStateManager.providedObjectField(this, index, this.id);
               return;
              case 3:
               this.pcStateManager.providedStringField(this, index, this.name);
               return;
              case 4:
               this.pcStateManager.providedStringField(this, index, this.platformVersion);
               return;
              case 5:
               this.pcStateManager.providedObjectField(this, index, this.projects);
               return;
              case 6:
               this.pcStateManager.providedObjectField(this, index, this.resource);
               return;
              case 7:
               this.pcStateManager.providedStringField(this, index, this.resourceHash);
               return;
    }
    throw new IllegalArgumentException();
  } 
  /**
   * @see org.apache.openjpa.enhance.PersistenceCapable#pcProvideFields(int[])
   */
  public void pcProvideFields(int[] indices)
  {
    for (int i = 0; i < indices.length; i++){
      this.pcProvideField(indices[i]);
    }
  } 

  protected void pcCopyField(AdapterEntity copyFrom, int index)
  {
    int i = index - pcInheritedFieldCount;
    if (i < 0)
      throw new IllegalArgumentException();
    switch (i)
    {
              case 0:
               // Copies references only: after copying index 5 both instances share the same
               // projects collection object.
               this.cachedAdapterXML = copyFrom.cachedAdapterXML;
               return;
              case 1:
               this.deployTime = copyFrom.deployTime;
               return;
              case 2:
               this.id = copyFrom.id;
               return;
              case 3:
               this.name = copyFrom.name;
               return;
              case 4:
               this.platformVersion = copyFrom.platformVersion;
               return;
              case 5:
               this.projects = copyFrom.projects;
               return;
              case 6:
               this.resource = copyFrom.resource;
               return;
              case 7:
               this.resourceHash = copyFrom.resourceHash;
               return;
    }
    throw new IllegalArgumentException();
  } 
  /**
   * @see org.apache.openjpa.enhance.PersistenceCapable#pcCopyFields(java.lang.Object, int[])
   */
  public void pcCopyFields(Object fromObject, int[] indices)
  {
    // A non-AdapterEntity argument fails with ClassCastException, and both instances must share
    // the same non-null state manager before any field is copied.
    AdapterEntity other = (AdapterEntity) fromObject;
    if (other.pcStateManager != this.pcStateManager)
      throw new IllegalArgumentException();
    if (pcStateManager == null)
      throw new IllegalStateException();
    for (int i = 0; i < indices.length; i++){
      this.pcCopyField(other, indices[i]);
    }
  } 
  /**
   * @see org.apache.openjpa.enhance.PersistenceCapable#pcGetGenericContext()
   */
  public Object pcGetGenericContext()
  {
    // Like the status methods below, an unmanaged instance gets a default answer (null or false)
    // instead of consulting a state manager.
    if (pcStateManager == null)
      return null;
    return pcStateManager.getGenericContext();
  } 
  /**
   * @see org.apache.openjpa.enhance.PersistenceCapable#pcFetchObjectId()
   */
  public Object pcFetchObjectId()
  {
    if (pcStateManager == null)
      return null;
    return pcStateManager.fetchObjectId();
  } 
  /**
   * @see org.apache.openjpa.enhance.PersistenceCapable#pcIsDeleted()
   */
  public boolean pcIsDeleted()
  {
    if (pcStateManager == null)
      return false;
    return pcStateManager.isDeleted();
  } 
  /**
   * @see org.apache.openjpa.enhance.PersistenceCapable#pcIsDirty()
   */
  public boolean pcIsDirty()
  {
    if (pcStateManager == null)
      return false;
    org.apache.openjpa.enhance.StateManager sm = this.pcStateManager;
    // Lets OpenJPA detect changes made by direct field writes before isDirty is asked.
    org.apache.openjpa.enhance.RedefinitionHelper.dirtyCheck(sm);
    return sm.isDirty();
  } 
  /**
   * @see org.apache.openjpa.enhance.PersistenceCapable#pcIsNew()
   */
  public boolean pcIsNew()
  {
    if (pcStateManager == null)
      return false;
    return pcStateManager.isNew();
  } 
  /**
   * @see org.apache.openjpa.enhance.PersistenceCapable#pcIsPersistent()
   */
  public boolean pcIsPersistent()
  {
    if (pcStateManager == null)
      return false;
    return pcStateManager.isPersistent();
  } 
  /**
   *  @see org.apache.openjpa.enhance.PersistenceCapable#pcIsTransactional()
   */
  public boolean pcIsTransactional()
  {
    if (pcStateManager == null)
      return false;
    return pcStateManager.isTransactional();
  } 
  /**
   * @see org.apache.openjpa.enhance.PersistenceCapable#pcSerializing()
   */
  public boolean pcSerializing()
  {
    if (pcStateManager == null)
      return false;
    return pcStateManager.serializing();
  } 
  /**
   *  @see org.apache.openjpa.enhance.PersistenceCapable#pcDirty(java.lang.String)
   */
  public void pcDirty(String fieldName)
  {
    if (pcStateManager == null)
      return;
    // Without a state manager the change is not recorded anywhere.
    pcStateManager.dirty(fieldName);
  } 
  /**
   * @see org.apache.openjpa.enhance.PersistenceCapable#pcGetStateManager()
   */
  public org.apache.openjpa.enhance.StateManager pcGetStateManager()
  {
    return this.pcStateManager;
  } 
  /**
   * @see org.apache.openjpa.enhance.PersistenceCapable#pcGetVersion()
   */
  public Object pcGetVersion()
  {
    if (pcStateManager == null)
      return null;
    return pcStateManager.getVersion();
  } 
  /**
   * @see org.apache.openjpa.enhance.PersistenceCapable#pcReplaceStateManager(org.apache.openjpa.enhance.StateManager)
   */
  public synchronized void pcReplaceStateManager(org.apache.openjpa.enhance.StateManager sm)
  throws SecurityException
  {
    if (this.pcStateManager != null)
    {
      // A managed instance lets its current state manager decide the replacement; synchronized so
      // concurrent replacements run one at a time.
      this.pcStateManager = this.pcStateManager.replaceStateManager(sm);
    } else {
      this.pcStateManager = sm;
    }
  } 
  
  /**
   * @see org.apache.openjpa.enhance.PersistenceCapable#pcCopyKeyFieldsToObjectId(org.apache.openjpa.enhance.FieldSupplier,java.lang.Object)
   */
  public void pcCopyKeyFieldsToObjectId(org.apache.openjpa.enhance.FieldSupplier fm, Object oid)
  {
    throw new InternalException();
  } 
  /**
   * @see org.apache.openjpa.enhance.PersistenceCapable#pcCopyKeyFieldsToObjectId(java.lang.Object)
   */
  public void pcCopyKeyFieldsToObjectId(Object oid)
  {
    throw new InternalException();
  } 
  /**
   * @see org.apache.openjpa.enhance.PersistenceCapable#pcCopyKeyFieldsFromObjectId(org.apache.openjpa.enhance.FieldConsumer, java.lang.Object)
   */
  public void pcCopyKeyFieldsFromObjectId(org.apache.openjpa.enhance.FieldConsumer fm, Object oid)
  {
    LongId objectIdInstance = (LongId) oid;
    // Unwraps the primitive long held by the LongId and stores it as a Long into index 2, the id
    // field.
    fm.storeObjectField(2 + pcInheritedFieldCount,new Long(objectIdInstance.getId()));
  } 
  /**
   * @see org.apache.openjpa.enhance.PersistenceCapable#pcCopyKeyFieldsFromObjectId(java.lang.Object)
   */
  public void pcCopyKeyFieldsFromObjectId(Object oid)
  {
    LongId objectIdInstance = (LongId) oid;
    // Writes id directly, without notifying any state manager.
    this.id = new Long(objectIdInstance.getId());
  } 
  /**
   * @see org.apache.openjpa.enhance.PersistenceCapable#pcNewObjectIdInstance(Object)
   */
  public Object pcNewObjectIdInstance(Object oid)
  {
    // Builds the object id from the string form of the key for this entity class.
    return new LongId(((adapterEntityClass != null) ? adapterEntityClass : (adapterEntityClass = AdapterEntity.loadClass("com.ibm.ralsalor.dataaccess.jpa.entity.AdapterEntity"))),(String)oid);
  } 
  
  /**
   * @see org.apache.openjpa.enhance.PersistenceCapable#pcNewObjectIdInstance()
   */
  public Object pcNewObjectIdInstance()
  {
    // Uses the raw id field, so this does not notify the state manager and gives a LongId over
    // null on an unsaved instance.
    return new LongId(((adapterEntityClass != null) ? adapterEntityClass : (adapterEntityClass = AdapterEntity.loadClass("com.ibm.ralsalor.dataaccess.jpa.entity.AdapterEntity"))),this.id);
  }

  private final static Serializable pcGetcachedAdapterXML(AdapterEntity inst)
  {
    if (inst.pcStateManager == null)
      return inst.cachedAdapterXML;
    // With a state manager, the read is announced first so a lazy field such as cachedAdapterXML
    // can be loaded before the field is returned.
    int field = pcInheritedFieldCount + 0;
    inst.pcStateManager.accessingField(field);
    return inst.cachedAdapterXML;
  } 

  private final static void pcSetcachedAdapterXML(AdapterEntity inst, Serializable value)
  {
    // Unmanaged instances assign directly; managed ones pass old and new values to the state
    // manager, which stores the value and records the change.
    if (inst.pcStateManager == null){
      inst.cachedAdapterXML = value;
      return;
    }
    // The field is not assigned in this method; the state manager writes it back through
    // pcReplaceField.
    inst.pcStateManager.settingObjectField(inst, pcInheritedFieldCount + 0, inst.cachedAdapterXML, value, 0);
  } 
  private final static Date pcGetdeployTime(AdapterEntity inst)
  {
    if (inst.pcStateManager == null)
      return inst.deployTime;
    int field = pcInheritedFieldCount + 1;
    inst.pcStateManager.accessingField(field);
    return inst.deployTime;
  } 

  private final static void pcSetdeployTime(AdapterEntity inst, Date value)
  {
    if (inst.pcStateManager == null){
      inst.deployTime = value;
      return;
    }
    inst.pcStateManager.settingObjectField(inst, pcInheritedFieldCount + 1, inst.deployTime, value, 0);
  } 
  private final static Long pcGetid(AdapterEntity inst)
  {
    if (inst.pcStateManager == null)
      return inst.id;
    int field = pcInheritedFieldCount + 2;
    inst.pcStateManager.accessingField(field);
    return inst.id;
  } 

  private final static void pcSetid(AdapterEntity inst, Long value)
  {
    if (inst.pcStateManager == null){
      inst.id = value;
      return;
    }
    inst.pcStateManager.settingObjectField(inst, pcInheritedFieldCount + 2, inst.id, value, 0);
  } 
  private final static String pcGetname(AdapterEntity inst)
  {
    if (inst.pcStateManager == null)
      return inst.name;
    int field = pcInheritedFieldCount + 3;
    inst.pcStateManager.accessingField(field);
    return inst.name;
  } 

  private final static void pcSetname(AdapterEntity inst, String value)
  {
    if (inst.pcStateManager == null){
      inst.name = value;
      return;
    }
    // String fields go through settingStringField rather than settingObjectField, matching the
    // String branches of pcReplaceField.
    inst.pcStateManager.settingStringField(inst, pcInheritedFieldCount + 3, inst.name, value, 0);
  } 
  private final static String pcGetplatformVersion(AdapterEntity inst)
  {
    if (inst.pcStateManager == null)
      return inst.platformVersion;
    int field = pcInheritedFieldCount + 4;
    inst.pcStateManager.accessingField(field);
    return inst.platformVersion;
  } 

  private final static void pcSetplatformVersion(AdapterEntity inst, String value)
  {
    if (inst.pcStateManager == null){
      inst.platformVersion = value;
      return;
    }
    inst.pcStateManager.settingStringField(inst, pcInheritedFieldCount + 4, inst.platformVersion, value, 0);
  } 
  private final static Collection pcGetprojects(AdapterEntity inst)
  {
    if (inst.pcStateManager == null)
      return inst.projects;
    int field = pcInheritedFieldCount + 5;
    inst.pcStateManager.accessingField(field);
    return inst.projects;
  } 

  private final static void pcSetprojects(AdapterEntity inst, Collection value)
  {
    if (inst.pcStateManager == null){
      inst.projects = value;
      return;
    }
    inst.pcStateManager.settingObjectField(inst, pcInheritedFieldCount + 5, inst.projects, value, 0);
  } 
  private final static Serializable pcGetresource(AdapterEntity inst)
  {
    if (inst.pcStateManager == null)
      return inst.resource;
    int field = pcInheritedFieldCount + 6;
    inst.pcStateManager.accessingField(field);
    return inst.resource;
  } 

  private final static void pcSetresource(AdapterEntity inst, Serializable value)
  {
    if (inst.pcStateManager == null){
      inst.resource = value;
      return;
    }
    inst.pcStateManager.settingObjectField(inst, pcInheritedFieldCount + 6, inst.resource, value, 0);
  } 
  private final static String pcGetresourceHash(AdapterEntity inst)
  {
    if (inst.pcStateManager == null)
      return inst.resourceHash;
    int field = pcInheritedFieldCount + 7;
    inst.pcStateManager.accessingField(field);
    return inst.resourceHash;
  } 

  private final static void pcSetresourceHash(AdapterEntity inst, String value)
  {
    if (inst.pcStateManager == null){
      inst.resourceHash = value;
      return;
    }
    inst.pcStateManager.settingStringField(inst, pcInheritedFieldCount + 7, inst.resourceHash, value, 0);
  } 
  /**
   * @see org.apache.openjpa.enhance.PersistenceCapable#pcIsDetached()
  */
  @Override
  public Boolean pcIsDetached()
  {
      // A state manager, when present, answers on its own and the checks below are skipped.
      if (pcStateManager != null) {
          return pcStateManager.isDetached()?Boolean.TRUE:Boolean.FALSE;
      }
      // A detached-state object left by detaching counts as detached, but the DESERIALIZED marker
      // set by readObject does not.
      if (pcGetDetachedState() != null && pcGetDetachedState() != DESERIALIZED) {
          return  Boolean.TRUE;
      }
      // Because the id is assigned only by the database, an unmanaged instance holding an id is
      // treated as detached. Example: new AdapterEntity(5L) returns TRUE.
      if (this.id != null){
        return Boolean.TRUE;
      } 
      // pcisDetachedStateDefinitive returns false, so an unmanaged instance with no id and no
      // detached state, such as new AdapterEntity(), gets null, meaning undetermined.
      if (!pcisDetachedStateDefinitive()) {
          return null;
      } else if (pcGetDetachedState() == null) {
          return Boolean.FALSE;
      } else {
          return null;
      }
  } 
  private boolean pcisDetachedStateDefinitive()
  {
    return false;
  } 
  /**
   * @see org.apache.openjpa.enhance.PersistenceCapable#pcGetDetachedState()
   */
  public Object pcGetDetachedState()
  {
    return this.pcDetachedState;
  } 
  /**
    * @see org.apache.openjpa.enhance.PersistenceCapable#pcSetDetachedState(Object)
   */
  public void pcSetDetachedState(Object object)
  {
    this.pcDetachedState = object;
  }
  
  private void writeObject(ObjectOutputStream out) throws IOException
  {
    // The state manager is asked before the fields are written; when it reports serialization, the
    // in-memory detached state is cleared afterwards.
    boolean serializing = pcSerializing();
    out.defaultWriteObject();
    if (serializing)
      pcSetDetachedState(null);
  }
       
  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
  {
    // Set before the fields are read, so the deserialized copy, which has no state manager, is
    // judged by pcIsDetached through its id.
    pcSetDetachedState(DESERIALIZED);
    in.defaultReadObject();
  } 
}
