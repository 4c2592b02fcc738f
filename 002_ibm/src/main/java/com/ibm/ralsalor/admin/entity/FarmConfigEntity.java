/*
 * Persists one farm node record for one runtime, keyed by the pair (project name, server id) held
 * in the embedded FarmConfigPK and stored in the FARM_CONFIG table; the named query returns every
 * node of a given project. The entity and its key both implement OpenJPA's PersistenceCapable, so
 * each field read and write goes through a static pcGet/pcSet accessor, and that accessor defers
 * to pcStateManager whenever one is attached. Public setters normalise null to a default and cut
 * strings to their column length, and public getters turn a stored null back into a default. The
 * datastore lifecycle hooks (afterRead, prepareForWrite, onRollback, copyFrom) treat adminPassword
 * apart from the other fields, as a lazily loaded serializable resource. Document ids, equals,
 * hashCode and getId are all derived only from the two key parts.
 */
package com.ibm.ralsalor.admin.entity;

import com.google.gson.annotations.Expose;
import com.ibm.ralsalor.admin.common.annotations.CloudantNonByteArray;
import com.ibm.ralsalor.admin.common.annotations.GeneratedEntityMethod;
import com.ibm.ralsalor.admin.common.annotations.IgnoreForCloudant;
import com.ibm.ralsalor.admin.common.util.exceptions.SystemException;
import com.ibm.ralsalor.admin.datastore.DataStoreLazyLoadingSerializable;
import com.ibm.ralsalor.admin.datastore.DataStoreManager;
import com.ibm.ralsalor.admin.common.annotations.RDAttr;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Date;
import java.util.List;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Lob;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.apache.openjpa.enhance.FieldConsumer;
import org.apache.openjpa.enhance.FieldSupplier;
import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.RedefinitionHelper;
import org.apache.openjpa.enhance.StateManager;
import org.apache.openjpa.util.InternalException;
import org.apache.openjpa.util.ObjectId;

/**
 * A single farm node for a single runtime
 */
@Entity
@Table(name = "FARM_CONFIG")
@NamedQueries({ @NamedQuery(name = "FarmConfigEntity.getRuntimeNodes", query = "SELECT f FROM FarmConfigEntity f WHERE f.pk.projectName = ?1") })
public class FarmConfigEntity extends BaseEntity implements Serializable, Debuggable, PersistenceCapable {

    private static final long serialVersionUID = 188925673803L;

    /**
     * Entity type, used as the prefix of the document IDs of this entity.
     */
    public static final String MFP_ENTITY_TYPE = "FarmConfig";

    // The whole identity of the entity: equals, hashCode, getId and the document id all read its
    // two parts, and pcCopyKeyFieldsFromObjectId and pcNewObjectIdInstance move it in and out of
    // an OpenJPA ObjectId.
    @IgnoreForCloudant
    @EmbeddedId
    @Expose
    @RDAttr(descr = "The farm node primary key, that is, the attributes that uniquely identify this node.", reference = "farm node primary key")
    private FarmConfigPK pk;

    /*
     * Transient copies of the PK columns: filled from the PK in onPersist and
     * copied back into the PK in postLoad.
     */
    @Transient
    @Column(name = "PROJECT_NAME")
    private String projectName;
    @Transient
    @Column(name = "SERVERID")
    private String serverId;

    // setAppServerType cuts values to 8 characters to match the column length, and
    // getAppServerType returns "" in place of null.
    @Basic(optional = false)
    @Column(name = "APPSERVER", length = 8)
    @Expose
    @RDAttr(descr = "The server type of this node", sampleval = "LIBERTY")
    private String appServerType;

    @Basic(optional = true)
    @Column(name = "ADMIN_USER", length = 254)
    @Expose
    @RDAttr(descr = "The user id to use for REST", sampleval = "johndoe")
    private String adminUser;

    // Declared Serializable so it can hold either a plain value (the constructor stores "") or the
    // DataStoreLazyLoadingSerializable that afterRead and copyFrom put in its place. It is the
    // only persistent field without @Expose, and toPrimitiveString leaves it out as well.
    @Basic(optional = true)
    @Lob
    @Column(name = "ADMIN_PWD", length = 254)
    @CloudantNonByteArray
    private Serializable adminPassword;

    @Basic(optional = false)
    @Column(name = "HOSTNAME", length = 254)
    @Expose
    @RDAttr(descr = "The hostname of this node", sampleval = "192.168.0.4")
    private String host;

    @Basic(optional = false)
    @Column(name = "PORT", length = 5)
    @Expose
    @RDAttr(descr = "The port to use for REST or RMI", sampleval = "8686")
    private String port;

    @Basic(optional = true)
    @Column(name = "TOMCAT_PORT", length = 5)
    @Expose
    @RDAttr(descr = "The port to use for RMI if behind a firewall", sampleval = "8989")
    private String tomcatPort;

    // Its getter and setter never hand back or store null: each puts the current time in its
    // place, and the constructor starts it at the construction time.
    @Basic(optional = true)
    @Column(name = "HEARTBEAT_TIME")
    @Expose
    @RDAttr(descr = "The last heartbeat time", sampleval = "2014-12-08T23:32:04.700Z")
    private Date heartbeatTime;

    // Starts as ALIVE in the constructor, but unlike the other fields it has no null fallback in
    // either its getter or its setter.
    @Basic(optional = false)
    @Column(name = "STATUS", length = 15, nullable = false)
    @Enumerated(EnumType.STRING)
    @Expose
    @RDAttr(descr = "The status of this node", sampleval = "ALIVE")
    private FarmNodeStatus status;

