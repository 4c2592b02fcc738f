/*
 * Persistent base entity that adds two timestamp strings, createdTime and lastUpdatedTime, to
 * BaseEntity and implements the OpenJPA PersistenceCapable contract by hand. Public getters and
 * setters turn null into an empty string and cut values to 254 characters. They reach the fields
 * through static pcGet/pcSet helpers, which go through the attached StateManager when there is
 * one. The StateManager loads and saves values through pcReplaceField and pcProvideField using
 * absolute field indexes, where 0 is createdTime and 1 is lastUpdatedTime, offset by
 * pcInheritedFieldCount. A static initialiser registers the field names, types and flags with
 * PCRegistry when the class loads, and the serialization hooks keep the detached state consistent.
 */
package com.ibm.ralsalor.admin.entity;

import com.ibm.ralsalor.admin.common.annotations.GeneratedEntityMethod;
import com.ibm.ralsalor.admin.common.util.exceptions.SystemException;
import com.ibm.ralsalor.admin.datastore.DataStoreManager;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.MappedSuperclass;

import org.apache.openjpa.enhance.FieldConsumer;
import org.apache.openjpa.enhance.FieldSupplier;
import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.RedefinitionHelper;
import org.apache.openjpa.enhance.StateManager;
import org.apache.openjpa.util.UserException;

@MappedSuperclass
public abstract class BeaconBaseEntity extends BaseEntity implements Serializable, Debuggable, PersistenceCapable {
   /**
    * Column length 254 matches the limit the setters enforce by truncation.
    */
   @Column(name = "CREATED_TIME", length = 254)
   private String createdTime;
   @Column(name = "LAST_UPDATED_TIME", length = 254)
   private String lastUpdatedTime;

   /**
    * @param pEntityType
    */
   public BeaconBaseEntity(final String pEntityType) {
      super(pEntityType);
   }
   
   @GeneratedEntityMethod
   public String getCreatedTime() {
      prepareForGetter();
      // A stored null reads back as "", for example after pcClearFields or after copyFrom copied a
      // null.
      return (pcGetcreatedTime(this) != null ? pcGetcreatedTime(this) : "");
   }

   @GeneratedEntityMethod
   public void setCreatedTime(final String pCreatedTime) {
      prepareForSetter();
      String newCreatedTime = pCreatedTime;
      // A 300-character value is cut to its first 254 characters, and null is stored as ""
      // instead.
      if (newCreatedTime != null && newCreatedTime.length() > 254) {
         newCreatedTime = newCreatedTime.substring(0, 254);
      }
      pcSetcreatedTime(this, newCreatedTime != null ? newCreatedTime : "");
   }

   @GeneratedEntityMethod
   public String getLastUpdatedTime() {
      prepareForGetter();
      return (pcGetlastUpdatedTime(this) != null ? pcGetlastUpdatedTime(this) : "");
   }

   @GeneratedEntityMethod
   public void setLastUpdatedTime(final String pLastUpdatedTime) {
      prepareForSetter();
      String newLastUpdatedTime = pLastUpdatedTime;
      // Same rule as setCreatedTime: anything over 254 characters is cut, and null becomes "".
      if (newLastUpdatedTime != null && newLastUpdatedTime.length() > 254) {
         newLastUpdatedTime = newLastUpdatedTime.substring(0, 254);
      }
      pcSetlastUpdatedTime(this, newLastUpdatedTime != null ? newLastUpdatedTime : "");
   }

   @GeneratedEntityMethod
   @Override
   public void copyFrom(final DataStoreManager pDSM, final BaseEntity pOriginal, final boolean pOnRefresh) {
      // The cast is unchecked, so pOriginal must be a BeaconBaseEntity or a ClassCastException is
      // thrown.
      BeaconBaseEntity baseOriginal = (BeaconBaseEntity)pOriginal;
      // Raw stored values are copied through the pc helpers, so the null-to-empty and truncation
      // rules of the public setters do not apply here; the parent's fields are copied afterwards
      // by super.copyFrom.
      pcSetcreatedTime(this, pcGetcreatedTime(baseOriginal));
      pcSetlastUpdatedTime(this, pcGetlastUpdatedTime(baseOriginal));
      super.copyFrom(pDSM, pOriginal, pOnRefresh);
   }

   @GeneratedEntityMethod
   @Override
   public void afterRead(final DataStoreManager pDSM, final Long pGeneratedId) {
      super.afterRead(pDSM, pGeneratedId);
   }

