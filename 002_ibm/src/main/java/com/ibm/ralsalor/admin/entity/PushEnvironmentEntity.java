/*
 * Maps one push environment row (a name, an enabled flag, the owning application, a platform, and
 * a lazily loaded configuration string and byte array) and plugs it into OpenJPA and the
 * DataStoreManager lifecycle. Each public getter and setter calls prepareForGetter or
 * prepareForSetter and then a private pc accessor. When a StateManager is attached, that accessor
 * reports reads and writes to it; when none is attached, it touches the field directly. The two
 * static blocks register field names, types and flags with PCRegistry. A field's managed index is
 * its position in pcFieldNames plus the inherited count, and every switch and accessor offset
 * depends on that order. Lifecycle hooks such as copyFrom, afterRead, onPersist, onRollback and
 * prepareForDelete resolve the application reference and the generated id.
 */
package com.ibm.ralsalor.admin.entity;

import com.ibm.ralsalor.admin.common.annotations.GeneratedEntityMethod;
import com.ibm.ralsalor.admin.common.annotations.IgnoreForCloudant;
import com.ibm.ralsalor.admin.common.util.exceptions.SystemException;
import com.ibm.ralsalor.admin.datastore.DataStoreManager;
import com.ibm.ralsalor.admin.datastore.FieldAccessor;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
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
 * The unique constraint lets one environment name repeat across applications, but not within a
 * single application.
 */
@Entity
@Table(name = "PUSH_ENVIRONMENTS", uniqueConstraints = { @UniqueConstraint(columnNames = { "ENV_NAME", "APPLICATION_ID" }) })
@NamedQueries (
{
  // Filters by name (?1) and runtime (?2). The unique constraint covers name plus application, so
  // this query can return one row per application of the runtime.
  @NamedQuery (
    name  = PushEnvironmentEntity.QUERY_GET_ENVIRONMENT,
    query = "SELECT e FROM PushEnvironmentEntity e WHERE e.name = ?1 AND e.application.projects.name = ?2")
})
public class PushEnvironmentEntity extends PushEntity implements PersistenceCapable {
  // This value is the key of the named query declared above, so callers should look the query up
  // through this constant.
  public static final String QUERY_GET_ENVIRONMENT  = "PushEnvironmentEntity.getEnvironment";
  
  // The constructor passes this value to PushEntity, and it is the literal that
  // getCollectionOwnerMapReduceJavaScriptFragment compares against doc.mfpEntityType, so the two
  // must agree.
  public static final String MFP_ENTITY_TYPE = "PushEnvironment";

  // The value comes from an identity column, and afterRead and onPersist assign it from the
  // generated id they receive.
  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  @Column(name = "ID")
  @IgnoreForCloudant
  private Long id;
  
  // setName never stores null; it stores "" instead and cuts values longer than 255 characters.
  @Column(name = "ENV_NAME", nullable = false)
  private String name;

  // New instances built by the constructor start as enabled. pcClearFields resets this to false,
  // so an instance from pcNewInstance with clear=true starts disabled until a value is loaded.
  @Column(name = "ENABLED")
  private boolean enabled = true;

  // The application is required and is half of the unique key. copyFrom and afterRead replace it
  // with the result of getInitializedEntity.
  @ManyToOne(optional=false)
  @JoinColumn(name="APPLICATION_ID", referencedColumnName="ID", nullable=false)
  private ApplicationEntity application;
    
  // The column length of 15 matches the cut in setPlatform.
  @Column (name = "PLATFORM", nullable = false, length = 15)
  private String platform;
  
  // This field is lazily fetched, so a managed read goes through accessingField, which gives the
  // state manager the chance to load it first.
  @Basic (fetch = FetchType.LAZY)
  @Lob
  @Column (name = "CONFIGSTR")
  private String configStr;
  
  // Unlike the string fields, this one keeps null: neither its getter nor its setter substitutes a
  // default.
  @Basic (fetch = FetchType.LAZY)
  @Lob
  @Column (name = "CONFIGDATA", length = Integer.MAX_VALUE)
  private byte[] configData;

  // The entity type is handed to PushEntity once, here. pcNewInstance and the PCRegistry prototype
  // also create instances through this constructor.
  public PushEnvironmentEntity () {
    super (MFP_ENTITY_TYPE);
  }
  