    // OpenJPA enhancement metadata; field indices follow the order of pcFieldNames.
    private static int pcInheritedFieldCount;
    // The position of each name is the field's relative index, used in pcReplaceField,
    // pcProvideField, pcCopyField and the pcGet/pcSet accessors (for example "pk" is 5). Adding a
    // field means updating this array, pcFieldTypes, pcFieldFlags, pcGetManagedFieldCount and
    // every switch together.
    private static String[] pcFieldNames = { "adminPassword", "adminUser", "appServerType", "heartbeatTime", "host",
            "pk", "port", "status", "tomcatPort" };
    private static Class[] pcFieldTypes = { Serializable.class, String.class, String.class, Date.class, String.class,
            FarmConfigPK.class, String.class, FarmNodeStatus.class, String.class };
    // One flag per managed field, so this array must stay the same length as pcFieldNames.
    private static byte[] pcFieldFlags = { 26, 26, 26, 26, 26, 26, 26, 26, 26 };
    // Nothing in the class assigns this, so it stays null and the type is registered with no
    // persistent superclass. pcInheritedFieldCount is likewise left at 0, so absolute and relative
    // field indices are equal.
    private static Class pcPCSuperclass;
    // Null while the object is unmanaged. Every pcGet/pcSet accessor then reads or writes the
    // field directly; otherwise it reports the access to this manager.
    protected transient StateManager pcStateManager;
    private transient Object pcDetachedState;

    static {
        // Runs at class initialisation and registers the field metadata together with a prototype
        // instance built by the no-argument constructor.
        PCRegistry.register(FarmConfigEntity.class, pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass,
                "FarmConfigEntity", new FarmConfigEntity());
    }

    // Delegates with two nulls, so even the registry prototype gets a non-null key whose two parts
    // are "".
    public FarmConfigEntity() {
        this(null, null);
    }

    // Runs before any state manager is attached, so the direct field writes below are plain
    // assignments and are not tracked as changes.
    public FarmConfigEntity(String aProjectName, String aServerId) {
        super(MFP_ENTITY_TYPE);
        pk = new FarmConfigPK();
        // pcSetprojectName on the new key has no state manager yet, so it assigns directly; a null
        // argument becomes "", keeping both key parts non-null for equals and hashCode.
        FarmConfigPK.pcSetprojectName(pk, null == aProjectName ? "" : aProjectName);
        FarmConfigPK.pcSetserverId(pk, null == aServerId ? "" : aServerId);
        // These fields can't be null, so set their default value now.
        this.adminPassword = "";
        this.host = "";
        this.port = "";
        this.tomcatPort = "";
        this.adminUser = "";
        this.appServerType = "";
        this.status = FarmNodeStatus.ALIVE;
        this.heartbeatTime = new Date();
    }

    // Builds the entity type, a separator, the server id and a closing separator. For server
    // "node1" that gives "FarmConfig", separator, "node1", separator, so every document of one
    // server starts with this same prefix.
    public static String computeDocIdPrefix(String aServerId) {
        return FarmConfigEntity.MFP_ENTITY_TYPE + "\u2016" + aServerId + '\u2016';
    }

    // The server id comes before the project name. For example, computeDocId("node1", "proj") is
    // the prefix for "node1" followed by "proj".
    public static String computeDocId(String aServerId, String aProjectName) {
        return FarmConfigEntity.computeDocIdPrefix(aServerId) + aProjectName;

    }

    // Ignores both the table id and the UUID: a node's document id depends only on its key, so
    // saving the same key again yields the same id.
    @Override
    public String computeDocId(Long aTableId, String aUuid) {
        return FarmConfigEntity.computeDocId(getServerId(), getProjectName());
    }

    private FarmConfigPK getPk() {
        throw new UnsupportedOperationException();
    }

    private void setPk(FarmConfigPK aPk) {
        throw new UnsupportedOperationException();
    }

    // Reads through pcGetpk, so a state manager is told of the key access, and then relies on
    // FarmConfigPK.getProjectName to turn null into "".
    public String getProjectName() {
        return pcGetpk(this).getProjectName();
    }

    @SuppressWarnings("unused")
    private void setProjectName(String aProjectName) {
        throw new UnsupportedOperationException();
    }

    public String getServerId() {
        return pcGetpk(this).getServerId();
    }

    @SuppressWarnings("unused")
    private void setServerId(String aServerId) {
        throw new UnsupportedOperationException();
    }

    // Calls prepareForGetter before the read, then returns "" when the stored value is null. The
    // host, port, tomcatPort and adminUser getters follow the same pattern.
    @GeneratedEntityMethod
    public String getAppServerType() {
        prepareForGetter();
        return pcGetappServerType(this) != null ? pcGetappServerType(this) : "";
    }

    // Calls prepareForSetter first, then truncates and normalises the value. For example,
    // "ABCDEFGHIJ" is stored as "ABCDEFGH", and null is stored as "".
    @GeneratedEntityMethod
    public void setAppServerType(String aAppServerType) {
        prepareForSetter();
        if (aAppServerType != null && aAppServerType.length() > 8) {
            aAppServerType = aAppServerType.substring(0, 8);
        }
        pcSetappServerType(this, aAppServerType == null ? "" : aAppServerType);
    }

    @GeneratedEntityMethod
    public String getAdminUser() {
        prepareForGetter();
        return pcGetadminUser(this) != null ? pcGetadminUser(this) : "";
    }

    // Truncates to the 254-character column length and stores "" for null.
    @GeneratedEntityMethod
    public void setAdminUser(String aAdminUser) {
        prepareForSetter();
        if (aAdminUser != null && aAdminUser.length() > 254) {
            aAdminUser = aAdminUser.substring(0, 254);
        }
        pcSetadminUser(this, aAdminUser == null ? "" : aAdminUser);
    }

    // Passes the stored value, which may be a lazy-loading placeholder, through getSerializable
    // instead of returning the field as it is.
    @GeneratedEntityMethod
    public Serializable getAdminPassword() {
        return getSerializable(pcGetadminPassword(this));
    }

