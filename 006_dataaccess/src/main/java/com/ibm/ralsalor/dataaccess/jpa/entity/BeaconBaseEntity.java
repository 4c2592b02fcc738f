/*
 * Maps creation and last-update timestamps, stored as strings, for entity subclasses, and
 * implements OpenJPA's PersistenceCapable contract by hand. The public getters and setters call
 * static pc helpers. When a StateManager is attached, these helpers report every read to it and
 * hand it the old and new values on every write; with none attached they use the fields directly.
 * The manager loads and flushes values through pcReplaceField and pcProvideField, which take
 * absolute field indices offset by pcInheritedFieldCount. Custom serialization marks deserialized
 * copies and clears detached state after a managed write.
 */
package com.ibm.ralsalor.dataaccess.jpa.entity;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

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
public abstract class BeaconBaseEntity
implements Serializable, Debuggable, PersistenceCapable {

  @Column(name = "CREATED_TIME", length=254)
  private String createdTime;

  @Column(name = "LAST_UPDATED_TIME", length=254)
  private String lastUpdatedTime;

  /**
   * Going through the pc helpers instead of the field lets an attached StateManager see each
   * access; assigning the field directly would skip its change tracking.
   */
  public String getCreatedTime () {return pcGetcreatedTime(this);}

  public void setCreatedTime (java.lang.String createdTime) {pcSetcreatedTime(this, createdTime);}

  public  String getLastUpdatedTime () {return pcGetlastUpdatedTime(this);}

  public  void setLastUpdatedTime (String lastUpdatedTime) {pcSetlastUpdatedTime(this, lastUpdatedTime);}

    /**
     * Zero because pcPCSuperclass is null, so no persistent fields are inherited; absolute index
     * equals local index, giving createdTime 0 and lastUpdatedTime 1.
     */
    private static int pcInheritedFieldCount = 0;

    /**
     * Position in these arrays is the field index, so their order must match the switch cases
     * below and the constants passed in the pc accessors.
     */
    private static String[] pcFieldNames = new String[] {
       "createdTime", "lastUpdatedTime"
    };

    private static Class[] pcFieldTypes = new Class[] {
        java.lang.String.class, java.lang.String.class
    };

    private static byte[] pcFieldFlags = new byte[] {
        (byte) 26, (byte) 26
    };

    public int pcGetEnhancementContractVersion () {
      return 2;
    }

    private static Class pcPCSuperclass = null;
    static Class stringClass;
    static Class beaconBaseEntityClass;

    // Registers the managed field metadata with OpenJPA.
    static {
      // The Class object is resolved once through classForName and cached in beaconBaseEntityClass
      // before registration.
      PCRegistry.register ((beaconBaseEntityClass == null)
            ? (beaconBaseEntityClass = classForName("com.ibm.ralsalor.dataaccess.jpa.entity.BeaconBaseEntity"))
            : beaconBaseEntityClass, pcFieldNames, pcFieldTypes,
            pcFieldFlags, pcPCSuperclass, null, null);
    }

    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            // Turns the checked exception into an Error so the static initializer, which cannot
            // throw checked exceptions, can still fail loudly.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    protected void pcClearFields() {
        this.createdTime = null;
        this.lastUpdatedTime = null;
    }

    /**
     * The class is abstract, so a manager can never build an instance of it and both factory
     * methods refuse with UserException.
     */
    public PersistenceCapable pcNewInstance(StateManager manager,
        Object objectId, boolean clear) {
        throw new UserException();
    }

    public PersistenceCapable pcNewInstance(StateManager manager, boolean clear) {
        throw new UserException();
    }

    protected static int pcGetManagedFieldCount() {
        return 2;
    }

    /**
     * Example: the manager passes 1, the offset of 0 leaves 1, and lastUpdatedTime takes the value
     * the manager returns; a negative index or one of 2 or more throws IllegalArgumentException.
     */
    public void pcReplaceField(int index) {
        index -= pcInheritedFieldCount;
        if (index < 0)
            throw new IllegalArgumentException();
        switch (index) {
        case 0:
            this.createdTime = this.pcStateManager.replaceStringField(this,
                pcInheritedFieldCount + 0);
            break;
        case 1:
            this.lastUpdatedTime = this.pcStateManager.replaceStringField(this,
                pcInheritedFieldCount + 1);
            break;
        default:
            throw new IllegalArgumentException();
        }
    }

    /**
     * Indices are applied in array order with no duplicate check, so a repeated index asks the
     * manager for that value twice.
     */
    public void pcReplaceFields(int[] indices) {
        for (int index = 0;
             index < indices.length; index++)
            pcReplaceField(indices[index]);
    }

    /**
     * The reverse of pcReplaceField: it pushes the current field value to the manager, for example
     * when flushing.
     */
    public void pcProvideField(int index) {
        index -= pcInheritedFieldCount;
        if (index < 0)
            throw new IllegalArgumentException();
        switch (index) {
        case 0:
            this.pcStateManager.providedStringField(this,
                pcInheritedFieldCount + 0, this.createdTime);
            break;
        case 1:
            this.pcStateManager.providedStringField(this,
                pcInheritedFieldCount + 1, this.lastUpdatedTime);
            break;
        default:
            throw new IllegalArgumentException();
        }
    }

    public void pcProvideFields(int[] indices) {
        for (int index = 0;
             index < indices.length; index++)
            pcProvideField(indices[index]);
    }

    /**
     * Assigns straight from the source's field and does not notify the StateManager.
     */
    protected void pcCopyField(BeaconBaseEntity source, int index) {
        index -= pcInheritedFieldCount;
        if (index < 0)
            throw new IllegalArgumentException();
        switch (index) {
        case 0:
            this.createdTime = source.createdTime;
            break;
        case 1:
            this.lastUpdatedTime = source.lastUpdatedTime;
            break;
        default:
            throw new IllegalArgumentException();
        }
    }

    /**
     * The identity check runs before the null check, so two unmanaged instances pass the first
     * test and then fail with IllegalStateException.
     */
    public void pcCopyFields(Object fromObject, int[] indices) {
        BeaconBaseEntity fromObjectCasted = (BeaconBaseEntity) fromObject;
        if (fromObjectCasted.pcStateManager != this.pcStateManager)
            throw new IllegalArgumentException();
        if (this.pcStateManager == null)
            throw new IllegalStateException();
        for (int index = 0; index < indices.length; index++)
            pcCopyField(fromObjectCasted, indices[index]);
    }

    public Object pcGetGenericContext() {
        if (this.pcStateManager == null)
            return null;
        return this.pcStateManager.getGenericContext();
    }

    public Object pcFetchObjectId() {
        if (this.pcStateManager == null)
            return null;
        return this.pcStateManager.fetchObjectId();
    }

    public boolean pcIsDeleted() {
        if (this.pcStateManager == null)
            return false;
        return this.pcStateManager.isDeleted();
    }

    /**
     * dirtyCheck runs before isDirty so that changes made without going through the setters can be
     * detected before the answer is given.
     */
    public boolean pcIsDirty() {
      if(this.pcStateManager == null) {
        return(false);
      }
      else {
        StateManager sm = this.pcStateManager;
        RedefinitionHelper.dirtyCheck(sm);
        return(sm.isDirty());
      }
    }

    public boolean pcIsNew() {
        if (this.pcStateManager == null)
            return false;
        return this.pcStateManager.isNew();
    }

    public boolean pcIsPersistent() {
        if (this.pcStateManager == null)
            return false;
        return this.pcStateManager.isPersistent();
    }

    public boolean pcIsTransactional() {
        if (this.pcStateManager == null)
            return false;
        return this.pcStateManager.isTransactional();
    }

    public boolean pcSerializing() {
        if (this.pcStateManager == null)
            return false;
        return this.pcStateManager.serializing();
    }

    public void pcDirty(String fieldName) {
        if (this.pcStateManager == null)
            return;
        this.pcStateManager.dirty(fieldName);
    }

    public StateManager pcGetStateManager() {
        return this.pcStateManager;
    }

    public Object pcGetVersion() {
        if (this.pcStateManager == null)
            return null;
        return this.pcStateManager.getVersion();
    }

    /**
     * Synchronized so that two concurrent attachments cannot both see a null manager; an existing
     * manager decides what replaces it.
     */
    public synchronized void pcReplaceStateManager(StateManager sm)
        throws SecurityException {
        if (this.pcStateManager != null) {
            this.pcStateManager = this.pcStateManager.replaceStateManager(sm);
            return;
        }
        this.pcStateManager = sm;
    }

    /**
     * This class declares no primary key fields, so the object-id copy methods have nothing to
     * transfer and the id factories return null.
     */
    public void pcCopyKeyFieldsToObjectId(FieldSupplier supplier,
                                                             Object objectId) {
    }

    public void pcCopyKeyFieldsToObjectId(Object objectId) {
    }

    public void pcCopyKeyFieldsFromObjectId(FieldConsumer consumer,
                                                               Object objectId) {
    }

    public void pcCopyKeyFieldsFromObjectId(Object objectId) {
    }

    public Object pcNewObjectIdInstance() {
        return null;
    }

    public Object pcNewObjectIdInstance(Object key) {
        return null;
    }

    protected transient StateManager pcStateManager;

    /**
     * The manager is told about the read before the field is returned, giving it a chance to load
     * the value first.
     */
    private static final String pcGetcreatedTime(BeaconBaseEntity entity) {
        if (entity.pcStateManager == null)
            return entity.createdTime;
        entity.pcStateManager.accessingField(pcInheritedFieldCount + 0);
        return entity.createdTime;
    }

    private static final void pcSetcreatedTime(BeaconBaseEntity entity, String createdTime) {
        if (entity.pcStateManager == null) {
            entity.createdTime = createdTime;
            return;
        }
        // The field is not assigned here; the manager receives the old and new values and writes
        // the field back itself, which is how the change is tracked.
        entity.pcStateManager.settingStringField(entity,
            pcInheritedFieldCount + 0, entity.createdTime, createdTime,
            0);
    }

    private static final String pcGetlastUpdatedTime(BeaconBaseEntity entity) {
        if (entity.pcStateManager == null)
            return entity.lastUpdatedTime;
        entity.pcStateManager.accessingField(pcInheritedFieldCount + 1);
        return entity.lastUpdatedTime;
    }

    private static final void pcSetlastUpdatedTime(BeaconBaseEntity entity, String lastUpdatedTime) {
        if (entity.pcStateManager == null) {
            entity.lastUpdatedTime = lastUpdatedTime;
            return;
        }
        entity.pcStateManager.settingStringField(entity,
            pcInheritedFieldCount + 1, entity.lastUpdatedTime, lastUpdatedTime,
            0);
    }

    /**
     * The checks run in order: an attached manager decides alone; otherwise non-null detached
     * state other than DESERIALIZED means true. Because pcisDetachedStateDefinitive returns false,
     * every remaining case yields null, meaning unknown. Example: a freshly deserialized,
     * unmanaged instance holds DESERIALIZED and gets null.
     */
    public Boolean pcIsDetached() {
        if (pcStateManager != null)
            if (pcStateManager.isDetached())
                return Boolean.TRUE;
            else
                return Boolean.FALSE;
        if (pcGetDetachedState() != null && pcGetDetachedState() !=
            PersistenceCapable.DESERIALIZED)
            return Boolean.TRUE;

        if (!pcisDetachedStateDefinitive())
            return null;

        if (pcGetDetachedState() == null)
            return Boolean.FALSE;
        return null;
    }

    private boolean pcisDetachedStateDefinitive() {
        return false;
    }

    public Object pcGetDetachedState() {
        return pcDetachedState;
    }

    public void pcSetDetachedState(Object state) {
        pcDetachedState = state;
    }

    /**
     * Transient, so default serialization never writes it; readObject sets it explicitly instead.
     */
    private transient Object pcDetachedState;
    private static final long serialVersionUID = -911584060011716014L;

    private void writeObject(java.io.ObjectOutputStream stream)
        throws IOException {
        // The flag is read before writing because the manager's answer applies to this
        // serialization pass; detached state is then cleared on the live instance only, after the
        // stream is written.
        boolean serializing = pcSerializing();
        stream.defaultWriteObject();
        if (serializing) {
            pcSetDetachedState(null);
        }
    }

    private void readObject(java.io.ObjectInputStream stream)
        throws IOException, ClassNotFoundException {
        // Set before defaultReadObject; the field is transient and left untouched by the read, so
        // every copy read from a stream carries the DESERIALIZED marker that pcIsDetached checks.
        pcSetDetachedState(PersistenceCapable.DESERIALIZED);
        stream.defaultReadObject();
    }
}
