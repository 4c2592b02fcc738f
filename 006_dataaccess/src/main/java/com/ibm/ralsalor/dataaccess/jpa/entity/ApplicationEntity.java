/*
 * Maps one row of the APPLICATIONS table to a JPA entity whose persistent state lives in eleven
 * fields, read and written through the StateManager hooks of OpenJPA's PersistenceCapable
 * contract. Public getters and setters delegate to private static pc* accessors. These touch the
 * field directly while no state manager is attached, and otherwise notify the manager first, so
 * lazy loading and change tracking happen behind the public API. Each field has a fixed index
 * shared by pcFieldNames, pcFieldTypes, pcFieldFlags, the switches in pcReplaceField,
 * pcProvideField and pcCopyField, and the pc* accessors, and all of these must stay aligned.
 * Equality and hashing rest on the id alone, while custom serialization and pcIsDetached decide
 * whether an instance counts as detached.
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
import javax.persistence.OneToMany;
import javax.persistence.Table;

import org.apache.openjpa.enhance.FieldConsumer;
import org.apache.openjpa.enhance.FieldSupplier;
import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.RedefinitionHelper;
import org.apache.openjpa.enhance.StateManager;
import org.apache.openjpa.persistence.jdbc.Index;
import org.apache.openjpa.util.InternalException;
import org.apache.openjpa.util.LongId;

/**
 * APPLICATIONS table.
 */

@Entity
@Table(name="APPLICATIONS")
public class ApplicationEntity implements Serializable, Debuggable, PersistenceCapable {
	
	private static final long serialVersionUID = 178925673803L;


	/**
	 * Database-assigned key that stays null until the row is inserted; equals, hashCode and
	 * pcIsDetached all branch on whether it is null.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name="ID")
	private Long id;

	/**
	 * The column is NOT NULL and indexed through OpenJPA's Index annotation. setName stores an
	 * empty string instead of null, though the full constructor can still leave the field null, in
	 * which case getName reports an empty string.
	 */
	@Basic(optional=false)
	@Column(name="NAME", length=254)
	@Index
	@Expose()
	@RDAttr(descr="The name of the application.", sampleval="myapplication")
	private String name;

	@Basic(optional=false)
	@Column(name="DISPLAY_NAME", length=254)
	@Expose()
	@RDAttr(descr="The display name of the application.", sampleval="My Sample Application")
	private String displayName;

	/**
	 * Large text loaded eagerly with the row; unlike name and displayName, its accessors pass null
	 * through unchanged.
	 */
	@Basic(optional=false, fetch = FetchType.EAGER)
	@Lob()
	@Column(name="DESCRIPTION")
	@Expose()
	@RDAttr(descr="The description of the application.", sampleval="My first sample application")
	private String description;

	/**
	 * Optional serialized LOB fetched lazily, so for a managed instance the first getThumbnail
	 * call lets the state manager load it.
	 */
	@Basic(optional=true, fetch = FetchType.LAZY)
	@Lob()
	@Column(name="THUMBNAIL")
	private Serializable thumbnail;

	@Basic(optional=false)
	@Column(name="PLATFORM_VERSION", length=254)
	@Expose()
	@RDAttr(descr="The exact version number of the IBM MobileFirst Platform Foundation development tools (Studio) that built the application.", sampleval="6.1.0.00.20131126-0630")
	private String platformVersion;

	// bi-directional ManyToMany association to ProjectEntity
	@ManyToMany(mappedBy = "applications", cascade={CascadeType.PERSIST, CascadeType.MERGE, CascadeType.REFRESH})
	@RDAttr(descr="The projects the application belong to.", reference="project")
	private Collection<ProjectEntity> projects;

	// bi-directional one-to-many association to ApplicationEnvironmentEntity
	@OneToMany(cascade=CascadeType.ALL, mappedBy="application", fetch=FetchType.LAZY)
	private Collection<ApplicationEnvironmentEntity> applicationEnvironments;

	// bi-directional one-to-many association to PushEnvironmentEntity
	@OneToMany(cascade=CascadeType.ALL, mappedBy = "application", fetch=FetchType.LAZY)
	private Collection<PushEnvironmentEntity> pushEnvironments;

	//bi-directional one-to-many association to PushTagEntity
	@OneToMany(cascade=CascadeType.ALL, mappedBy = "application", fetch=FetchType.LAZY)
	private Collection<PushTagEntity> pushTags;