  @Override
  @GeneratedEntityMethod
  public Long getId () {
    // Unlike the other getters, getId skips prepareForGetter and reads through pcGetid directly.
    return pcGetid (this);
  }
  
  @Override
  @GeneratedEntityMethod
  public void setId (Long pId) {
    pcSetid (this, pId);
  }

  @GeneratedEntityMethod
  public String getName () {
    prepareForGetter ();
    // A stored null is reported as "". The accessor runs twice when the value is non-null, and
    // each run notifies an attached state manager.
    return pcGetname (this) != null ? pcGetname (this) : "";
  }

  @GeneratedEntityMethod
  public void setName (String pName) {
    prepareForSetter ();
    // For example, a 300-character name is stored as its first 255 characters. A name of exactly
    // 255 characters is kept whole.
    if (pName != null && pName.length () > 255)
      pName = pName.substring (0, 255);
    // Null becomes "", so getName returns the same value whether or not a null was passed in.
    pcSetname (this, pName != null ? pName : "");
  }

  @GeneratedEntityMethod
  public boolean isEnabled () {
    prepareForGetter ();
    return pcGetenabled (this);
  }

  @GeneratedEntityMethod
  public void setEnabled (boolean pEnabled) {
    prepareForSetter ();
    pcSetenabled (this, pEnabled);
  }

  @GeneratedEntityMethod
  public ApplicationEntity getApplication () {
    // This may return null on an instance whose application was never set; prepareForDelete checks
    // for that.
    prepareForGetter ();
    return pcGetapplication (this);
  }

  @GeneratedEntityMethod
  public void setApplication (ApplicationEntity pApplication) {
    prepareForSetter ();
    pcSetapplication (this, pApplication);
  }
  
  @GeneratedEntityMethod
  public String getPlatform () {
    prepareForGetter ();
    // Like getName, a stored null is reported as "".
    return pcGetplatform (this) != null ? pcGetplatform (this) : "";
  }

  @GeneratedEntityMethod
  public void setPlatform (String pPlatform) {
    prepareForSetter ();
    // For example, a 20-character platform keeps only its first 15 characters, which matches the
    // column length.
    if (pPlatform != null && pPlatform.length () > 15)
      pPlatform = pPlatform.substring (0, 15);
    pcSetplatform (this, pPlatform != null ? pPlatform : "");
  }
  
  @GeneratedEntityMethod
  public String getConfigStr () {
    prepareForGetter ();
    // A stored null is reported as "".
    return pcGetconfigStr (this) != null ? pcGetconfigStr (this) : "";
  }

  @GeneratedEntityMethod
  public void setConfigStr (String pConfigStr) {
    prepareForSetter ();
    // Null is stored as "", but there is no length cut because the column is a LOB.
    pcSetconfigStr (this, pConfigStr != null ? pConfigStr : "");
  }

  @GeneratedEntityMethod
  public byte[] getConfigData () {
    prepareForGetter ();
    // The stored array is returned as it is, and may be null.
    return pcGetconfigData (this);
  }

  @GeneratedEntityMethod
  public void setConfigData (byte[] pConfigData) {
    prepareForSetter ();
    // The array reference is stored as passed, and null is accepted.
    pcSetconfigData (this, pConfigData);
  }
  
  @Override
  @GeneratedEntityMethod
  public void copyFrom (DataStoreManager pDSM, BaseEntity pOriginal, boolean pOnRefresh) {
    // The cast throws ClassCastException if the original is not a PushEnvironmentEntity.
    PushEnvironmentEntity original = (PushEnvironmentEntity) pOriginal;
    pcSetname (this, pcGetname (original));
    pcSetenabled (this, pcGetenabled (original));
    // On a refresh, the original's application reference is reused as it is. Otherwise it goes
    // through getInitializedEntity with the flag set to true, which differs from afterRead, where
    // the flag is false.
    pcSetapplication (this, pOnRefresh ? pcGetapplication (original) : getInitializedEntity (pDSM, pcGetapplication (original), ApplicationEntity.class, true));
    pcSetplatform (this, pcGetplatform (original));
    pcSetconfigStr (this, pcGetconfigStr (original));
    pcSetconfigData (this, pcGetconfigData (original));
    // The base class copy runs only after every field of this class has been copied.
    super.copyFrom (pDSM, pOriginal, pOnRefresh);
  }

