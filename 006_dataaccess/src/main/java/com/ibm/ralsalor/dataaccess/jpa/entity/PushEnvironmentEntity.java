/*
 * Maps one row of PUSH_ENVIRONMENTS: a named environment of an application, with an enabled flag,
 * a platform string and configuration held as a text LOB and a byte LOB. Each public getter and
 * setter goes through a static pcGet/pcSet helper, which touches the field directly when no
 * StateManager is attached and otherwise tells the manager about the read or write. The manager
 * reaches the seven managed fields by absolute index through pcProvideField, pcReplaceField and
 * pcCopyField. Indices are offset by the superclass's managed count and follow the alphabetical
 * pcFieldNames order. The static initializer registers this metadata with PCRegistry, and the
 * serialization hooks mark detached or deserialized state.
 */
package com.ibm.ralsalor.dataaccess.jpa.entity;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.persistence.Basic;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.UniqueConstraint;

import org.apache.openjpa.enhance.FieldConsumer;
import org.apache.openjpa.enhance.FieldSupplier;
import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.StateManager;
import org.apache.openjpa.util.InternalException;
import org.apache.openjpa.util.LongId;

/**
 * Entity for an Environment.
 * <p>
 * An Environment can be enabled or disabled.
 */
@Entity
@javax.persistence.Table(name = "PUSH_ENVIRONMENTS",
            uniqueConstraints = { @UniqueConstraint(columnNames = { "ENV_NAME", "APPLICATION_ID" }) })
@NamedQueries({
    // The query filters on name alone, while the unique constraint covers only the name and
    // application pair, so environments with one name under several applications all match ?1.
    @NamedQuery(name = PushEnvironmentEntity.QUERY_GET_ENVIRONMENT, query = "SELECT e FROM PushEnvironmentEntity e WHERE e.name = ?1")
})

public class PushEnvironmentEntity extends PushEntity implements PersistenceCapable
{
  private static final long serialVersionUID = 68722363976515518L;
  
  public static final String QUERY_GET_ENVIRONMENT = "PushEnvironmentEntity.getEnvironment";
  
  // The database assigns the id on insert, so it stays null until then; equals and hashCode treat
  // that null as an unsaved entity.
  @Id
  @GeneratedValue(strategy = javax.persistence.GenerationType.IDENTITY)
  @javax.persistence.Column(name = "ID", nullable = true)
  private Long id;
  
  @javax.persistence.Column(name = "ENV_NAME", nullable = false)
  private String name;

  // The initializer makes a new instance enabled, but pcClearFields sets the flag to false, so an
  // instance cleared by the state manager starts disabled until it is loaded.
  @javax.persistence.Column(name = "ENABLED")
  private boolean enabled = true;

  // The application is required in the mapping and sits at relative managed index 0.
  @ManyToOne(optional = false)
  @JoinColumn(name = "APPLICATION_ID", referencedColumnName = "ID", nullable = false)
  private ApplicationEntity application;
  
  // Platform is limited to 15 characters in the column and cannot be null.
  @javax.persistence.Column(name = "PLATFORM", length = 15, nullable = false)
  private String platform;
  
  // Lazily fetched, so when the entity is managed the getter's accessingField call gives the state
  // manager the chance to load it before the field is returned.
  @Basic(fetch = FetchType.LAZY)
  @javax.persistence.Column(name = "CONFIGSTR")
  @Lob
  private String configStr;
  
  @Basic(fetch = FetchType.LAZY)
  @javax.persistence.Column(name = "CONFIGDATA", length = Integer.MAX_VALUE)
  @Lob
  private byte[] configData;
  
  // Each accessor here delegates to its pcGet/pcSet helper rather than the field, so a managed
  // instance sees loads and dirty tracking.
  public Long getId()
  {
    return pcGetid(this);
  }
  
  public void setId(Long id)
  {
    pcSetid(this, id);
  }
  
  public String getName()
  {
    return pcGetname(this);
  }