        // bi-directional one-to-many association to BeaconTriggerAssociationEntity
  @OneToMany(cascade=CascadeType.ALL, mappedBy="application", fetch = FetchType.LAZY)
  private Collection<BeaconTriggerAssociationEntity> beaconTriggerAssociations;
  
	/**
	 * Leaves every field null; pcNewInstance and the static registration block also use it to
	 * build blank instances.
	 */
	public ApplicationEntity() {
		super();
	}

	/**
	 * Sets the key directly with no state manager attached, so pcIsDetached reports such an
	 * instance as detached whenever the id is non-null.
	 */
	public ApplicationEntity(Long id) {
		super();
		this.id = id;
	}

	/**
	 * Assigns fields directly rather than through the setters, so a null name or display name is
	 * kept in the field, while the getters still return an empty string for it.
	 */
	public ApplicationEntity(Long pId, String pName, String pDisplayName, String pDescription, Serializable pThumbnail, String pPlatformVersion) {
		super();
		this.id = pId;
		this.name = pName;
		this.displayName = pDisplayName;
		this.description = pDescription;
		this.thumbnail = pThumbnail;
		this.platformVersion = pPlatformVersion;
	}

	public Long getId() {
		return pcGetid(this);
	}

	public void setId(Long pId) {
		pcSetid(this, pId);
	}

	public String getName() {
		// Reads through the state manager twice; a null field is reported as an empty string, so
		// callers of this getter never see null.
		return pcGetname(this) != null ? pcGetname(this) : "";
	}

	public void setName(String pName) {
		// Null is replaced by an empty string, so the NOT NULL column never receives null through
		// this setter.
		pcSetname(this, pName != null ? pName : "");
	}

	public String getDisplayName() {
		return pcGetdisplayName(this) != null ? pcGetdisplayName(this) : "";
	}

	public void setDisplayName(String pDisplayName) {
		pcSetdisplayName(this, pDisplayName != null ? pDisplayName : "");
	}
	
	public String getDescription() {
		return pcGetdescription(this);
	}

	public void setDescription(String pDescription) {
		pcSetdescription(this, pDescription);
	}

	public Serializable getThumbnail() {
		return pcGetthumbnail(this);
	}

	public void setThumbnail(Serializable pThumbnail) {
		pcSetthumbnail(this, pThumbnail);
	}

	public String getPlatformVersion() {
		return pcGetplatformVersion(this);
	}

	public void setPlatformVersion(String pPlatformVersion) {
		pcSetplatformVersion(this, pPlatformVersion);
	}

	public Collection<ProjectEntity> getProjects() {
		return pcGetprojects(this);
	}

	public void setProjects(Collection<ProjectEntity> pProjects) {
		pcSetprojects(this, pProjects);
	}

	public boolean removeProject(ProjectEntity project) {
		// Precondition: the projects collection must be non-null, otherwise the remove call throws
		// NullPointerException.
		Collection<ProjectEntity> projects = getProjects();
		// ProjectEntity owns the relationship (mappedBy on this side), so the join rows change
		// only through its side. removeApplication is therefore called only when something was
		// actually removed here, which keeps both sides consistent and leaves an unrelated project
		// untouched.
		boolean projectRemoved = projects.remove(project);
		if (projectRemoved) {
			project.removeApplication(this);
		}
		// Reports whether the application has no projects left, not whether the removal happened.
		// With projects {P, Q}, removeProject(P) returns false; with {P} it returns true; with
		// {Q}, removeProject(P) removes nothing and returns false.
		return projects.isEmpty();
	}

	public Collection<ApplicationEnvironmentEntity> getApplicationEnvironments() {
		return pcGetapplicationEnvironments(this);
	}

	public void setApplicationEnvironments(Collection<ApplicationEnvironmentEntity> pApplicationEnvironments) {
		pcSetapplicationEnvironments(this, pApplicationEnvironments);
	}

	public Collection<PushTagEntity> getPushTags() {
	    return pcGetpushTags(this);
	}

	public void setPushTags(Collection<PushTagEntity> pPushTags) {
	    pcSetpushTags(this, pPushTags);
	}

	public Collection<PushEnvironmentEntity> getPushEnvironments() {
	    return pcGetpushEnvironments(this);
	}

	public void setPushEnvironments(Collection<PushEnvironmentEntity> pushEnvironments) {
	    pcSetpushEnvironments(this, pushEnvironments);
	}
	