  @Override
  @GeneratedEntityMethod
  public void afterRead (DataStoreManager pDSM, Long pGeneratedId) {
    // The generated id is assigned first, and only then is the application reference resolved.
    setId (pGeneratedId);
    // The same resolution as copyFrom's non-refresh branch, but called with false.
    pcSetapplication (this, getInitializedEntity (pDSM, pcGetapplication (this), ApplicationEntity.class, false));
    super.afterRead (pDSM, pGeneratedId);
  }

  @Override
  @GeneratedEntityMethod
  public void onPersist (DataStoreManager pDSM, Long pGeneratedId, String pDocId) {
    // Base-class persistence handling runs before the generated id is written into this entity.
    super.onPersist (pDSM, pGeneratedId, pDocId);
    setId (pGeneratedId);
  }

  @Override
  @GeneratedEntityMethod
  public void onRollback (DataStoreManager pDSM) {
    // An entity not modified since loading skips the base-class rollback entirely.
    boolean isEntityToRollback = isModifiedSinceLoading ();
    if (isEntityToRollback)
      super.onRollback (pDSM);
  }

  @Override
  @GeneratedEntityMethod
  public boolean prepareForWrite (DataStoreManager pDSM) throws SystemException {
    // This adds nothing to the base class; its result tells the caller whether the write should go
    // ahead.
    return super.prepareForWrite (pDSM);
  }
  
  @Override
  @GeneratedEntityMethod
  public List<BaseEntity> prepareForDelete (DataStoreManager pDSM) {
    // The base class gathers the related entities to delete first. The owning application is then
    // told through onDelete, and the base-class list is returned unchanged.
    List<BaseEntity> deletedRelatedEntities = super.prepareForDelete (pDSM);
    if (getApplication () != null)
      getApplication ().onDelete (this);
    return deletedRelatedEntities;
  }

  @GeneratedEntityMethod
  public static String getCollectionOwnerMapReduceJavaScriptFragment () {
    StringBuilder buf = new StringBuilder ();
    // The output wraps everything in a type test. For example, if the application access path is
    // X, the result is
    // if(doc.mfpEntityType=="PushEnvironment"){if(doc.X){emit([doc.X,"pushEnvironments"],1);}}.
    buf.append (String.format ("if(doc.mfpEntityType==\"%s\"){", MFP_ENTITY_TYPE));
    // The document path of the application field is looked up rather than hard-coded, so it
    // follows whatever FieldAccessor maps for this class.
    String fn = FieldAccessor.getCloudantAccess (PushEnvironmentEntity.class, "application");
    // A row is emitted only when the document has an application value. The key pairs that value
    // with the collection name, and the value is 1.
    buf.append (String.format ("if(doc.%s){emit([doc.%s,\"pushEnvironments\"],1);}", fn, fn));
    buf.append ("}");
    return buf.toString ();
  }

  @Override
  @GeneratedEntityMethod
  public boolean equals (Object pObject) {
    // The instanceof test also rejects null before the base-class comparison runs.
    if (! (pObject instanceof PushEnvironmentEntity))
      return false;
    return super.equals (pObject);
  }

  @Override
  @GeneratedEntityMethod
  public String getEntitySimpleName () {
    // Because this uses the runtime class, a subclass would report its own simple name.
    return getClass ().getSimpleName ();
  }

  public static final Map<String, FieldAccessor> SORTABLE_FIELDS;
  static {
    // Only "name" is sortable. It is read through getName and addressed in queries as "a.name".
    HashMap<String, FieldAccessor> fields = new HashMap<String, FieldAccessor> ();
    fields.put ("name",         new FieldAccessor ("getName", "a.name"));
    // This fills in the document-store access path for each entry before the map is frozen.
    FieldAccessor.calculateCloudantAccess (PushEnvironmentEntity.class, fields);
    // The published map is read-only, so callers cannot add sortable fields at run time.
    SORTABLE_FIELDS = Collections.unmodifiableMap (fields);
  }
  