    // setSerializable receives both the current stored value and the new one, and its result
    // becomes the stored value.
    @GeneratedEntityMethod
    public void setAdminPassword(Serializable aAdminPassword) {
        prepareForSetter();
        pcSetadminPassword(this, setSerializable(pcGetadminPassword(this), aAdminPassword));
    }

    @GeneratedEntityMethod
    public String getHost() {
        prepareForGetter();
        return pcGethost(this) != null ? pcGethost(this) : "";
    }

    // Truncates to the 254-character HOSTNAME column length and stores "" for null.
    @GeneratedEntityMethod
    public void setHost(String aHost) {
        prepareForSetter();
        if (aHost != null && aHost.length() > 254) {
            aHost = aHost.substring(0, 254);
        }
        pcSethost(this, aHost == null ? "" : aHost);
    }

    @GeneratedEntityMethod
    public String getPort() {
        prepareForGetter();
        return pcGetport(this) != null ? pcGetport(this) : "";
    }

    // Cuts the value to the 5-character column length. For example, "123456" is stored as "12345",
    // and null is stored as "".
    @GeneratedEntityMethod
    public void setPort(String aPort) {
        prepareForSetter();
        if (aPort != null && aPort.length() > 5) {
            aPort = aPort.substring(0, 5);
        }
        pcSetport(this, aPort == null ? "" : aPort);
    }

    @GeneratedEntityMethod
    public String getTomcatPort() {
        prepareForGetter();
        return pcGettomcatPort(this) != null ? pcGettomcatPort(this) : "";
    }

    // Same 5-character limit as setPort: "898989" is stored as "89898".
    @GeneratedEntityMethod
    public void setTomcatPort(String aTomcatPort) {
        prepareForSetter();
        if (aTomcatPort != null && aTomcatPort.length() > 5) {
            aTomcatPort = aTomcatPort.substring(0, 5);
        }
        pcSettomcatPort(this, aTomcatPort == null ? "" : aTomcatPort);
    }

    // When the field is null, it returns a fresh current time on each call without storing it, so
    // two calls can return different values.
    @GeneratedEntityMethod
    public Date getHeartbeatTime() {
        prepareForGetter();
        return pcGetheartbeatTime(this) != null ? pcGetheartbeatTime(this) : new Date();
    }

    // Stores the current time in place of null, so after this call the field is never null.
    @GeneratedEntityMethod
    public void setHeartbeatTime(Date aHeartbeatTime) {
        prepareForSetter();
        pcSetheartbeatTime(this, aHeartbeatTime == null ? new Date() : aHeartbeatTime);
    }

    // Can return null, for example after pcClearFields, because no default replaces a missing
    // status.
    @GeneratedEntityMethod
    public FarmNodeStatus getStatus() {
        prepareForGetter();
        return pcGetstatus(this);
    }

    // Stores the argument unchanged, null included, even though the STATUS column is declared not
    // nullable.
    @GeneratedEntityMethod
    public void setStatus(FarmNodeStatus aStatus) {
        prepareForSetter();
        pcSetstatus(this, aStatus);
    }

    // Embedded composite key. Equality and hashing depend only on projectName and serverId, with
    // null treated as "".
    @Embeddable
    static public class FarmConfigPK implements Serializable, PersistenceCapable {

        private static final long serialVersionUID = 6948518619138802725L;

        @Column(name = "PROJECT_NAME")
        @Expose
        @RDAttr(descr = "The MobileFirst runtime related to this farm member", sampleval = "mytestproject")
        private String projectName;

        @Column(name = "SERVERID")
        @Expose
        @RDAttr(descr = "The server identifier of this farm member", sampleval = "Farm_Node_3")
        private String serverId;

        // OpenJPA enhancement metadata; field indices follow the order of pcFieldNames.
        private static int pcInheritedFieldCount;
        private static String[] pcFieldNames = { "projectName", "serverId" };
        private static Class[] pcFieldTypes = { String.class, String.class };
        private static byte[] pcFieldFlags = { 26, 26 };
        private static Class pcPCSuperclass;
        protected transient StateManager pcStateManager;
        private transient Object pcDetachedState;

        static {
            PCRegistry.register(FarmConfigPK.class, pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass, null,
                    new FarmConfigPK());
        }

        public FarmConfigPK() {
        }

        /**
         * Normalises null arguments to "". The no-argument constructor leaves both fields null,
         * but the getters still report them as "".
         */
        public FarmConfigPK(String pProjectName, String pServerId) {
            this.projectName = pProjectName != null ? pProjectName : "";
            this.serverId = pServerId != null ? pServerId : "";
        }

        /**
         * Returns "" for a null field, so two keys with null and "" project names compare equal.
         */
        public String getProjectName() {
            return pcGetprojectName(this) != null ? pcGetprojectName(this) : "";
        }

        public String getServerId() {
            return pcGetserverId(this) != null ? pcGetserverId(this) : "";
        }

        /**
         * Compares the normalised getter values, which matches hashCode: both read the same two
         * parts.
         */
        @Override
        public boolean equals(Object aO) {
            if (aO instanceof FarmConfigPK) {
                FarmConfigPK o = (FarmConfigPK) aO;
                return getProjectName().equals(o.getProjectName()) && getServerId().equals(o.getServerId());
            }
            return false;
        }

        /**
         * The fixed separator keeps the two parts from running together, so ("ab","c") and
         * ("a","bc") build different strings and usually different hashes.
         */
        @Override
        public int hashCode() {
            String sep = "/35465421/";
            return new StringBuilder().append(getProjectName()).append(sep).append(getServerId()).toString().hashCode();
        }

        public int pcGetEnhancementContractVersion() {
            return 2;
        }