	public Collection<BeaconTriggerAssociationEntity> getBeaconTriggerAssociations() {
	      return pcGetbeaconTriggerAssociations(this);
	}

	public void setBeaconTriggerAssociations(Collection<BeaconTriggerAssociationEntity> beaconTriggerAssociations) {
	    pcSetbeaconTriggerAssociations(this, beaconTriggerAssociations);
	}

	@Override
	public int hashCode() {
		int hashCode = 0;
		// Uses only the id, so every unsaved instance hashes to 0 and the hash changes once the
		// database assigns an id. An unsaved entity kept in a hash-based collection across a
		// persist will then sit under a stale hash.
		hashCode = (pcGetid(this) != null ? pcGetid(this).hashCode() : 0);
		return hashCode;
	}

	@Override
	public boolean equals(Object pObject) {
		// Null and any object that is not an ApplicationEntity are unequal.
		if (!(pObject instanceof ApplicationEntity)) {
			return false;
		}
		ApplicationEntity other = (ApplicationEntity)pObject;
		// Comparing an instance without an id prints a warning to standard error and, when
		// assertions are enabled, throws AssertionError; otherwise the comparison goes on with the
		// ids.
		if (pcGetid(this) == null) {
			System.err.println("Illegal call of equals on object that is not yet persisted!");
			assert(false);
		}
		return DataUtil.isEqual(pcGetid(this), pcGetid(other));
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[" + toPrimitiveString(this) + "]";
	}

	/**
	 * Static so that a null argument can still be rendered. Fields are read through the getters,
	 * so name and displayName show an empty string for null, and reading a managed instance's
	 * thumbnail goes through the state manager.
	 */
	static String toPrimitiveString(ApplicationEntity pEntity) {
		if (pEntity == null ) {
			return "null";
		}
		String idStr = null;
		try {
			// For an unsaved entity getId returns null and toString throws NullPointerException,
			// which the catch below turns into the fallback text.
			idStr = pEntity.getId().toString();
		}
		catch (Exception e) {
			idStr = "unkown";
		}
		StringBuilder sb = new StringBuilder();

		return sb.append("id=")
			.append(idStr)
			.append(", name=")
			.append(pEntity.getName())
			.append(", displayName=")
			.append(pEntity.getDisplayName())
			.append(", description=")
			.append(pEntity.getDescription())
			.append(", thumbnail=")
			.append(pEntity.getThumbnail())
			.append(", platformVersion=")
			.append(pEntity.getPlatformVersion())
			.toString();
	}

	@Override
	public String toStringDebug() {
		// Same text as toString without the class-name wrapper, e.g. "id=7, name=app, ..." instead
		// of "ApplicationEntity[id=7, name=app, ...]".
		return toPrimitiveString(this);
	}

	@Override
	public String getEntitySimpleName() {
		// Uses the runtime class, so a subclass would report its own simple name.
		return this.getClass().getSimpleName();
	}

	//GENERATED - START
	
        public int pcGetEnhancementContractVersion() {
            // Contract version of the PersistenceCapable interface this class implements.
            return 2;
        }

        static Class classForName(String name) {
            // Turns a missing class into NoClassDefFoundError, an unchecked error, so the static
            // field initializers and the static block can call it without a try/catch.
            try {
                return Class.forName(name);
            } catch (ClassNotFoundException ex) {
                throw new NoClassDefFoundError(ex.getMessage());
            } 
        }

        protected void pcClearFields() {
            // Nulls all eleven persistent fields; pcNewInstance calls this when asked for a
            // cleared instance.
            this.applicationEnvironments = null;
            this.beaconTriggerAssociations = null;
            this.description = null;
            this.displayName = null;
            this.id = null;
            this.name = null;
            this.platformVersion = null;
            this.projects = null;
            this.pushEnvironments = null;
            this.pushTags = null;
            this.thumbnail = null;
        }

        public PersistenceCapable pcNewInstance(StateManager pcStateManager, Object oid, boolean clear) {
            // Builds a blank instance bound to the given state manager and copies the key out of
            // oid, which must be a LongId (see pcCopyKeyFieldsFromObjectId).
            ApplicationEntity result = new ApplicationEntity();
            if (clear) {
                result.pcClearFields();
            }
            // Assigned directly rather than via pcReplaceStateManager because the new instance has
            // no manager yet.
            result.pcStateManager = pcStateManager;
            result.pcCopyKeyFieldsFromObjectId(oid);
            return result;
        }