   @GeneratedEntityMethod
   @Override
   public void onPersist(final DataStoreManager pDSM, final Long pCurrentGeneratedId, final String pCurrentDocId) {
      super.onPersist(pDSM, pCurrentGeneratedId, pCurrentDocId);
   }

   @GeneratedEntityMethod
   @Override
   public void onRollback(final DataStoreManager pDSM) {
      // Only roll back entities that were changed since they were loaded
      boolean flag = isModifiedSinceLoading();
      if (flag) {
         super.onRollback(pDSM);
      }
   }
   
   @GeneratedEntityMethod
   @Override
   public boolean prepareForWrite(final DataStoreManager pDSM) throws SystemException {
      return super.prepareForWrite(pDSM);
   }

   @GeneratedEntityMethod
   @Override
   public List<BaseEntity> prepareForDelete(final DataStoreManager pDSM) {
      return super.prepareForDelete(pDSM);
   }

   @GeneratedEntityMethod
   @Override
   public boolean equals(Object pObj) {
      // instanceof also rejects null, so super.equals only ever sees BeaconBaseEntity instances.
      if (!(pObj instanceof BeaconBaseEntity)) {
         return false;
      }
      return super.equals(pObj);
   }

   @GeneratedEntityMethod
   @Override
   public String getEntitySimpleName() {
      // Uses the runtime class, so a subclass instance reports its own simple name.
      return this.getClass().getSimpleName();
   }
   
@Override
   public int pcGetEnhancementContractVersion() {
      return 2;
   }

   public BeaconBaseEntity() {
      // The no-argument constructor passes null as the entity type.
      super(null);
   }

   /**
    * Stays 0 because pcPCSuperclass is null, so absolute field indexes equal the local ones.
    */
   private static int pcInheritedFieldCount = 0;
   private static String[] pcFieldNames;
   private static Class[] pcFieldTypes;
   private static byte[] pcFieldFlags;
   private static Class pcPCSuperclass = null;
   /**
    * Null while the entity is unmanaged; every pc method checks it and then falls back to plain
    * field access or a default answer.
    */
   protected transient StateManager pcStateManager;
   static Class stringClass;
   static Class beaconBaseEntityClass;

   /**
    * Turns ClassNotFoundException into NoClassDefFoundError, which is unchecked, so the static
    * initialiser can call this directly.
    */
   static Class classForName(String pClassName) {
      try {
         return Class.forName(pClassName);
      } catch (ClassNotFoundException e) {
         throw new NoClassDefFoundError(e.getMessage());
      }
   }

   /**
    * Resets both fields to null; the public getters then return "".
    */
   protected void pcClearFields() {
      createdTime = null;
      lastUpdatedTime = null;
   }

   public PersistenceCapable pcNewInstance(StateManager pcStateManager, Object oid, boolean clear) {
      // Both overloads throw UserException instead of creating an instance, so a StateManager
      // cannot build this type through them.
      UserException exception = new UserException();
      throw exception;
   }

   public PersistenceCapable pcNewInstance(StateManager pcStateManager, boolean clear) {
      UserException exception = new UserException();
      throw exception;
   }

   protected static int pcGetManagedFieldCount() {
      return 2;
   }

   public void pcReplaceField(int fieldIndex) {
      // Example: with pcInheritedFieldCount at 0, fieldIndex 1 maps to lastUpdatedTime, while 2 or
      // -1 throws IllegalArgumentException.
      int index = fieldIndex - this.pcInheritedFieldCount;
      if (index < 0) {
         throw new IllegalArgumentException();
      } else {
         switch(index) {
         case 0:
            // The StateManager supplies the value, which is how it loads or resets the field.
            this.createdTime = this.pcStateManager.replaceStringField(this, fieldIndex);
            return;
         case 1:
            this.lastUpdatedTime = this.pcStateManager.replaceStringField(this, fieldIndex);
            return;
         default:
            throw new IllegalArgumentException();
         }
      }
   }

   public void pcReplaceFields(int[] fieldIndices) {
      int count = fieldIndices.length;

      for(int i = 0; i < count; ++i) {
         // Each index is handled on its own, so an invalid entry throws after the earlier entries
         // have already been replaced.
         this.pcReplaceField(fieldIndices[i]);
      }

   }