  public void setName(String name)
  {
    pcSetname(this, name);
  }

  public boolean isEnabled()
  {
    return pcGetenabled(this);
  }

  public void setEnabled(boolean enabled)
  {
    pcSetenabled(this, enabled);
  }
  
  public void setPlatform(String platform) {
    pcSetplatform(this, platform);
  } 
  
  public String getPlatform() {
    return pcGetplatform(this);
  }
  
  public byte[] getConfigData() {
    return pcGetconfigData(this);
  }

  public void setConfigData(byte[] configData) {
    pcSetconfigData(this, configData);
  }
  
  public String getConfigStr() {
    return pcGetconfigStr(this);
  }

  public void setConfigStr(String configStr) {
    pcSetconfigStr(this, configStr);
  }
  
  public ApplicationEntity getApplication()
  {
    return pcGetapplication(this);
  }

  public void setApplication(ApplicationEntity application)
  {
    pcSetapplication(this, application);
  }
  
  // Depends only on the id; an unsaved entity hashes to 0. It agrees with equals, which also
  // compares ids alone.
  @Override
  public int hashCode()
  {
    return pcGetid(this) == null ? 0 : pcGetid(this).hashCode();
  }

  @Override
  public boolean equals (Object obj)
  {
    // An entity always equals itself, even when unsaved.
    if (this == obj)
      return true;
    if (obj != null && obj instanceof PushEnvironmentEntity) {
      PushEnvironmentEntity other = (PushEnvironmentEntity)obj;
      // With a null id this yields false, so two distinct unsaved instances are never equal, even
      // if every other field matches.
      return pcGetid(this) != null && pcGetid(this).equals(pcGetid(other));
    }
    else
      return false;
  }
  
  // Returns "null" for a null entity. Otherwise it reads the application's name, shown as null
  // when no application is set. configData is left out of the text.
  static String toPrimitiveString(PushEnvironmentEntity _do)
  {
    if(_do == null)
      return "null";
    
    // String.valueOf turns a missing id into the text "null" instead of failing. For id 42, name
    // "dev", no application and no configStr, the result is "id=42, application=null,
    // environment=dev, configStr=null".
    String doId = String.valueOf(_do.getId());
    ApplicationEntity application = _do.getApplication();
    return new StringBuilder().append("id=").append( doId )
                              .append(", application=").append( application == null ? null : application.getName() )
                              .append(", environment=").append( _do.getName() )
                              .append(", configStr=").append( _do.getConfigStr() )
                              .toString();

  }
  
  @Override
  public String toStringDebug(){
    return toPrimitiveString(this);
  }
  
  @Override public String getEntitySimpleName(){
     // It uses the runtime class, so a subclass instance reports its own simple name.
     return this.getClass().getSimpleName();
  }