        public PersistenceCapable pcNewInstance(StateManager pcStateManager, boolean clear) {
            // Same as the three-argument form, but leaves the id unset.
            ApplicationEntity result = new ApplicationEntity();
            if (clear) {
                result.pcClearFields();
            }
            result.pcStateManager = pcStateManager;
            return result;
        }

        protected static int pcGetManagedFieldCount() {
            // Must equal the length of pcFieldNames, pcFieldTypes and pcFieldFlags and the number
            // of cases in each switch below.
            return 11;
        }

        public void pcReplaceField(int fieldIndex) {
            // Field indexes are absolute; subtracting the inherited count gives the position among
            // this class's own fields. With pcInheritedFieldCount at 0, index 5 maps to case 5 and
            // replaces name.
            int fieldNumberRelative = fieldIndex - pcInheritedFieldCount;
            // A negative relative index would belong to a superclass field, and this class has
            // none, so it is rejected.
            if (fieldNumberRelative < 0) {
                throw new IllegalArgumentException();
            }
            // Cases follow the alphabetical order of pcFieldNames. Adding or renaming a field
            // means renumbering every switch and every pc* accessor together.
            switch (fieldNumberRelative) {
                case 0: {
                    // Pulls the new value from the state manager and casts it to a raw Collection,
                    // so element types are not checked here.
                    this.applicationEnvironments = (Collection) pcStateManager.replaceObjectField(this, fieldIndex);
                    return;
                }
                case 1: {
                    this.beaconTriggerAssociations = (Collection) pcStateManager.replaceObjectField(this, fieldIndex);
                    return;
                }
                case 2: {
                    this.description = pcStateManager.replaceStringField(this, fieldIndex);
                    return;
                }
                case 3: {
                    this.displayName = pcStateManager.replaceStringField(this, fieldIndex);
                    return;
                }
                case 4: {
                    this.id = (Long) pcStateManager.replaceObjectField(this, fieldIndex);
                    return;
                }
                case 5: {
                    this.name = pcStateManager.replaceStringField(this, fieldIndex);
                    return;
                }
                case 6: {
                    this.platformVersion = pcStateManager.replaceStringField(this, fieldIndex);
                    return;
                }
                case 7: {
                    this.projects = (Collection) pcStateManager.replaceObjectField(this, fieldIndex);
                    return;
                }
                case 8: {
                    this.pushEnvironments = (Collection) pcStateManager.replaceObjectField(this, fieldIndex);
                    return;
                }
                case 9: {
                    this.pushTags = (Collection) pcStateManager.replaceObjectField(this, fieldIndex);
                    return;
                }
                case 10: {
                    this.thumbnail = (Serializable) pcStateManager.replaceObjectField(this, fieldIndex);
                    return;
                }
                default: {
                    // Any index of 11 or above is rejected.
                    throw new IllegalArgumentException();
                }
            }
        }

        public void pcReplaceFields(int[] fieldIndex) {
            // Indexes are applied in array order; an invalid one throws only after the earlier
            // ones have already been replaced.
            for (int i = 0; i < fieldIndex.length; i++) {
                pcReplaceField(fieldIndex[i]);
            }
        }

        public void pcProvideField(int fieldIndex) {
            // Mirror of pcReplaceField: hands the current value of the chosen field to the state
            // manager instead of receiving one.
            int fieldNumberRelative = fieldIndex - pcInheritedFieldCount;
            if (fieldNumberRelative < 0) {
                throw new IllegalArgumentException();
            }
            switch (fieldNumberRelative) {
                case 0: {
                    pcStateManager.providedObjectField(this, fieldIndex, this.applicationEnvironments);
                    return;
                }
                case 1: {
                    pcStateManager.providedObjectField(this, fieldIndex, this.beaconTriggerAssociations);
                    return;
                }
                case 2: {
                    pcStateManager.providedStringField(this, fieldIndex, this.description);
                    return;
                }
                case 3: {
                    pcStateManager.providedStringField(this, fieldIndex, this.displayName);
                    return;
                }
                case 4: {
                    pcStateManager.providedObjectField(this, fieldIndex, this.id);
                    return;
                }
                case 5: {
                    pcStateManager.providedStringField(this, fieldIndex, this.name);
                    return;
                }
                case 6: {
                    pcStateManager.providedStringField(this, fieldIndex, this.platformVersion);
                    return;
                }
                case 7: {
                    pcStateManager.providedObjectField(this, fieldIndex, this.projects);
                    return;
                }
                case 8: {
                    pcStateManager.providedObjectField(this, fieldIndex, this.pushEnvironments);
                    return;
                }
                case 9: {
                    pcStateManager.providedObjectField(this, fieldIndex, this.pushTags);
                    return;
                }
                case 10: {
                    pcStateManager.providedObjectField(this, fieldIndex, this.thumbnail);
                    return;
                }
                default: {
                    throw new IllegalArgumentException();
                }
            }
        }