   public void pcProvideField(int fieldIndex) {
      int index = fieldIndex - this.pcInheritedFieldCount;
      if (index < 0) {
         throw new IllegalArgumentException();
      } else {
         switch(index) {
         case 0:
            // Hands the current value to the StateManager, which is how it reads the field for
            // storage.
            this.pcStateManager.providedStringField(this, fieldIndex, this.createdTime);
            return;
         case 1:
            this.pcStateManager.providedStringField(this, fieldIndex, this.lastUpdatedTime);
            return;
         default:
            throw new IllegalArgumentException();
         }
      }
   }

   public void pcProvideFields(int[] fieldIndices) {
      int count = fieldIndices.length;

      for(int i = 0; i < count; ++i) {
         this.pcProvideField(fieldIndices[i]);
      }

   }

   /**
    * Copies raw field values without notifying any StateManager; pcCopyFields calls it only after
    * checking that both entities share one.
    */
   protected void pcCopyField(BeaconBaseEntity source, int fieldIndex) {
      int index = fieldIndex - this.pcInheritedFieldCount;
      if (index < 0) {
         throw new IllegalArgumentException();
      } else {
         switch(index) {
         case 0:
            this.createdTime = source.createdTime;
            return;
         case 1:
            this.lastUpdatedTime = source.lastUpdatedTime;
            return;
         default:
            throw new IllegalArgumentException();
         }
      }
   }

   public void pcCopyFields(Object sourceObject, int[] fieldIndices) {
      BeaconBaseEntity source = (BeaconBaseEntity)sourceObject;
      // Source and target must share the same StateManager, and it must not be null. The first
      // check fails if only one entity is managed, and the second fails if both are unmanaged.
      if (source.pcStateManager != this.pcStateManager) {
         throw new IllegalArgumentException();
      } else if (this.pcStateManager == null) {
         throw new IllegalStateException();
      } else {
         int count = fieldIndices.length;

         for(int i = 0; i < count; ++i) {
            this.pcCopyField(source, fieldIndices[i]);
         }

      }
   }

   public Object pcGetGenericContext() {
      return this.pcStateManager == null ? null : this.pcStateManager.getGenericContext();
   }

   public Object pcFetchObjectId() {
      return this.pcStateManager == null ? null : this.pcStateManager.fetchObjectId();
   }

   public boolean pcIsDeleted() {
      return this.pcStateManager == null ? false : this.pcStateManager.isDeleted();
   }

   public boolean pcIsDirty() {
      if (this.pcStateManager == null) {
         return false;
      } else {
         StateManager stateManager = this.pcStateManager;
         RedefinitionHelper.dirtyCheck(stateManager);
         return stateManager.isDirty();
      }
   }

   public boolean pcIsNew() {
      return this.pcStateManager == null ? false : this.pcStateManager.isNew();
   }

   public boolean pcIsPersistent() {
      return this.pcStateManager == null ? false : this.pcStateManager.isPersistent();
   }

   public boolean pcIsTransactional() {
      return this.pcStateManager == null ? false : this.pcStateManager.isTransactional();
   }

   public boolean pcSerializing() {
      return this.pcStateManager == null ? false : this.pcStateManager.serializing();
   }

   public void pcDirty(String fieldName) {
      if (this.pcStateManager == null) {
         // Unmanaged entities ignore the call, so the change is not recorded anywhere.
         ;
      } else {
         this.pcStateManager.dirty(fieldName);
      }
   }

   public StateManager pcGetStateManager() {
      return this.pcStateManager;
   }

   public Object pcGetVersion() {
      return this.pcStateManager == null ? null : this.pcStateManager.getVersion();
   }

   public synchronized void pcReplaceStateManager(StateManager stateManager) throws SecurityException {
      // An existing manager decides the replacement, and its return value becomes the new manager;
      // synchronized stops two replacements from interleaving.
      if (this.pcStateManager != null) {
         this.pcStateManager = this.pcStateManager.replaceStateManager(stateManager);
      } else {
         this.pcStateManager = stateManager;
      }

   }

   /**
    * The key-field copy methods do nothing, and both pcNewObjectIdInstance overloads return null;
    * neither of the two managed fields takes part in an object id here.
    */
   public void pcCopyKeyFieldsToObjectId(FieldSupplier supplier, Object oid) {
   }

   public void pcCopyKeyFieldsToObjectId(Object oid) {
   }

   public void pcCopyKeyFieldsFromObjectId(FieldConsumer consumer, Object oid) {
   }

   public void pcCopyKeyFieldsFromObjectId(Object oid) {
   }