  @Override
  public String toString() {
    // Placeholder entities, whose doc id begins with "UNINITIALIZED ", print a short marker and do
    // not read any fields.
    if (getDocId() != null && getDocId().startsWith("UNINITIALIZED "))
      return "<Uninitialized " + getClass().getSimpleName() + ">";
    
    return String.format("PushEnv [name=%s, createdTimestamp=%s, lastUpdatedTimestamp=%s, createdMode=%s]",
                         getName(), getCreatedTime(), getLastUpdatedTime(), getCreatedMode());
  }
  
  static String toPrimitiveString (PushEnvironmentEntity pThis) {
    // A null argument gives the text "null" instead of throwing.
    if (pThis == null)
      return "null";

    // While a rollback is in progress, "..." is returned and no getters are called.
    if (pThis.isBeingRollbacked ())
      return "...";
    
    // String.valueOf turns a null id into "null".
    String idStr = String.valueOf (pThis.getId());
    ApplicationEntity application = pThis.getApplication();
    
    // The application is shown by name, or "null" if it is missing. The name and configStr print
    // "" rather than null because of their getters.
    return "id=" + idStr + 
    	   ", application=" + (application != null ? application.getName() : "null") + 
    	   ", environment=" + pThis.getName() +
    	   ", configStr=" + pThis.getConfigStr();
  }
  
  @Override
  public String toStringDebug() {
    return toPrimitiveString(this);
  }

  // Changing this value makes streams written with the old value fail to deserialize.
  private static final long serialVersionUID = 1362353123238515085L;

  
  // ==== OPENJPA METADATA BYTECODE ENHANCEMENT AREA ===
  // The members below follow the OpenJPA enhancement contract and
  // should not be modified by hand.
  @Override
  public int pcGetEnhancementContractVersion() {
    // OpenJPA reads this number to know which enhancement contract the methods below follow.
    return 2;
  }
  // These class caches start as null and are filled by loadClass the first time each one is
  // needed.
  static Class pushEntityClass;
  static Class applicationEntityClass;
  static Class byteArrayClass;
  static Class stringClass;
  static Class longClass;
  static Class pushEnvironmentEntityClass;