        /**
         * Nulls both parts. Callers still see "" because the getters normalise null.
         */
        protected void pcClearFields() {
            projectName = null;
            serverId = null;
        }

        /**
         * The object id argument has no effect here because pcCopyKeyFieldsFromObjectId is empty
         * in this class.
         */
        public PersistenceCapable pcNewInstance(StateManager stateManager, Object objectId, boolean clearFields) {
            FarmConfigPK instance = new FarmConfigPK();
            if (clearFields) {
                instance.pcClearFields();
            }
            instance.pcStateManager = stateManager;
            instance.pcCopyKeyFieldsFromObjectId(objectId);
            return instance;
        }

        public PersistenceCapable pcNewInstance(StateManager stateManager, boolean clearFields) {
            FarmConfigPK instance = new FarmConfigPK();
            if (clearFields) {
                instance.pcClearFields();
            }
            instance.pcStateManager = stateManager;
            return instance;
        }

        protected static int pcGetManagedFieldCount() {
            return 2;
        }

        /**
         * Pulls a new value for one field from the state manager. An index below
         * pcInheritedFieldCount or past 1 throws IllegalArgumentException.
         */
        public void pcReplaceField(int fieldIndex) {
            int relativeIndex = fieldIndex - pcInheritedFieldCount;
            if (relativeIndex < 0) {
                throw new IllegalArgumentException();
            }
            switch (relativeIndex) {
                case 0:
                    projectName = pcStateManager.replaceStringField(this, fieldIndex);
                    return;
                case 1:
                    serverId = pcStateManager.replaceStringField(this, fieldIndex);
                    return;
                default:
                    throw new IllegalArgumentException();
            }
        }

        public void pcReplaceFields(int[] fieldIndices) {
            for (int i = 0; i < fieldIndices.length; i++) {
                pcReplaceField(fieldIndices[i]);
            }
        }

        public void pcProvideField(int fieldIndex) {
            int relativeIndex = fieldIndex - pcInheritedFieldCount;
            if (relativeIndex < 0) {
                throw new IllegalArgumentException();
            }
            switch (relativeIndex) {
                case 0:
                    pcStateManager.providedStringField(this, fieldIndex, projectName);
                    return;
                case 1:
                    pcStateManager.providedStringField(this, fieldIndex, serverId);
                    return;
                default:
                    throw new IllegalArgumentException();
            }
        }

        public void pcProvideFields(int[] fieldIndices) {
            for (int i = 0; i < fieldIndices.length; i++) {
                pcProvideField(fieldIndices[i]);
            }
        }

        /**
         * Copies one field by direct assignment, with no state-manager notification, using the
         * same index mapping as pcReplaceField.
         */
        protected void pcCopyField(FarmConfigPK source, int fieldIndex) {
            int relativeIndex = fieldIndex - pcInheritedFieldCount;
            if (relativeIndex < 0) {
                throw new IllegalArgumentException();
            }
            switch (relativeIndex) {
                case 0:
                    projectName = source.projectName;
                    return;
                case 1:
                    serverId = source.serverId;
                    return;
                default:
                    throw new IllegalArgumentException();
            }
        }

        /**
         * Both objects must share the same non-null state manager, otherwise
         * IllegalArgumentException or IllegalStateException is thrown before any field is copied.
         */
        public void pcCopyFields(Object other, int[] fieldIndices) {
            FarmConfigPK source = (FarmConfigPK) other;
            if (source.pcStateManager != pcStateManager) {
                throw new IllegalArgumentException();
            }
            if (pcStateManager == null) {
                throw new IllegalStateException();
            }
            for (int i = 0; i < fieldIndices.length; i++) {
                pcCopyField(source, fieldIndices[i]);
            }
        }

        public Object pcGetGenericContext() {
            if (pcStateManager == null) {
                return null;
            }
            return pcStateManager.getGenericContext();
        }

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

        /**
         * Calls RedefinitionHelper.dirtyCheck before asking isDirty, so the manager can detect
         * changes first.
         */
        public boolean pcIsDirty() {
            if (this.pcStateManager == null) {
                return false;
            }
            StateManager stateManager = this.pcStateManager;
            RedefinitionHelper.dirtyCheck(stateManager);
            return stateManager.isDirty();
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
         * When a manager is already attached, that manager decides what replaces it; only an
         * unmanaged object takes the new manager directly.
         */
        public synchronized void pcReplaceStateManager(StateManager stateManager) throws SecurityException {
            if (this.pcStateManager != null) {
                this.pcStateManager = this.pcStateManager.replaceStateManager(stateManager);
                return;
            }
            this.pcStateManager = stateManager;
        }

        /**
         * The key fields are not copied to or from an object id in this class; these four methods
         * do nothing.
         */
        public void pcCopyKeyFieldsToObjectId(FieldSupplier supplier, Object objectId) {
        }

        public void pcCopyKeyFieldsToObjectId(Object objectId) {
        }

        public void pcCopyKeyFieldsFromObjectId(FieldConsumer consumer, Object objectId) {
        }

        public void pcCopyKeyFieldsFromObjectId(Object objectId) {
        }

        /**
         * Both variants return null, so this key does not create an object id of its own.
         */
        public Object pcNewObjectIdInstance() {
            return null;
        }

        public Object pcNewObjectIdInstance(Object key) {
            return null;
        }

        /**
         * Calls accessingField with index 0 before the read, so an attached manager sees the
         * access first.
         */
        private static final String pcGetprojectName(FarmConfigPK instance) {
            if (instance.pcStateManager == null) {
                return instance.projectName;
            }
            instance.pcStateManager.accessingField(pcInheritedFieldCount + 0);
            return instance.projectName;
        }

        /**
         * With a manager attached, the field is not assigned here: settingStringField receives the
         * old and the new value and does the update.
         */
        private static final void pcSetprojectName(FarmConfigPK instance, String value) {
            if (instance.pcStateManager == null) {
                instance.projectName = value;
                return;
            }
            instance.pcStateManager.settingStringField(instance, pcInheritedFieldCount + 0, instance.projectName, value, 0);
        }

        private static final String pcGetserverId(FarmConfigPK instance) {
            if (instance.pcStateManager == null) {
                return instance.serverId;
            }
            instance.pcStateManager.accessingField(pcInheritedFieldCount + 1);
            return instance.serverId;
        }

        private static final void pcSetserverId(FarmConfigPK instance, String value) {
            if (instance.pcStateManager == null) {
                instance.serverId = value;
                return;
            }
            instance.pcStateManager.settingStringField(instance, pcInheritedFieldCount + 1, instance.serverId, value, 0);
        }

        /**
         * An attached manager gives a definite answer. Without one, a detached state other than
         * the DESERIALIZED marker means TRUE; otherwise, since pcisDetachedStateDefinitive returns
         * false, the result is null, meaning unknown.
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

        public void pcSetDetachedState(Object detachedState) {
            this.pcDetachedState = detachedState;
        }

        /**
         * Reads pcSerializing before writing, because the detached state is cleared only after a
         * write that the manager marked as serializing.
         */
        private void writeObject(ObjectOutputStream stream) throws IOException {
            boolean serializing = pcSerializing();
            stream.defaultWriteObject();
            if (serializing) {
                pcSetDetachedState(null);
            }
        }

        /**
         * Sets the DESERIALIZED marker before reading, so pcIsDetached cannot report TRUE for a
         * freshly deserialized key.
         */
        private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
            pcSetDetachedState(PersistenceCapable.DESERIALIZED);
            stream.defaultReadObject();
        }
    }