  // OpenJPA enhancement contract
  @Override
  public int pcGetEnhancementContractVersion() {
    return 2;
  }
// A missing class is rethrown as NoClassDefFoundError, so the static initializer fails instead of
// keeping a null type.
static Class class$(String name){try{return Class.forName(name);}catch(ClassNotFoundException e){throw new NoClassDefFoundError(e.getMessage());}}
// Superclass fields are cleared first, then each of the seven managed fields here is reset to null
// or false.
protected void pcClearFields(){super.pcClearFields();this.application = null;this.configData = null;this.configStr = null;this.enabled = false;this.id = null;this.name = null;this.platform = null;}
// Builds an instance for the given manager and copies the key from the object id, which must be a
// LongId.
public PersistenceCapable pcNewInstance(StateManager sm,Object oid,boolean clear){PushEnvironmentEntity pc = new PushEnvironmentEntity();
if (clear) {pc.pcClearFields();
}pc.pcStateManager = sm;pc.pcCopyKeyFieldsFromObjectId(oid);return pc;
}
public PersistenceCapable pcNewInstance(StateManager sm,boolean clear){PushEnvironmentEntity pc = new PushEnvironmentEntity();
if (clear) {pc.pcClearFields();
}pc.pcStateManager = sm;return pc;
}
private static int pcInheritedFieldCount;private static String[] pcFieldNames;
private static Class[] pcFieldTypes;private static byte[] pcFieldFlags;private static Class pcPCSuperclass;
// Seven managed fields here, added to PushEntity's count. This total is what a subclass would use
// as its own inherited offset.
protected static int pcGetManagedFieldCount(){return 7 + PushEntity.pcGetManagedFieldCount();
}
// Turns the absolute index into a relative one. Example: with 3 inherited fields, index 7 gives i
// = 4, which loads id, while index 2 gives i = -1 and goes to PushEntity.
public void pcReplaceField(int index){int i = index - pcInheritedFieldCount;if (i < 0) {super.pcReplaceField (index);
return;
}switch (i){case 0:this.application = (ApplicationEntity) pcStateManager.replaceObjectField(this, index);
return;
case 1:this.configData = (byte[]) pcStateManager.replaceObjectField(this, index);
return;
case 2:this.configStr = (String) pcStateManager.replaceStringField(this, index);
return;
case 3:this.enabled = pcStateManager.replaceBooleanField(this, index);
return;
case 4:this.id = (Long) pcStateManager.replaceObjectField(this, index);
return;
case 5:this.name = (String) pcStateManager.replaceStringField(this, index);
return;
case 6:this.platform = (String) pcStateManager.replaceStringField(this, index);
return;
default:throw new IllegalArgumentException();
}}
public void pcReplaceFields (int[] indices){for (int i = 0; i < indices.length; i++) {pcReplaceField (indices[i]);
}}
// This is the reverse of pcReplaceField. It hands the current field value to the state manager,
// using the same relative index layout.
public void pcProvideField (int index){int i = index - pcInheritedFieldCount;if (i < 0) {super.pcProvideField (index);
return;
}switch (i){case 0:pcStateManager.providedObjectField(this, index, this.application);
return;
case 1:pcStateManager.providedObjectField(this, index, this.configData);
return;
case 2:pcStateManager.providedStringField(this, index, this.configStr);
return;
case 3:pcStateManager.providedBooleanField(this, index, this.enabled);
return;
case 4:pcStateManager.providedObjectField(this, index, this.id);
return;
case 5:pcStateManager.providedStringField(this, index, this.name);
return;
case 6:pcStateManager.providedStringField(this, index, this.platform);
return;
default:throw new IllegalArgumentException();
}}
public void pcProvideFields (int[] indices){for (int i = 0; i < indices.length; i++) {pcProvideField (indices[i]);
}}
// The field is copied by reference, so for configData both instances share one byte array
// afterwards.
protected void pcCopyField(PushEnvironmentEntity sourceEntity,int index){int i = index - pcInheritedFieldCount;if (i < 0) {super.pcCopyField (sourceEntity, index);
return;
}switch (i){case 0:this.application = sourceEntity.application;
return;
case 1:this.configData = sourceEntity.configData;
return;
case 2:this.configStr = sourceEntity.configStr;
return;
case 3:this.enabled = sourceEntity.enabled;
return;
case 4:this.id = sourceEntity.id;
return;
case 5:this.name = sourceEntity.name;
return;
case 6:this.platform = sourceEntity.platform;
return;
default:throw new IllegalArgumentException();
}}
// Copying is allowed only between instances held by the same non-null state manager. A different
// manager gives IllegalArgumentException, and no manager gives IllegalStateException.
public void pcCopyFields (Object obj, int[] indices){PushEnvironmentEntity sourceEntity = (PushEnvironmentEntity) obj;if (sourceEntity.pcStateManager != pcStateManager) {throw new IllegalArgumentException();
}if (pcStateManager == null) {throw new IllegalStateException();
}for (int i = 0; i < indices.length; i++) {pcCopyField (sourceEntity, indices[i]);
}}
// Both overloads that copy key fields into an object id always throw InternalException.
public void pcCopyKeyFieldsToObjectId(FieldSupplier fm,Object obj){throw new InternalException();
}
public void pcCopyKeyFieldsToObjectId(Object obj){throw new InternalException();
}
// Stores the LongId value into absolute slot 4 + pcInheritedFieldCount, which is id in the
// pcFieldNames order.
public void pcCopyKeyFieldsFromObjectId(FieldConsumer fm,Object obj){super.pcCopyKeyFieldsFromObjectId(fm, obj);LongId oid = (LongId) obj;
fm.storeObjectField(4 + pcInheritedFieldCount, new Long (oid.getId()));
}
public void pcCopyKeyFieldsFromObjectId(Object obj){super.pcCopyKeyFieldsFromObjectId(obj);LongId oid = (LongId) obj;
this.id = new Long (oid.getId());
}
// Builds the id from its string form, so the argument must be a String.
public Object pcNewObjectIdInstance(Object obj){return new LongId(class$("com.ibm.ralsalor.dataaccess.jpa.entity.PushEnvironmentEntity"), (String) obj);
}
// Wraps the current id field, which may be null before insert.
public Object pcNewObjectIdInstance(){return new LongId(class$("com.ibm.ralsalor.dataaccess.jpa.entity.PushEnvironmentEntity"), this.id);
}
static Class pushEntityClass;
static Class applicationEntityClass;
static Class byteArrayClass;
static Class stringClass;
static Class longClass;
static Class pushEnvironmentEntityClass;
static {
// The inherited offset is read once at class load and used by every index calculation in this
// class.
pcInheritedFieldCount = PushEntity.pcGetManagedFieldCount ();
pcPCSuperclass = (pushEntityClass!=null?pushEntityClass:(pushEntityClass = class$("com.ibm.ralsalor.dataaccess.jpa.entity.PushEntity")));
// The order of these names fixes the relative indices used in every switch and helper. Reordering
// them without changing the cases would attach values to the wrong fields.
pcFieldNames = (new String[]{"application","configData","configStr","enabled","id","name","platform"});
// Types line up one-to-one with pcFieldNames. The Class fields are filled lazily, so String is
// loaded once and reused for the three string entries. Registration passes a fresh instance
// together with the names, types and flags.
pcFieldTypes = (new Class[]{(applicationEntityClass!=null?applicationEntityClass:(applicationEntityClass = class$("com.ibm.ralsalor.dataaccess.jpa.entity.ApplicationEntity"))),
(byteArrayClass!=null?byteArrayClass:(byteArrayClass = class$("[B"))),(stringClass!=null?stringClass:(stringClass = class$("java.lang.String"))),boolean.class,
(longClass!=null?longClass:(longClass = class$("java.lang.Long"))),(stringClass!=null?stringClass:(stringClass = class$("java.lang.String"))),(stringClass!=null?stringClass:(stringClass = class$("java.lang.String")))
});pcFieldFlags = (new byte[]{26, 21, 21, 26, 26, 26, 26
});PCRegistry.register((pushEnvironmentEntityClass!=null?pushEnvironmentEntityClass:(pushEnvironmentEntityClass = class$("com.ibm.ralsalor.dataaccess.jpa.entity.PushEnvironmentEntity"))), pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass, "PushEnvironmentEntity", new PushEnvironmentEntity ());}
// Every getter helper follows this pattern: return the field directly when unmanaged, otherwise
// call accessingField with the absolute index first.
private static final ApplicationEntity pcGetapplication(PushEnvironmentEntity inst){if(inst.pcStateManager == null)
return inst.application;
int i = pcInheritedFieldCount + 0;
inst.pcStateManager.accessingField(i);
return inst.application;}
// Every setter helper follows this pattern. When managed, the assignment goes through
// settingObjectField with the old and new values instead of writing the field directly.
private static final void pcSetapplication(PushEnvironmentEntity inst,ApplicationEntity val){if (inst.pcStateManager == null) {inst.application = val;
return;
}inst.pcStateManager.settingObjectField(inst, pcInheritedFieldCount + 0, inst.application, val, 0);
}
private static final byte[] pcGetconfigData(PushEnvironmentEntity inst){if(inst.pcStateManager == null)
return inst.configData;
int i = pcInheritedFieldCount + 1;
inst.pcStateManager.accessingField(i);
return inst.configData;}
private static final void pcSetconfigData(PushEnvironmentEntity inst,byte[] val){if (inst.pcStateManager == null) {inst.configData = val;
return;
}inst.pcStateManager.settingObjectField(inst, pcInheritedFieldCount + 1, inst.configData, val, 0);
}
private static final String pcGetconfigStr(PushEnvironmentEntity inst){if(inst.pcStateManager == null)
return inst.configStr;
int i = pcInheritedFieldCount + 2;
inst.pcStateManager.accessingField(i);
return inst.configStr;}
private static final void pcSetconfigStr(PushEnvironmentEntity inst,String val){if (inst.pcStateManager == null) {inst.configStr = val;
return;
}inst.pcStateManager.settingStringField(inst, pcInheritedFieldCount + 2, inst.configStr, val, 0);
}
// Returns the primitive directly, so an unmanaged, uncleared instance reports the default true.
private static final boolean pcGetenabled(PushEnvironmentEntity inst){if(inst.pcStateManager == null)
return inst.enabled;
int i = pcInheritedFieldCount + 3;
inst.pcStateManager.accessingField(i);
return inst.enabled;}
private static final void pcSetenabled(PushEnvironmentEntity inst,boolean val){if (inst.pcStateManager == null) {inst.enabled = val;
return;
}inst.pcStateManager.settingBooleanField(inst, pcInheritedFieldCount + 3, inst.enabled, val, 0);
}
private static final Long pcGetid(PushEnvironmentEntity inst){if(inst.pcStateManager == null)
return inst.id;
int i = pcInheritedFieldCount + 4;
inst.pcStateManager.accessingField(i);
return inst.id;}
private static final void pcSetid(PushEnvironmentEntity inst,Long val){if (inst.pcStateManager == null) {inst.id = val;
return;
}inst.pcStateManager.settingObjectField(inst, pcInheritedFieldCount + 4, inst.id, val, 0);
}
private static final String pcGetname(PushEnvironmentEntity inst){if(inst.pcStateManager == null)
return inst.name;
int i = pcInheritedFieldCount + 5;
inst.pcStateManager.accessingField(i);
return inst.name;}
private static final void pcSetname(PushEnvironmentEntity inst,String val){if (inst.pcStateManager == null) {inst.name = val;
return;
}inst.pcStateManager.settingStringField(inst, pcInheritedFieldCount + 5, inst.name, val, 0);
}
private static final String pcGetplatform(PushEnvironmentEntity inst){if(inst.pcStateManager == null)
return inst.platform;
int i = pcInheritedFieldCount + 6;
inst.pcStateManager.accessingField(i);
return inst.platform;}
private static final void pcSetplatform(PushEnvironmentEntity inst,String val){if (inst.pcStateManager == null) {inst.platform = val;
return;
}inst.pcStateManager.settingStringField(inst, pcInheritedFieldCount + 6, inst.platform, val, 0);
}
// The pcSerializing() result is taken before the fields are written, and only when it was set is
// the detached state cleared after the default write.
private void writeObject(ObjectOutputStream s) throws IOException{boolean writeDetached = pcSerializing ();
s.defaultWriteObject ();if (writeDetached) {pcSetDetachedState (null);
}}
// The instance is marked as DESERIALIZED before the default read restores its fields.
private void readObject(ObjectInputStream s) throws IOException,ClassNotFoundException{pcSetDetachedState (PersistenceCapable.DESERIALIZED);
s.defaultReadObject ();}
}