  // Turns the checked ClassNotFoundException into NoClassDefFoundError, so that static
  // initializers can call this method.
  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException exc) {
      throw new NoClassDefFoundError(exc.getMessage());
    }
  }

  protected void pcClearFields() {
    // Inherited fields are cleared first. Every field of this class is then set to its Java
    // default, which sets enabled to false and not true.
    super.pcClearFields();
    application = null;
    configData = null;
    configStr = null;
    enabled = false;
    id = null;
    name = null;
    platform = null;
  }

  // The new instance comes from the constructor, is optionally cleared, and gets the state manager
  // before the id is copied in from the object id.
  public PersistenceCapable pcNewInstance(StateManager pcStateManager, Object oid, boolean clear) {
    PushEnvironmentEntity result = new PushEnvironmentEntity();
    if (clear)
      result.pcClearFields();
    result.pcStateManager = pcStateManager;
    result.pcCopyKeyFieldsFromObjectId(oid);
    return result;
  }

  // This is the same as the overload above, but the key fields are left unset.
  public PersistenceCapable pcNewInstance(StateManager pcStateManager, boolean clear) {
    PushEnvironmentEntity result = new PushEnvironmentEntity();
    if (clear)
      result.pcClearFields();
    result.pcStateManager = pcStateManager;
    return result;
  }
  private static int pcInheritedFieldCount;
  private static String[] pcFieldNames;
  private static Class[] pcFieldTypes;
  private static byte[] pcFieldFlags;
  private static Class pcPCSuperclass;
  static {
    // The inherited count is the offset for this class's indexes. If PushEntity manages N fields,
    // then application is at N and platform is at N+6.
    pcInheritedFieldCount = PushEntity.pcGetManagedFieldCount();
    pcPCSuperclass = pushEntityClass != null ? pushEntityClass : (pushEntityClass = PushEnvironmentEntity.loadClass("com.ibm.ralsalor.admin.entity.PushEntity"));
    // These names are in alphabetical order. Each name's position is the case number used in
    // pcReplaceField, pcProvideField and pcCopyField, and the offset used in the pc accessors, so
    // every one of these must change together.
    pcFieldNames = new String[] { "application", "configData", "configStr", "enabled", "id", "name", "platform" };
    // The types line up with the names: ApplicationEntity, byte[], String, boolean, Long, String,
    // String.
    pcFieldTypes = new Class[] { applicationEntityClass != null ? applicationEntityClass : (applicationEntityClass = PushEnvironmentEntity.loadClass("com.ibm.ralsalor.admin.entity.ApplicationEntity")), byteArrayClass != null ? byteArrayClass : (byteArrayClass = PushEnvironmentEntity.loadClass("[B")), stringClass != null ? stringClass : (stringClass = PushEnvironmentEntity.loadClass("java.lang.String")), Boolean.TYPE, longClass != null ? longClass : (longClass = PushEnvironmentEntity.loadClass("java.lang.Long")), stringClass != null ? stringClass : (stringClass = PushEnvironmentEntity.loadClass("java.lang.String")), stringClass != null ? stringClass : (stringClass = PushEnvironmentEntity.loadClass("java.lang.String")) };
    pcFieldFlags = new byte[] { 26, 21, 21, 26, 26, 26, 26 };
    // Registers this class's metadata with OpenJPA, along with a prototype instance built through
    // the constructor.
    PCRegistry.register(pushEnvironmentEntityClass != null ? pushEnvironmentEntityClass : (pushEnvironmentEntityClass = PushEnvironmentEntity.loadClass("com.ibm.ralsalor.admin.entity.PushEnvironmentEntity")), pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass, "PushEnvironmentEntity", new PushEnvironmentEntity());
  }

  protected static int pcGetManagedFieldCount() {
    // The 7 must equal the length of pcFieldNames, or the indexes of any subclass would overlap.
    return 7 + PushEntity.pcGetManagedFieldCount();
  }

  public void pcReplaceField(int fieldIndex) {
    // For example, with N inherited fields, index N+3 becomes case 3 (enabled), while any value
    // below N goes to PushEntity.
    int index = fieldIndex - pcInheritedFieldCount;
    if (index < 0) {
      super.pcReplaceField(fieldIndex);
      return;
    }
    switch (index) {
    case 0:
      this.application = (ApplicationEntity) this.pcStateManager.replaceObjectField(this, fieldIndex);
      return;
    case 1:
      this.configData = (byte[]) this.pcStateManager.replaceObjectField(this, fieldIndex);
      return;
    case 2:
      this.configStr = this.pcStateManager.replaceStringField(this, fieldIndex);
      return;
    case 3:
      this.enabled = this.pcStateManager.replaceBooleanField(this, fieldIndex);
      return;
    case 4:
      this.id = (Long) this.pcStateManager.replaceObjectField(this, fieldIndex);
      return;
    case 5:
      this.name = this.pcStateManager.replaceStringField(this, fieldIndex);
      return;
    case 6:
      this.platform = this.pcStateManager.replaceStringField(this, fieldIndex);
      return;
    }
    // Any index past the seven fields of this class is rejected.
    throw new IllegalArgumentException();
  }

  public void pcReplaceFields(int[] fieldIndices) {
    for (int i = 0; i < fieldIndices.length; i++)
      pcReplaceField(fieldIndices[i]);
  }

  public void pcProvideField(int fieldIndex) {
    // This uses the same relative indexing as pcReplaceField. Each case hands the current raw
    // value to the state manager without any default substitution.
    int index = fieldIndex - pcInheritedFieldCount;
    if (index < 0) {
      super.pcProvideField(fieldIndex);
      return;
    }
    switch (index) {
    case 0:
      this.pcStateManager.providedObjectField(this, fieldIndex, this.application);
      return;
    case 1:
      this.pcStateManager.providedObjectField(this, fieldIndex, this.configData);
      return;
    case 2:
      this.pcStateManager.providedStringField(this, fieldIndex, this.configStr);
      return;
    case 3:
      this.pcStateManager.providedBooleanField(this, fieldIndex, this.enabled);
      return;
    case 4:
      this.pcStateManager.providedObjectField(this, fieldIndex, this.id);
      return;
    case 5:
      this.pcStateManager.providedStringField(this, fieldIndex, this.name);
      return;
    case 6:
      this.pcStateManager.providedStringField(this, fieldIndex, this.platform);
      return;
    }
    throw new IllegalArgumentException();
  }

  public void pcProvideFields(int[] fieldIndices) {
    for (int i = 0; i < fieldIndices.length; i++)
      pcProvideField(fieldIndices[i]);
  }

  protected void pcCopyField(PushEnvironmentEntity that, int fieldIndex) {
    // Values are copied raw from the other instance, with no state manager notification and no
    // null-to-"" conversion.
    int index = fieldIndex - pcInheritedFieldCount;
    if (index < 0) {
      super.pcCopyField(that, fieldIndex);
      return;
    }
    switch (index) {
    case 0:
      this.application = that.application;
      return;
    case 1:
      this.configData = that.configData;
      return;
    case 2:
      this.configStr = that.configStr;
      return;
    case 3:
      this.enabled = that.enabled;
      return;
    case 4:
      this.id = that.id;
      return;
    case 5:
      this.name = that.name;
      return;
    case 6:
      this.platform = that.platform;
      return;
    }
    throw new IllegalArgumentException();
  }

  public void pcCopyFields(Object fromObject, int[] fieldIndices) {
    PushEnvironmentEntity other = (PushEnvironmentEntity) fromObject;
    // Both instances must share one state manager, and that manager must not be null. The check
    // order means two unmanaged instances fail with IllegalStateException.
    if (other.pcStateManager != this.pcStateManager)
      throw new IllegalArgumentException();
    if (this.pcStateManager == null)
      throw new IllegalStateException();
    for (int i = 0; i < fieldIndices.length; i++)
      pcCopyField(other, fieldIndices[i]);
  }

  public void pcCopyKeyFieldsToObjectId(FieldSupplier supplier, Object oid) {
    // Writing key fields into an object id is not supported for this class, so both overloads
    // throw.
    throw new InternalException();
  }

  public void pcCopyKeyFieldsToObjectId(Object oid) {
    throw new InternalException();
  }

  public void pcCopyKeyFieldsFromObjectId(FieldConsumer consumer, Object oid) {
    super.pcCopyKeyFieldsFromObjectId(consumer, oid);
    LongId key = (LongId) oid;
    // The id is field 4 of this class, so the consumer receives it at 4 plus the inherited count,
    // boxed from the LongId's long value.
    consumer.storeObjectField(4 + pcInheritedFieldCount, new Long(key.getId()));
  }

  public void pcCopyKeyFieldsFromObjectId(Object oid) {
    super.pcCopyKeyFieldsFromObjectId(oid);
    LongId key = (LongId) oid;
    // This assigns the id directly, without the state manager, after the base class has copied its
    // keys.
    this.id = new Long(key.getId());
  }

  public Object pcNewObjectIdInstance(Object o) {
    // The argument must be a String, which LongId parses, or the cast throws ClassCastException.
    return new LongId(pushEnvironmentEntityClass != null ? pushEnvironmentEntityClass : (pushEnvironmentEntityClass = PushEnvironmentEntity.loadClass("com.ibm.ralsalor.admin.entity.PushEnvironmentEntity")), ((String) o));
  }

  public Object pcNewObjectIdInstance() {
    // This builds the id from the raw field, so an unset id is passed on as null.
    return new LongId(pushEnvironmentEntityClass != null ? pushEnvironmentEntityClass : (pushEnvironmentEntityClass = PushEnvironmentEntity.loadClass("com.ibm.ralsalor.admin.entity.PushEnvironmentEntity")), this.id);
  }

  private static final ApplicationEntity pcGetapplication(PushEnvironmentEntity pc) {
    // Unmanaged instances read the field directly. Managed ones call accessingField first, so lazy
    // fields such as configStr can be loaded before the return.
    if (pc.pcStateManager == null)
      return pc.application;
    int field = 0 + pcInheritedFieldCount;
    pc.pcStateManager.accessingField(field);
    return pc.application;
  }

  private static final void pcSetapplication(PushEnvironmentEntity pc, ApplicationEntity val) {
    if (pc.pcStateManager == null) {
      pc.application = val;
      return;
    }
    // When managed, the field is not assigned here. The state manager receives the old and the new
    // value, and it makes the change.
    pc.pcStateManager.settingObjectField(pc, pcInheritedFieldCount + 0, pc.application, val, 0);
  }

  private static final byte[] pcGetconfigData(PushEnvironmentEntity pc) {
    if (pc.pcStateManager == null)
      return pc.configData;
    int field = 1 + pcInheritedFieldCount;
    pc.pcStateManager.accessingField(field);
    return pc.configData;
  }

  private static final void pcSetconfigData(PushEnvironmentEntity pc, byte[] val) {
    if (pc.pcStateManager == null) {
      pc.configData = val;
      return;
    }
    pc.pcStateManager.settingObjectField(pc, pcInheritedFieldCount + 1, pc.configData, val, 0);
  }

  private static final String pcGetconfigStr(PushEnvironmentEntity pc) {
    if (pc.pcStateManager == null)
      return pc.configStr;
    int field = 2 + pcInheritedFieldCount;
    pc.pcStateManager.accessingField(field);
    return pc.configStr;
  }

  private static final void pcSetconfigStr(PushEnvironmentEntity pc, String val) {
    if (pc.pcStateManager == null) {
      pc.configStr = val;
      return;
    }
    pc.pcStateManager.settingStringField(pc, pcInheritedFieldCount + 2, pc.configStr, val, 0);
  }

  private static final boolean pcGetenabled(PushEnvironmentEntity pc) {
    if (pc.pcStateManager == null)
      return pc.enabled;
    int field = 3 + pcInheritedFieldCount;
    pc.pcStateManager.accessingField(field);
    return pc.enabled;
  }

  private static final void pcSetenabled(PushEnvironmentEntity pc, boolean val) {
    if (pc.pcStateManager == null) {
      pc.enabled = val;
      return;
    }
    pc.pcStateManager.settingBooleanField(pc, pcInheritedFieldCount + 3, pc.enabled, val, 0);
  }

  private static final Long pcGetid(PushEnvironmentEntity pc) {
    if (pc.pcStateManager == null)
      return pc.id;
    int field = 4 + pcInheritedFieldCount;
    pc.pcStateManager.accessingField(field);
    return pc.id;
  }

  private static final void pcSetid(PushEnvironmentEntity pc, Long val) {
    if (pc.pcStateManager == null) {
      pc.id = val;
      return;
    }
    pc.pcStateManager.settingObjectField(pc, pcInheritedFieldCount + 4, pc.id, val, 0);
  }

  private static final String pcGetname(PushEnvironmentEntity pc) {
    if (pc.pcStateManager == null)
      return pc.name;
    int field = 5 + pcInheritedFieldCount;
    pc.pcStateManager.accessingField(field);
    return pc.name;
  }

  private static final void pcSetname(PushEnvironmentEntity pc, String val) {
    if (pc.pcStateManager == null) {
      pc.name = val;
      return;
    }
    pc.pcStateManager.settingStringField(pc, pcInheritedFieldCount + 5, pc.name, val, 0);
  }

  private static final String pcGetplatform(PushEnvironmentEntity pc) {
    if (pc.pcStateManager == null)
      return pc.platform;
    int field = 6 + pcInheritedFieldCount;
    pc.pcStateManager.accessingField(field);
    return pc.platform;
  }

  private static final void pcSetplatform(PushEnvironmentEntity pc, String val) {
    if (pc.pcStateManager == null) {
      pc.platform = val;
      return;
    }
    pc.pcStateManager.settingStringField(pc, pcInheritedFieldCount + 6, pc.platform, val, 0);
  }

  private void writeObject(ObjectOutputStream oos) throws IOException {
    // pcSerializing is evaluated before the write, and the detached state is cleared afterwards
    // only when that call returned true.
    boolean doIt = pcSerializing();
    oos.defaultWriteObject();
    if (doIt)
      pcSetDetachedState(null);
  }

  private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException {
    // The instance is marked as deserialized before its fields are read from the stream.
    pcSetDetachedState(PersistenceCapable.DESERIALIZED);
    ois.defaultReadObject();
  }
}