        public void pcProvideFields(int[] fieldIndex) {
            for (int i = 0; i < fieldIndex.length; i++) {
                pcProvideField(fieldIndex[i]);
            }
        }

        protected void pcCopyField(ApplicationEntity objectOfThisType, int fieldIndex) {
            // Copies the field reference from another instance, so collections end up shared
            // between both instances rather than duplicated.
            int fieldNumberRelative = fieldIndex - pcInheritedFieldCount;
            if (fieldNumberRelative < 0) {
                throw new IllegalArgumentException();
            }
            switch (fieldNumberRelative) {
                case 0: {
                    this.applicationEnvironments = objectOfThisType.applicationEnvironments;
                    return;
                }
                case 1: {
                    this.beaconTriggerAssociations = objectOfThisType.beaconTriggerAssociations;
                    return;
                }
                case 2: {
                    this.description = objectOfThisType.description;
                    return;
                }
                case 3: {
                    this.displayName = objectOfThisType.displayName;
                    return;
                }
                case 4: {
                    this.id = objectOfThisType.id;
                    return;
                }
                case 5: {
                    this.name = objectOfThisType.name;
                    return;
                }
                case 6: {
                    this.platformVersion = objectOfThisType.platformVersion;
                    return;
                }
                case 7: {
                    this.projects = objectOfThisType.projects;
                    return;
                }
                case 8: {
                    this.pushEnvironments = objectOfThisType.pushEnvironments;
                    return;
                }
                case 9: {
                    this.pushTags = objectOfThisType.pushTags;
                    return;
                }
                case 10: {
                    this.thumbnail = objectOfThisType.thumbnail;
                    return;
                }
                default: {
                    throw new IllegalArgumentException();
                }
            }
        }

        public void pcCopyFields(Object fromObject, int[] fieldIndex) {
            // fromObject must be an ApplicationEntity, otherwise the cast throws
            // ClassCastException.
            ApplicationEntity objectOfThisType = (ApplicationEntity) fromObject;
            // Both instances must share one state manager. Differing managers are checked first
            // and give IllegalArgumentException; two instances that both lack a manager get
            // IllegalStateException.
            if (objectOfThisType.pcStateManager != pcStateManager) {
                throw new IllegalArgumentException();
            }
            if (pcStateManager == null) {
                throw new IllegalStateException();
            }
            for (int i = 0; i < fieldIndex.length; i++) {
                pcCopyField(objectOfThisType, fieldIndex[i]);
            }
        }