    // Copies every managed field from another instance of the same class (any other type fails the
    // cast), then the two transient key copies, and calls the superclass last.
    @Override
    public void copyFrom(DataStoreManager pDSM, BaseEntity o, boolean aOnRefresh) {
        FarmConfigEntity original = (FarmConfigEntity) o;
        pcSetappServerType(this, pcGetappServerType(original));
        pcSetadminUser(this, pcGetadminUser(original));
        // On refresh the password is not copied: a new lazy-loading placeholder takes its place so
        // the value is fetched again through pDSM.
        pcSetadminPassword(this, aOnRefresh ? new DataStoreLazyLoadingSerializable("adminPassword", pDSM, true) : pcGetadminPassword(original));
        pcSethost(this, pcGethost(original));
        pcSetport(this, pcGetport(original));
        pcSettomcatPort(this, pcGettomcatPort(original));
        pcSetheartbeatTime(this, pcGetheartbeatTime(original));
        pcSetstatus(this, pcGetstatus(original));
        // Passes the original's key object itself, not a new FarmConfigPK, so both entities end up
        // pointing to the same key instance.
        pcSetpk(this, pcGetpk(original));
        // These transient copies are not managed fields, so they are assigned directly without
        // pcSet accessors.
        this.projectName = original.projectName;
        this.serverId = original.serverId;
        super.copyFrom(pDSM, o, aOnRefresh);
    }

    // Copies the transient PROJECT_NAME and SERVERID values back into the key. The order relative
    // to onPersist matters: onPersist fills these copies from the key before storage, and this
    // method restores the key from them after a load.
    @Override
    public void postLoad() {
        FarmConfigEntity.FarmConfigPK.pcSetprojectName(pcGetpk(this), this.projectName);
        FarmConfigEntity.FarmConfigPK.pcSetserverId(pcGetpk(this), this.serverId);
    }

    // Calls the superclass first, then snapshots the key parts into the transient copies so they
    // are stored alongside the entity.
    @Override
    public void onPersist(DataStoreManager pDSM, Long aGeneratedId, String aDocId) {
        super.onPersist(pDSM, aGeneratedId, aDocId);
        this.projectName = FarmConfigEntity.FarmConfigPK.pcGetprojectName(pcGetpk(this));
        this.serverId = FarmConfigEntity.FarmConfigPK.pcGetserverId(pcGetpk(this));
    }

    @GeneratedEntityMethod
    @Override
    public void afterRead(DataStoreManager pDsm, Long pNewId) {
        pcSetadminPassword(this, new DataStoreLazyLoadingSerializable("adminPassword", pDsm, true));

        // Finish with the super method.
        super.afterRead(pDsm, pNewId);

    }

    @GeneratedEntityMethod
    @Override
    public void onRollback(DataStoreManager pDsm) {
        boolean isModified = isModifiedSinceLoading();
        isModified |= checkForModification(pcGetadminPassword(this));
        if (isModified) {
            super.onRollback(pDsm);
            // The password is rolled back separately, after the superclass rollback.
            onRollback(pcGetadminPassword(this), pDsm);

        }

    }

    // The superclass prepares the other fields first. The password is then made a lazy-loading
    // resource and written when modified, and the result reports whether either step found a
    // change.
    @GeneratedEntityMethod
    @Override
    public boolean prepareForWrite(DataStoreManager pDSM) throws SystemException {
        // Prepare for write through the super method.
        boolean isModified = super.prepareForWrite(pDSM);

        // ensureLazyLoadingResource may replace the stored value, so its result is stored back
        // before the modification check on the next line reads it.
        pcSetadminPassword(this, ensureLazyLoadingResource(pDSM, pcGetadminPassword(this), "adminPassword", true));
        isModified |= checkModificationAndWriteSerializableToDBAsNeeded(pcGetadminPassword(this));

        // Return the global modification status.
        return isModified;
    }