   public Object pcNewObjectIdInstance() {
      return null;
   }

   public Object pcNewObjectIdInstance(Object key) {
      return null;
   }

   private static final String pcGetcreatedTime(BeaconBaseEntity entity) {
      if (entity.pcStateManager == null) {
         return entity.createdTime;
      } else {
         int fieldIndex = pcInheritedFieldCount + 0;
         // accessingField lets the StateManager load the field before it is read; index 0 is
         // createdTime.
         entity.pcStateManager.accessingField(fieldIndex);
         return entity.createdTime;
      }
   }

   private static final void pcSetcreatedTime(BeaconBaseEntity entity, String value) {
      if (entity.pcStateManager == null) {
         entity.createdTime = value;
      } else {
         // The field is not assigned here; the StateManager receives the old and new values and is
         // left to store the new one.
         entity.pcStateManager.settingStringField(entity, pcInheritedFieldCount + 0, entity.createdTime, value, 0);
      }
   }

   private static final String pcGetlastUpdatedTime(BeaconBaseEntity entity) {
      if (entity.pcStateManager == null) {
         return entity.lastUpdatedTime;
      } else {
         int fieldIndex = pcInheritedFieldCount + 1;
         // Index 1 is lastUpdatedTime, with the same load-before-read step as for createdTime.
         entity.pcStateManager.accessingField(fieldIndex);
         return entity.lastUpdatedTime;
      }
   }

   private static final void pcSetlastUpdatedTime(BeaconBaseEntity entity, String value) {
      if (entity.pcStateManager == null) {
         entity.lastUpdatedTime = value;
      } else {
         // As in pcSetcreatedTime, the StateManager gets the old and new values and stores the new
         // one.
         entity.pcStateManager.settingStringField(entity, pcInheritedFieldCount + 1, entity.lastUpdatedTime, value, 0);
      }
   }

   /**
    * Transient, so default serialization does not write it; readObject sets it to DESERIALIZED
    * instead.
    */
   private transient Object pcDetachedState;
   private static final long serialVersionUID = 9190659329803837123L;

   public Boolean pcIsDetached() {
      if (this.pcStateManager != null) {
         if (this.pcStateManager.isDetached()) {
            return Boolean.TRUE;
         } else {
            return Boolean.FALSE;
         }
      } else if (this.pcGetDetachedState() != null && this.pcGetDetachedState() != PersistenceCapable.DESERIALIZED) {
         return Boolean.TRUE;
      } else if (!this.pcisDetachedStateDefinitive()) {
         return null;
      } else {
         return this.pcGetDetachedState() == null ? Boolean.FALSE : null;
      }
   }

   private boolean pcisDetachedStateDefinitive() {
      return false;
   }

   public Object pcGetDetachedState() {
      return this.pcDetachedState;
   }

   public void pcSetDetachedState(Object detachedState) {
      this.pcDetachedState = detachedState;
   }

   private void writeObject(ObjectOutputStream stream) throws IOException {
      // Read before writing, because the StateManager's serializing flag decides whether the
      // detached state is cleared afterwards.
      boolean serializing = this.pcSerializing();
      stream.defaultWriteObject();
      if (serializing) {
         this.pcSetDetachedState((Object)null);
      }

   }

   private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
      // Marked before the fields are read, so pcIsDetached without a StateManager reports null
      // rather than TRUE for the copy.
      this.pcSetDetachedState(PersistenceCapable.DESERIALIZED);
      stream.defaultReadObject();
   }

   static {
      // The order of names and types fixes the field indexes: 0 is createdTime and 1 is
      // lastUpdatedTime, matching every switch in this class.
      pcFieldNames = new String[]{"createdTime", "lastUpdatedTime"};
      // stringClass is looked up once and then reused for both entries.
      pcFieldTypes = new Class[]{stringClass != null
            ? stringClass : (stringClass = classForName("java.lang.String")),
            stringClass != null
            ? stringClass : (stringClass = classForName("java.lang.String"))};
      pcFieldFlags = new byte[]{26, 26};
      // Registration passes pcPCSuperclass, which is null, so no persistence-capable superclass is
      // recorded.
      PCRegistry.register(beaconBaseEntityClass != null
            ? beaconBaseEntityClass
            : (beaconBaseEntityClass = classForName("com.ibm.ralsalor.admin.entity.BeaconBaseEntity")), pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass, null, null);
   }
}