        public Object pcGetGenericContext() {
            // Without a state manager the instance is unmanaged and has no context; the status
            // checks below follow the same rule and answer null or false.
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

        public boolean pcIsDirty() {
            if (pcStateManager == null) {
                return false;
            }
            // Reads the manager once into a local, so the dirty check and isDirty act on the same
            // manager even if pcReplaceStateManager swaps it in between.
            StateManager tmp = pcStateManager;
            RedefinitionHelper.dirtyCheck(tmp);
            return tmp.isDirty();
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
            // Changes on an unmanaged instance are not tracked, so the call is ignored.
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

        public synchronized void pcReplaceStateManager(StateManager sm) throws SecurityException {
            // An existing manager decides its successor through replaceStateManager, and whatever
            // it returns is kept; an instance without a manager simply adopts sm.
            if (this.pcStateManager != null) {
                this.pcStateManager = this.pcStateManager.replaceStateManager(sm);
            } else {
                this.pcStateManager = sm;
            }
        }

        public void pcCopyKeyFieldsToObjectId(FieldSupplier supplier, Object oid) {
            // Both ToObjectId overloads throw InternalException, so object ids for this class are
            // built with pcNewObjectIdInstance instead.
            throw new InternalException();
        }

        public void pcCopyKeyFieldsToObjectId(Object oid) {
            throw new InternalException();
        }

        public void pcCopyKeyFieldsFromObjectId(FieldConsumer consumer, Object oid) {
            // oid must be a LongId, otherwise ClassCastException.
            LongId o = (LongId) oid;
            // Index 4 plus the inherited count is the id field, matching case 4 in the switches;
            // the consumer stores the value rather than this method writing the field.
            consumer.storeObjectField(4 + pcInheritedFieldCount, new Long(o.getId()));
        }

        public void pcCopyKeyFieldsFromObjectId(Object oid) {
            LongId o = (LongId) oid;
            // Writes the field directly, bypassing the state manager; pcNewInstance relies on this
            // before it returns the instance.
            id = new Long(o.getId());
        }

        public Object pcNewObjectIdInstance(Object oid) {
            // The class object is cached in applicationEntityClass on first use. oid is cast to
            // String, so this overload expects the id's string form, e.g. "42"; any other type
            // throws ClassCastException.
            LongId result = new LongId(applicationEntityClass != null ? applicationEntityClass : (applicationEntityClass = classForName("com.ibm.ralsalor.dataaccess.jpa.entity.ApplicationEntity")), (String) oid);
            return result;
        }

        public Object pcNewObjectIdInstance() {
            // Builds the id from the current field value without notifying the state manager.
            LongId result = new LongId(applicationEntityClass != null ? applicationEntityClass : (applicationEntityClass = classForName("com.ibm.ralsalor.dataaccess.jpa.entity.ApplicationEntity")), id);
            return result;
        }
        private static final Collection pcGetapplicationEnvironments(ApplicationEntity o) {
            // Each getter below follows one pattern: an unmanaged instance reads the field
            // directly, while a managed one first calls accessingField with the field's index, so
            // the manager can load a lazy value before it is read.
            if (o.pcStateManager == null) {
                return o.applicationEnvironments;
            }
            int field = pcInheritedFieldCount + 0;
            o.pcStateManager.accessingField(field);
            return o.applicationEnvironments;
        }

        private static final void pcSetapplicationEnvironments(ApplicationEntity o, Collection val) {
            // Each setter below assigns the field itself only when unmanaged; otherwise it hands
            // the field index with the old and new values to the manager and leaves the assignment
            // to it.
            if (o.pcStateManager == null) {
                o.applicationEnvironments = val;
                return;
            }
            o.pcStateManager.settingObjectField(o, pcInheritedFieldCount + 0, o.applicationEnvironments, val, 0);
        }

        private static final Collection pcGetbeaconTriggerAssociations(ApplicationEntity o) {
            if (o.pcStateManager == null) {
                return o.beaconTriggerAssociations;
            }
            int field = pcInheritedFieldCount + 1;
            o.pcStateManager.accessingField(field);
            return o.beaconTriggerAssociations;
        }

        private static final void pcSetbeaconTriggerAssociations(ApplicationEntity o, Collection val) {
            if (o.pcStateManager == null) {
                o.beaconTriggerAssociations = val;
                return;
            }
            o.pcStateManager.settingObjectField(o, pcInheritedFieldCount + 1, o.beaconTriggerAssociations, val, 0);
        }

        private static final String pcGetdescription(ApplicationEntity o) {
            if (o.pcStateManager == null) {
                return o.description;
            }
            int field = pcInheritedFieldCount + 2;
            o.pcStateManager.accessingField(field);
            return o.description;
        }

        private static final void pcSetdescription(ApplicationEntity o, String val) {
            if (o.pcStateManager == null) {
                o.description = val;
                return;
            }
            o.pcStateManager.settingStringField(o, pcInheritedFieldCount + 2, o.description, val, 0);
        }

        private static final String pcGetdisplayName(ApplicationEntity o) {
            if (o.pcStateManager == null) {
                return o.displayName;
            }
            int field = pcInheritedFieldCount + 3;
            o.pcStateManager.accessingField(field);
            return o.displayName;
        }

        private static final void pcSetdisplayName(ApplicationEntity o, String val) {
            if (o.pcStateManager == null) {
                o.displayName = val;
                return;
            }
            o.pcStateManager.settingStringField(o, pcInheritedFieldCount + 3, o.displayName, val, 0);
        }

        /**
         * equals and hashCode use this accessor, so on a managed instance they also register an
         * access to the id field.
         */
        private static final Long pcGetid(ApplicationEntity o) {
            if (o.pcStateManager == null) {
                return o.id;
            }
            int field = pcInheritedFieldCount + 4;
            o.pcStateManager.accessingField(field);
            return o.id;
        }

        private static final void pcSetid(ApplicationEntity o, Long val) {
            if (o.pcStateManager == null) {
                o.id = val;
                return;
            }
            o.pcStateManager.settingObjectField(o, pcInheritedFieldCount + 4, o.id, val, 0);
        }

        private static final String pcGetname(ApplicationEntity o) {
            if (o.pcStateManager == null) {
                return o.name;
            }
            int field = pcInheritedFieldCount + 5;
            o.pcStateManager.accessingField(field);
            return o.name;
        }

        private static final void pcSetname(ApplicationEntity o, String val) {
            if (o.pcStateManager == null) {
                o.name = val;
                return;
            }
            o.pcStateManager.settingStringField(o, pcInheritedFieldCount + 5, o.name, val, 0);
        }

        private static final String pcGetplatformVersion(ApplicationEntity o) {
            if (o.pcStateManager == null) {
                return o.platformVersion;
            }
            int field = pcInheritedFieldCount + 6;
            o.pcStateManager.accessingField(field);
            return o.platformVersion;
        }

        private static final void pcSetplatformVersion(ApplicationEntity o, String val) {
            if (o.pcStateManager == null) {
                o.platformVersion = val;
                return;
            }
            o.pcStateManager.settingStringField(o, pcInheritedFieldCount + 6, o.platformVersion, val, 0);
        }

        private static final Collection pcGetprojects(ApplicationEntity o) {
            if (o.pcStateManager == null) {
                return o.projects;
            }
            int field = pcInheritedFieldCount + 7;
            o.pcStateManager.accessingField(field);
            return o.projects;
        }

        private static final void pcSetprojects(ApplicationEntity o, Collection val) {
            if (o.pcStateManager == null) {
                o.projects = val;
                return;
            }
            o.pcStateManager.settingObjectField(o, pcInheritedFieldCount + 7, o.projects, val, 0);
        }

        private static final Collection pcGetpushEnvironments(ApplicationEntity o) {
            if (o.pcStateManager == null) {
                return o.pushEnvironments;
            }
            int field = pcInheritedFieldCount + 8;
            o.pcStateManager.accessingField(field);
            return o.pushEnvironments;
        }

        private static final void pcSetpushEnvironments(ApplicationEntity o, Collection val) {
            if (o.pcStateManager == null) {
                o.pushEnvironments = val;
                return;
            }
            o.pcStateManager.settingObjectField(o, pcInheritedFieldCount + 8, o.pushEnvironments, val, 0);
        }

        private static final Collection pcGetpushTags(ApplicationEntity o) {
            if (o.pcStateManager == null) {
                return o.pushTags;
            }
            int field = pcInheritedFieldCount + 9;
            o.pcStateManager.accessingField(field);
            return o.pushTags;
        }

        private static final void pcSetpushTags(ApplicationEntity o, Collection val) {
            if (o.pcStateManager == null) {
                o.pushTags = val;
                return;
            }
            o.pcStateManager.settingObjectField(o, pcInheritedFieldCount + 9, o.pushTags, val, 0);
        }

        private static final Serializable pcGetthumbnail(ApplicationEntity o) {
            if (o.pcStateManager == null) {
                return o.thumbnail;
            }
            int field = pcInheritedFieldCount + 10;
            o.pcStateManager.accessingField(field);
            return o.thumbnail;
        }

        private static final void pcSetthumbnail(ApplicationEntity o, Serializable val) {
            if (o.pcStateManager == null) {
                o.thumbnail = val;
                return;
            }
            o.pcStateManager.settingObjectField(o, pcInheritedFieldCount + 10, o.thumbnail, val, 0);
        }
        /**
         * Transient, so it is never written by Java serialization; null means the instance is
         * unmanaged.
         */
        protected transient StateManager pcStateManager;
        /**
         * Class caches, filled lazily by the initializers below.
         */
        static Class collectionClass;
        static Class stringClass;
        static Class longClass;
        static Class serializableClass;
        static Class applicationEntityClass;
        /**
         * Zero because pcPCSuperclass is null, so every absolute index in this class equals its
         * relative position.
         */
        private static int pcInheritedFieldCount = 0;
        /**
         * Position in this array is the field index used throughout; the names are sorted
         * alphabetically and must match the switch cases.
         */
        private static String[] pcFieldNames =
            {
                "applicationEnvironments",
                "beaconTriggerAssociations",
                "description",
                "displayName",
                "id",
                "name",
                "platformVersion",
                "projects",
                "pushEnvironments",
                "pushTags",
                "thumbnail",
            };
        /**
         * One type per name, in the same order. This runs during class initialization while the
         * caches are still null, so the first entry of each type loads its class and later entries
         * reuse it.
         */
        private static Class[] pcFieldTypes =
            {
               collectionClass != null ? collectionClass : (collectionClass = classForName("java.util.Collection")),
               collectionClass != null ? collectionClass : (collectionClass = classForName("java.util.Collection")),
                stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")),
                stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")),
                longClass != null ? longClass : (longClass = classForName("java.lang.Long")),
                stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")),
                stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")),
               collectionClass != null ? collectionClass : (collectionClass = classForName("java.util.Collection")),
               collectionClass != null ? collectionClass : (collectionClass = classForName("java.util.Collection")),
               collectionClass != null ? collectionClass : (collectionClass = classForName("java.util.Collection")),
                serializableClass != null ? serializableClass : (serializableClass = classForName("java.io.Serializable")),
            };
        /**
         * One entry per field, in the same order as pcFieldNames; the values are passed unchanged
         * to PCRegistry.
         */
        private static byte[] pcFieldFlags =
            {
                5,
                5,
                26,
                26,
                26,
                26,
                26,
                5,
                5,
                5,
                21,
            };
        private static Class pcPCSuperclass = null;

        static {
            // Registers the field metadata and a prototype instance with PCRegistry when the class
            // is initialized. Static initializers run in textual order, so this block must stay
            // below the three arrays it passes.
            PCRegistry.register(applicationEntityClass != null ? applicationEntityClass : (applicationEntityClass = classForName("com.ibm.ralsalor.dataaccess.jpa.entity.ApplicationEntity")), pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass, "ApplicationEntity", new ApplicationEntity());
        }

	//GENERATED - END

	// START - ability to cope with detachable entities
	
	public Boolean pcIsDetached() {
		// With a manager attached, the manager's answer is final.
		if (this.pcStateManager != null) {
			if (pcStateManager.isDetached()) {
				return Boolean.TRUE;
			}
			else {
				return Boolean.FALSE;
			}
		}
		else if ((this.pcGetDetachedState() == null || this.pcGetDetachedState() == PersistenceCapable.DESERIALIZED) == false) {
			// A detached state holding anything other than null or DESERIALIZED counts as
			// detached.
			return Boolean.TRUE;
		}
		else if (this.id != null) {
			// An entity with an id is treated as detached
			return Boolean.TRUE;
		}

		// Reached only by an instance with no manager and no id whose detached state is null or
		// DESERIALIZED; because pcisDetachedStateDefinitive returns false, it gets null. Example:
		// new ApplicationEntity() gives null, while new ApplicationEntity(5L) gives TRUE.
		if (pcisDetachedStateDefinitive() == false) {
			// Undetermined state
			return null;
		}

		if (this.pcGetDetachedState() == null) {
			// Formerly unknown object that isn't part of the persistence context:
			return Boolean.FALSE;
		}
		else {
			// Undetermined state
			return null;
		}
	}

	/**
	 * Returns flag whether the current detached (means the normal "statemanager" detached and the simplified "shortcut" detached are equal!)
	 * status is the definite state.
	 */
	private boolean pcisDetachedStateDefinitive() {
		return false;
	}

	@Override
	public Object pcGetDetachedState() {
		return pcDetachedState;
	}

	@Override
	public void pcSetDetachedState(Object val) {
		// Held in a transient field, so it is not serialized; readObject resets it on the
		// receiving side.
		this.pcDetachedState = val;
	}

	private transient Object pcDetachedState;

	private void writeObject(ObjectOutputStream out) throws IOException {
		// Sampled before writing, so the check reflects the manager's state during this write.
		final boolean serializing = pcSerializing();
		out.defaultWriteObject();
		if (serializing) {
			// Clears the detached state after the object has been written, and only while the
			// state manager reports that it is serializing.
			pcSetDetachedState(null);
		}
	}

	private void readObject(ObjectInputStream in)
		throws IOException, ClassNotFoundException {
		// Upon de-serialization assume that the state is unknown at the start:
		pcSetDetachedState(PersistenceCapable.DESERIALIZED);
		// DESERIALIZED is set before the fields are read, so pcIsDetached treats a deserialized
		// instance as detached only if it carries an id and otherwise returns null.
		in.defaultReadObject();
	}

	// END - ability to cope with detachable entities

}