    // Adds nothing to the superclass list: the password needs no extra deletion handling here.
    @GeneratedEntityMethod
    @Override
    public List<BaseEntity> prepareForDelete(DataStoreManager pDSM) {
        // Prepare for deletion first through the super method
        List<BaseEntity> deleted = super.prepareForDelete(pDSM);

        return deleted;
    }

    // Matches on the same two normalised key parts that hashCode uses, so equal entities always
    // hash alike.
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (o instanceof FarmConfigEntity) {
            FarmConfigEntity fce = (FarmConfigEntity) o;
            return getProjectName().equals(fce.getProjectName()) && getServerId().equals(fce.getServerId());
        }
        return false;
    }

    // Uses a different separator from FarmConfigPK.hashCode, so an entity and its key usually hash
    // differently even though they hold the same parts.
    @Override
    public int hashCode() {
        String sep = "/65478643/";
        return new StringBuilder().append(pcGetpk(this).getProjectName()).append(sep).append(pcGetpk(this).getServerId()).toString().hashCode();

    }

    // A document id starting with "UNINITIALIZED " prints a short placeholder instead of the field
    // values.
    @Override
    public String toString() {
        return (getDocId() != null && getDocId().startsWith("UNINITIALIZED ")) ? ("<Uninitialized " + getClass().getSimpleName() + ">") : (getClass().getSimpleName() + "[" + toPrimitiveString(this) + "]");
    }

    // Returns "..." while the entity is being rolled back, so no getter runs during rollback. The
    // output leaves out adminPassword and status.
    static String toPrimitiveString(FarmConfigEntity aThis) {
        if (aThis == null) {
            return "null";
        }
        if (aThis.isBeingRollbacked()) {
            return "...";
        }
        return "runtime=" + aThis.getProjectName() + ",serverId=" + aThis.getServerId() + ",adminUser=" + aThis.getAdminUser() + ",appServerType=" + aThis.getAppServerType() + ",host=" + aThis.getHost()
                + ",port=" + aThis.getPort() + ",Tomcat port="
                + aThis.getTomcatPort() + ",heartbeat=" + aThis.getHeartbeatTime();
    }

    @Override
    public String toStringDebug() {
        return toPrimitiveString(this);
    }

    @Override
    public String getEntitySimpleName() {
        return getClass().getSimpleName();
    }

    /**
     * Returns a numeric value representing this farm config element. The entity has no
     * generated ID of its own, so the value is derived from the project name and server ID.
     * 
     * @return a value of {@link Object#hashCode()}
     */
    @Override
    public Long getId() {
        return new Long(hashCode());
    }

    @Override
    public void setId(Long pId) {
        // WARNING: this does nothing here!
    }

    public int pcGetEnhancementContractVersion() {
        return 2;
    }

    // Nulls every field, the key included. The string and date getters then fall back to defaults,
    // but getStatus returns null.
    protected void pcClearFields() {
        adminPassword = null;
        adminUser = null;
        appServerType = null;
        heartbeatTime = null;
        host = null;
        pk = null;
        port = null;
        status = null;
        tomcatPort = null;
    }

    // Builds through the no-argument constructor, so all defaults are set and then cleared when
    // clearFields is true. It attaches the manager, then takes the key out of the ObjectId.
    public PersistenceCapable pcNewInstance(StateManager stateManager, Object objectId, boolean clearFields) {
        FarmConfigEntity entity = new FarmConfigEntity();
        if (clearFields) {
            entity.pcClearFields();
        }
        entity.pcStateManager = stateManager;
        entity.pcCopyKeyFieldsFromObjectId(objectId);
        return entity;
    }

    public PersistenceCapable pcNewInstance(StateManager stateManager, boolean clearFields) {
        FarmConfigEntity entity = new FarmConfigEntity();
        if (clearFields) {
            entity.pcClearFields();
        }
        entity.pcStateManager = stateManager;
        return entity;
    }

    // Must equal the length of pcFieldNames (9), because the switches accept relative indices 0 to
    // 8.
    protected static int pcGetManagedFieldCount() {
        return 9;
    }

    // Converts the absolute index to a relative one. For example, index 5 with no inherited fields
    // replaces pk; a negative or out-of-range index throws IllegalArgumentException.
    public void pcReplaceField(int fieldIndex) {
        int relativeIndex = fieldIndex - pcInheritedFieldCount;
        if (relativeIndex < 0) {
            throw new IllegalArgumentException();
        }
        switch (relativeIndex) {
            case 0:
                // Object-valued fields come back untyped from replaceObjectField and are cast
                // here. String fields use replaceStringField instead.
                adminPassword = (Serializable) pcStateManager.replaceObjectField(this, fieldIndex);
                return;
            case 1:
                adminUser = pcStateManager.replaceStringField(this, fieldIndex);
                return;
            case 2:
                appServerType = pcStateManager.replaceStringField(this, fieldIndex);
                return;
            case 3:
                heartbeatTime = (Date) pcStateManager.replaceObjectField(this, fieldIndex);
                return;
            case 4:
                host = pcStateManager.replaceStringField(this, fieldIndex);
                return;
            case 5:
                pk = (FarmConfigPK) pcStateManager.replaceObjectField(this, fieldIndex);
                return;
            case 6:
                port = pcStateManager.replaceStringField(this, fieldIndex);
                return;
            case 7:
                status = (FarmNodeStatus) pcStateManager.replaceObjectField(this, fieldIndex);
                return;
            case 8:
                tomcatPort = pcStateManager.replaceStringField(this, fieldIndex);
                return;
            default:
                throw new IllegalArgumentException();
        }
    }

    public void pcReplaceFields(int[] fieldIndices) {
        for (int i = 0; i < fieldIndices.length; i++) {
            pcReplaceField(fieldIndices[i]);
        }
    }

    // Hands the current raw value of one field to the manager without triggering accessingField,
    // using the index order of pcFieldNames.
    public void pcProvideField(int fieldIndex) {
        int relativeIndex = fieldIndex - pcInheritedFieldCount;
        if (relativeIndex < 0) {
            throw new IllegalArgumentException();
        }
        switch (relativeIndex) {
            case 0:
                pcStateManager.providedObjectField(this, fieldIndex, adminPassword);
                return;
            case 1:
                pcStateManager.providedStringField(this, fieldIndex, adminUser);
                return;
            case 2:
                pcStateManager.providedStringField(this, fieldIndex, appServerType);
                return;
            case 3:
                pcStateManager.providedObjectField(this, fieldIndex, heartbeatTime);
                return;
            case 4:
                pcStateManager.providedStringField(this, fieldIndex, host);
                return;
            case 5:
                pcStateManager.providedObjectField(this, fieldIndex, pk);
                return;
            case 6:
                pcStateManager.providedStringField(this, fieldIndex, port);
                return;
            case 7:
                pcStateManager.providedObjectField(this, fieldIndex, status);
                return;
            case 8:
                pcStateManager.providedStringField(this, fieldIndex, tomcatPort);
                return;
            default:
                throw new IllegalArgumentException();
        }
    }

    public void pcProvideFields(int[] fieldIndices) {
        for (int i = 0; i < fieldIndices.length; i++) {
            pcProvideField(fieldIndices[i]);
        }
    }

    // Direct assignment of one field, with no manager notification. The key is shared by reference
    // in case 5.
    protected void pcCopyField(FarmConfigEntity source, int fieldIndex) {
        int relativeIndex = fieldIndex - pcInheritedFieldCount;
        if (relativeIndex < 0) {
            throw new IllegalArgumentException();
        }
        switch (relativeIndex) {
            case 0:
                adminPassword = source.adminPassword;
                return;
            case 1:
                adminUser = source.adminUser;
                return;
            case 2:
                appServerType = source.appServerType;
                return;
            case 3:
                heartbeatTime = source.heartbeatTime;
                return;
            case 4:
                host = source.host;
                return;
            case 5:
                pk = source.pk;
                return;
            case 6:
                port = source.port;
                return;
            case 7:
                status = source.status;
                return;
            case 8:
                tomcatPort = source.tomcatPort;
                return;
            default:
                throw new IllegalArgumentException();
        }
    }

    // Requires both entities to share the same non-null state manager before any field is copied.
    public void pcCopyFields(Object other, int[] fieldIndices) {
        FarmConfigEntity source = (FarmConfigEntity) other;
        if (source.pcStateManager != pcStateManager) {
            throw new IllegalArgumentException();
        }
        if (pcStateManager == null) {
            throw new IllegalStateException();
        }
        for (int i = 0; i < fieldIndices.length; i++) {
            pcCopyField(source, fieldIndices[i]);
        }
    }

    public Object pcGetGenericContext() {
        if (pcStateManager == null) {
            return null;
        }
        return pcStateManager.getGenericContext();
    }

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

    // Calls RedefinitionHelper.dirtyCheck before asking the manager, which is what lets it detect
    // changes.
    public boolean pcIsDirty() {
        if (this.pcStateManager == null) {
            return false;
        }
        StateManager stateManager = this.pcStateManager;
        RedefinitionHelper.dirtyCheck(stateManager);
        return stateManager.isDirty();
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

    // An attached manager decides its own replacement; only an unmanaged entity takes the given
    // manager directly.
    public synchronized void pcReplaceStateManager(StateManager stateManager) throws SecurityException {
        if (this.pcStateManager != null) {
            this.pcStateManager = this.pcStateManager.replaceStateManager(stateManager);
            return;
        }
        this.pcStateManager = stateManager;
    }

    // Copying the key into an ObjectId is not supported in either overload; both throw
    // InternalException, while the two methods below do the reverse copy.
    public void pcCopyKeyFieldsToObjectId(FieldSupplier supplier, Object objectId) {
        throw new InternalException();
    }

    public void pcCopyKeyFieldsToObjectId(Object objectId) {
        throw new InternalException();
    }

    // Stores the ObjectId's wrapped value as field 5 plus the inherited count, which is the pk
    // slot in pcFieldNames.
    public void pcCopyKeyFieldsFromObjectId(FieldConsumer consumer, Object objectId) {
        ObjectId id = (ObjectId) objectId;
        consumer.storeObjectField(5 + pcInheritedFieldCount, id.getId());
    }

    // Assigns the wrapped key directly, bypassing pcSetpk. The cast fails if the ObjectId holds
    // something other than a FarmConfigPK.
    public void pcCopyKeyFieldsFromObjectId(Object objectId) {
        pk = (FarmConfigPK) ((ObjectId) objectId).getId();
    }

    public Object pcNewObjectIdInstance(Object key) {
        throw new IllegalArgumentException("The id type \"class org.apache.openjpa.util.ObjectId\" specified by persistent type \"class com.ibm.ralsalor.admin.entity.FarmConfigEntity\"   ");
    }

    // Wraps the current key, not a copy of it, in an ObjectId tagged with this entity class.
    public Object pcNewObjectIdInstance() {
        return new ObjectId(FarmConfigEntity.class, pk);
    }

    // Index 0 here must stay in step with position 0 ("adminPassword") in pcFieldNames.
    private static final Serializable pcGetadminPassword(FarmConfigEntity entity) {
        if (entity.pcStateManager == null) {
            return entity.adminPassword;
        }
        entity.pcStateManager.accessingField(pcInheritedFieldCount + 0);
        return entity.adminPassword;
    }

    // With a manager attached, settingObjectField receives the old and the new value and does the
    // assignment; without one, the field is set directly.
    private static final void pcSetadminPassword(FarmConfigEntity entity, Serializable value) {
        if (entity.pcStateManager == null) {
            entity.adminPassword = value;
            return;
        }
        entity.pcStateManager.settingObjectField(entity, pcInheritedFieldCount + 0, entity.adminPassword, value, 0);
    }

    private static final String pcGetadminUser(FarmConfigEntity entity) {
        if (entity.pcStateManager == null) {
            return entity.adminUser;
        }
        entity.pcStateManager.accessingField(pcInheritedFieldCount + 1);
        return entity.adminUser;
    }

    private static final void pcSetadminUser(FarmConfigEntity entity, String value) {
        if (entity.pcStateManager == null) {
            entity.adminUser = value;
            return;
        }
        entity.pcStateManager.settingStringField(entity, pcInheritedFieldCount + 1, entity.adminUser, value, 0);
    }

    private static final String pcGetappServerType(FarmConfigEntity entity) {
        if (entity.pcStateManager == null) {
            return entity.appServerType;
        }
        entity.pcStateManager.accessingField(pcInheritedFieldCount + 2);
        return entity.appServerType;
    }

    private static final void pcSetappServerType(FarmConfigEntity entity, String value) {
        if (entity.pcStateManager == null) {
            entity.appServerType = value;
            return;
        }
        entity.pcStateManager.settingStringField(entity, pcInheritedFieldCount + 2, entity.appServerType, value, 0);
    }

    private static final Date pcGetheartbeatTime(FarmConfigEntity entity) {
        if (entity.pcStateManager == null) {
            return entity.heartbeatTime;
        }
        entity.pcStateManager.accessingField(pcInheritedFieldCount + 3);
        return entity.heartbeatTime;
    }

    private static final void pcSetheartbeatTime(FarmConfigEntity entity, Date value) {
        if (entity.pcStateManager == null) {
            entity.heartbeatTime = value;
            return;
        }
        entity.pcStateManager.settingObjectField(entity, pcInheritedFieldCount + 3, entity.heartbeatTime, value, 0);
    }

    private static final String pcGethost(FarmConfigEntity entity) {
        if (entity.pcStateManager == null) {
            return entity.host;
        }
        entity.pcStateManager.accessingField(pcInheritedFieldCount + 4);
        return entity.host;
    }

    private static final void pcSethost(FarmConfigEntity entity, String value) {
        if (entity.pcStateManager == null) {
            entity.host = value;
            return;
        }
        entity.pcStateManager.settingStringField(entity, pcInheritedFieldCount + 4, entity.host, value, 0);
    }

    // Index 5 matches "pk" in pcFieldNames. Every key getter and equals reads the key through this
    // accessor.
    private static final FarmConfigPK pcGetpk(FarmConfigEntity entity) {
        if (entity.pcStateManager == null) {
            return entity.pk;
        }
        entity.pcStateManager.accessingField(pcInheritedFieldCount + 5);
        return entity.pk;
    }

    private static final void pcSetpk(FarmConfigEntity entity, FarmConfigPK value) {
        if (entity.pcStateManager == null) {
            entity.pk = value;
            return;
        }
        entity.pcStateManager.settingObjectField(entity, pcInheritedFieldCount + 5, entity.pk, value, 0);
    }

    private static final String pcGetport(FarmConfigEntity entity) {
        if (entity.pcStateManager == null) {
            return entity.port;
        }
        entity.pcStateManager.accessingField(pcInheritedFieldCount + 6);
        return entity.port;
    }

    private static final void pcSetport(FarmConfigEntity entity, String value) {
        if (entity.pcStateManager == null) {
            entity.port = value;
            return;
        }
        entity.pcStateManager.settingStringField(entity, pcInheritedFieldCount + 6, entity.port, value, 0);
    }

    private static final FarmNodeStatus pcGetstatus(FarmConfigEntity entity) {
        if (entity.pcStateManager == null) {
            return entity.status;
        }
        entity.pcStateManager.accessingField(pcInheritedFieldCount + 7);
        return entity.status;
    }

    private static final void pcSetstatus(FarmConfigEntity entity, FarmNodeStatus value) {
        if (entity.pcStateManager == null) {
            entity.status = value;
            return;
        }
        entity.pcStateManager.settingObjectField(entity, pcInheritedFieldCount + 7, entity.status, value, 0);
    }

    private static final String pcGettomcatPort(FarmConfigEntity entity) {
        if (entity.pcStateManager == null) {
            return entity.tomcatPort;
        }
        entity.pcStateManager.accessingField(pcInheritedFieldCount + 8);
        return entity.tomcatPort;
    }

    private static final void pcSettomcatPort(FarmConfigEntity entity, String value) {
        if (entity.pcStateManager == null) {
            entity.tomcatPort = value;
            return;
        }
        entity.pcStateManager.settingStringField(entity, pcInheritedFieldCount + 8, entity.tomcatPort, value, 0);
    }

    // With no manager, a detached state other than DESERIALIZED gives TRUE. Because
    // pcisDetachedStateDefinitive returns false, every other case yields null rather than FALSE.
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

    public void pcSetDetachedState(Object detachedState) {
        this.pcDetachedState = detachedState;
    }

    // pcStateManager and pcDetachedState are transient, so only the data fields are written. When
    // the manager was marking a serialization, the detached state is cleared afterwards.
    private void writeObject(ObjectOutputStream stream) throws IOException {
        boolean serializing = pcSerializing();
        stream.defaultWriteObject();
        if (serializing) {
            pcSetDetachedState(null);
        }
    }

    // The DESERIALIZED marker is set before the fields are read, so a copy read back from a stream
    // is never reported as definitely detached.
    private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
        pcSetDetachedState(PersistenceCapable.DESERIALIZED);
        stream.defaultReadObject();
    }
}
