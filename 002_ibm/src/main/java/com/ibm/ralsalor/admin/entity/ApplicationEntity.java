/*
 * JPA entity for a row of the APPLICATIONS table, which is also saved as a document through the
 * BaseEntity hooks for a document store. Every string accessor calls prepareForGetter or
 * prepareForSetter before it touches its field, and the thumbnail and collections go through
 * BaseEntity's getSerializable/getCollection wrappers. The overridden hooks run at different
 * points: copyFrom, afterRead and onPersist swap fields for lazy-loading placeholders,
 * prepareForWrite and onRollback check the thumbnail and projects for changes, and onDelete prunes
 * child collections. Equality and hashing rest on the generated id alone.
 */
package com.ibm.ralsalor.admin.entity;

import com.google.gson.annotations.Expose;
import com.ibm.ralsalor.admin.common.annotations.CloudantCollection;
import com.ibm.ralsalor.admin.common.annotations.IgnoreForCloudant;
import com.ibm.ralsalor.admin.common.annotations.RDAttr;
import com.ibm.ralsalor.admin.common.util.exceptions.SystemException;
import com.ibm.ralsalor.admin.datastore.DataStoreLazyLoadingSerializable;
import com.ibm.ralsalor.admin.datastore.DataStoreManager;
import com.ibm.ralsalor.admin.datastore.DataUtil;
import com.ibm.ralsalor.admin.datastore.FieldAccessor;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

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

import org.apache.openjpa.persistence.jdbc.Index;

@Entity
@Table(name = "APPLICATIONS")
public class ApplicationEntity extends BaseEntity implements Serializable, Debuggable {

    /**
     * Passed to the BaseEntity constructor and embedded in the MapReduce fragment as the value
     * that doc.mfpEntityType must equal.
     */
    public static final String MFP_ENTITY_TYPE = "Application";

    private static final long          serialVersionUID          = 178925673803L;

    /**
     * Generated by a database identity column and kept out of stored documents; afterRead and
     * onPersist set it from the generated id they receive, and equals and hashCode depend on it.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "ID")
    @IgnoreForCloudant
    private Long                       id;

    @Basic(optional = false)
    @Column(name = "NAME", length = 254)
    @Index
    @Expose
    @RDAttr(descr="The name of the application.", sampleval="myapplication")
    private String                     name;

    @Basic(optional = false)
    @Column(name = "DISPLAY_NAME", length = 254)
    @Expose
    @RDAttr(descr="The display name of the application.", sampleval="My Sample Application")
    private String                     displayName;

    @Basic(optional = false, fetch = FetchType.EAGER)
    @Column(name = "DESCRIPTION")
    @Lob
    @Expose
    @RDAttr(descr="The description of the application.", sampleval="My first sample application")
    private String                     description;

    /**
     * Not exposed to Gson; the document-store hooks replace it with a
     * DataStoreLazyLoadingSerializable named "thumbnail".
     */
    @Basic(optional = true, fetch = FetchType.LAZY)
    @Column(name = "THUMBNAIL")
    @Lob
    private Serializable               thumbnail;

    @Basic(optional = false)
    @Column(name = "PLATFORM_VERSION", length = 254)
    @Expose
    @RDAttr(descr="The exact version number of the Ralsalor development tools (Studio) that built the application.",
    		sampleval="6.1.0.00.20131126-0630")
    private String                     platformVersion;

    /**
     * Persist, merge and refresh cascade to the projects linked here; removing an application does
     * not remove them, since a project may be shared with other applications.
     */
    @ManyToMany(cascade = {CascadeType.PERSIST, CascadeType.MERGE, CascadeType.REFRESH}, mappedBy="applications")
    @RDAttr(descr="The projects the application belong to.", reference="project")
    private Collection<ProjectEntity> projects;

    /**
     * CascadeType.ALL here and on the next three collections means removing the application also
     * removes these children, unlike the projects.
     */
    @OneToMany(cascade = CascadeType.ALL, mappedBy = "application", fetch = FetchType.LAZY)
    @CloudantCollection
    private Collection<ApplicationEnvironmentEntity> applicationEnvironments;
    
    @OneToMany(cascade = CascadeType.ALL, mappedBy = "application", fetch = FetchType.LAZY)
    @CloudantCollection
    private Collection<PushEnvironmentEntity> pushEnvironments;
    
    @OneToMany(cascade = CascadeType.ALL, mappedBy = "application", fetch = FetchType.LAZY)
    @CloudantCollection
    private Collection<PushTagEntity> pushTags;

    @OneToMany(cascade = CascadeType.ALL, mappedBy = "application", fetch = FetchType.LAZY)
    @CloudantCollection
    private Collection<BeaconTriggerAssociationEntity> beaconTriggerAssociations;

    public ApplicationEntity() {
        super(MFP_ENTITY_TYPE);
    }

    public ApplicationEntity(Long id) {
        this();
        this.id = id;
    }

    /**
     * Assigns fields directly, bypassing the setters, so a null name or display name is stored as
     * null; the getters still return "" for it.
     */
    public ApplicationEntity(Long id, String name, String displayName, String description, Serializable thumbnail, String platformVersion) {
        this();
        this.id = id;
        this.name = name;
        this.displayName = displayName;
        this.description = description;
        this.thumbnail = thumbnail;
        this.platformVersion = platformVersion;
    }

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Null is mapped to "", so callers never see a null name.
     */
    public String getName() {
		prepareForGetter();
		return name != null ? name : "";
	}

    /**
     * Null becomes "" on the way in, so the stored name is never null after this setter runs.
     */
    public void setName(String name) {
		prepareForSetter();
		this.name = name != null ? name : "";
	}

	public String getDisplayName() {
        prepareForGetter();
        return displayName != null ? displayName : "";
    }

    public void setDisplayName(String displayName) {
		prepareForSetter();
		this.displayName = displayName != null ? displayName : "";
	}

    /**
     * Unlike the name getters, this may return null.
     */
    public String getDescription() {
        prepareForGetter();
        return description;
    }

    public void setDescription(String description) {
        prepareForSetter();
        this.description = description;
    }

    /**
     * Unlike the string getters, this does not call prepareForGetter; access goes through
     * getSerializable.
     */
    public Serializable getThumbnail() {
        return getSerializable(thumbnail);
    }

    public void setThumbnail(Serializable thumbnail) {
        this.thumbnail = setSerializable(this.thumbnail, thumbnail);
    }

    public String getPlatformVersion() {
        prepareForGetter();
        return platformVersion;
    }

    public void setPlatformVersion(String platformVersion) {
        prepareForSetter();
        this.platformVersion = platformVersion;
    }

    public Collection<ProjectEntity> getProjects() {
		return getCollection(projects);
	}

	public void setProjects(Collection<ProjectEntity> projects) {
		this.projects = setCollection(this.projects, projects);
	}
	
	/**
	 * Returns whether the project list is empty afterwards, not whether anything was removed. With
	 * projects {P}, removing P gives true; removing an absent Q gives false because P remains. The
	 * other side of the link is updated with removeApplication only when the removal changed the
	 * list.
	 */
	public boolean removeProject(ProjectEntity projectEntity) {
		Collection<ProjectEntity> projects = getProjects();
		
		boolean changed = projects.remove(projectEntity);
		if (changed) {
			projectEntity.removeApplication(this);
		}
		
		return projects.isEmpty();
	}

	public Collection<ApplicationEnvironmentEntity> getApplicationEnvironments() {
		return getCollection(applicationEnvironments);
	}

	public void setApplicationEnvironments(
			Collection<ApplicationEnvironmentEntity> applicationEnvironments) {
		this.applicationEnvironments = setCollection(this.applicationEnvironments, applicationEnvironments);
	}

	public Collection<PushTagEntity> getPushTags() {
		return getCollection(pushTags);
	}

	public void setPushTags(Collection<PushTagEntity> pushTags) {
		this.pushTags = setCollection(this.pushTags, pushTags);
	}

	public Collection<PushEnvironmentEntity> getPushEnvironments() {
		return getCollection(pushEnvironments);
	}

	public void setPushEnvironments(Collection<PushEnvironmentEntity> pushEnvironments) {
		this.pushEnvironments = setCollection(this.pushEnvironments, pushEnvironments);
	}

	/*
	 * The hooks below serve a document store (BaseEntity): the projects are stored with the
	 * application, its other collections are found through their elements, and the thumbnail is
	 * an attachment loaded when read.
	 */
	@Override
	public void copyFrom(DataStoreManager pDSM, BaseEntity pOriginal, boolean pOnRefresh) {
		// pOriginal must be an ApplicationEntity, or the cast throws ClassCastException.
		final ApplicationEntity original = (ApplicationEntity) pOriginal;
		name = original.name;
		displayName = original.displayName;
		description = original.description;
		platformVersion = original.platformVersion;
		// On refresh the original's thumbnail is not reused; a fresh placeholder reloads it on
		// demand.
		thumbnail = pOnRefresh ? new DataStoreLazyLoadingSerializable("thumbnail", pDSM, false) : ensureDataStoreManager(pDSM, original.thumbnail);
		// Unlike the thumbnail and the other collections, the projects are taken from the original
		// even on refresh.
		projects = ensureDataStoreManager(pDSM, original.projects);
		// On refresh null is passed instead of the original's collection, so each child collection
		// is rebuilt from its purpose name and element class.
		applicationEnvironments = pOnRefresh ? ensureCollectionPurpose(pDSM, null, "applicationEnvironments", ApplicationEnvironmentEntity.class) : ensureDataStoreManager(pDSM, original.applicationEnvironments);
		pushEnvironments = pOnRefresh ? ensureCollectionPurpose(pDSM, null, "pushEnvironments", PushEnvironmentEntity.class) : ensureDataStoreManager(pDSM, original.pushEnvironments);
		pushTags = pOnRefresh ? ensureCollectionPurpose(pDSM, null, "pushTags", PushTagEntity.class) : ensureDataStoreManager(pDSM, original.pushTags);
		beaconTriggerAssociations = pOnRefresh ? ensureCollectionPurpose(pDSM, null, "beaconTriggerAssociations", BeaconTriggerAssociationEntity.class) : ensureDataStoreManager(pDSM, original.beaconTriggerAssociations);
		// The superclass copy runs only after all fields of this class are set.
		super.copyFrom(pDSM, pOriginal, pOnRefresh);
	}

	@Override
	public void afterRead(DataStoreManager pDSM, Long pGeneratedId) {
		// Unlike copyFrom on refresh, the current collections are passed in, and the thumbnail
		// always becomes a placeholder; the superclass hook runs last.
		setId(pGeneratedId);
		thumbnail = new DataStoreLazyLoadingSerializable("thumbnail", pDSM, false);
		applicationEnvironments = ensureCollectionPurpose(pDSM, applicationEnvironments, "applicationEnvironments", ApplicationEnvironmentEntity.class);
		pushEnvironments = ensureCollectionPurpose(pDSM, pushEnvironments, "pushEnvironments", PushEnvironmentEntity.class);
		pushTags = ensureCollectionPurpose(pDSM, pushTags, "pushTags", PushTagEntity.class);
		beaconTriggerAssociations = ensureCollectionPurpose(pDSM, beaconTriggerAssociations, "beaconTriggerAssociations", BeaconTriggerAssociationEntity.class);
		super.afterRead(pDSM, pGeneratedId);
	}

	@Override
	public void onPersist(DataStoreManager pDSM, Long pGeneratedId, String pDocId) {
		// The superclass hook runs first here, the reverse of afterRead, before the id and
		// lazy-loading conversions are applied.
		super.onPersist(pDSM, pGeneratedId, pDocId);
		setId(pGeneratedId);
		projects = convertToLazyLoading(projects, pDSM, ProjectEntity.class);
		applicationEnvironments = convertToLazyLoading(applicationEnvironments, pDSM, ApplicationEnvironmentEntity.class);
		pushEnvironments = convertToLazyLoading(pushEnvironments, pDSM, PushEnvironmentEntity.class);
		pushTags = convertToLazyLoading(pushTags, pDSM, PushTagEntity.class);
		beaconTriggerAssociations = convertToLazyLoading(beaconTriggerAssociations, pDSM, BeaconTriggerAssociationEntity.class);
	}

	@Override
	public void onRollback(DataStoreManager pDSM) {
		// Apart from the entity's own modified flag, only the thumbnail and projects are checked;
		// if none changed, nothing is rolled back, and the four child collections are never rolled
		// back here.
		boolean changed = isModifiedSinceLoading();
		changed |= checkForModification(thumbnail);
		changed |= checkForModification(projects);
		if (changed) {
			super.onRollback(pDSM);
			onRollback(thumbnail, pDSM);
			onRollback(projects, pDSM);
		}
	}

	@Override
	public boolean prepareForWrite(DataStoreManager pDSM) throws SystemException {
		// The thumbnail is wrapped as a lazy-loading resource before its change check, which also
		// writes it when needed; the result is true if the superclass, the thumbnail or the
		// projects report a change.
		boolean changed = super.prepareForWrite(pDSM);
		thumbnail = ensureLazyLoadingResource(pDSM, thumbnail, "thumbnail", false);
		changed |= checkModificationAndWriteSerializableToDBAsNeeded(thumbnail);
		changed |= checkForModification(projects);
		return changed;
	}

	/**
	 * Drops a deleted child entity (environment, push environment, push tag, trigger association)
	 * from the matching collection.
	 */
	@Override
	public void onDelete(BaseEntity pEntity) {
		// An entity of any other type leaves all collections untouched.
		if (pEntity instanceof ApplicationEnvironmentEntity) {
			removeFromCollection(applicationEnvironments, (ApplicationEnvironmentEntity) pEntity);
		} else if (pEntity instanceof PushEnvironmentEntity) {
			removeFromCollection(pushEnvironments, (PushEnvironmentEntity) pEntity);
		} else if (pEntity instanceof PushTagEntity) {
			removeFromCollection(pushTags, (PushTagEntity) pEntity);
		} else if (pEntity instanceof BeaconTriggerAssociationEntity) {
			removeFromCollection(beaconTriggerAssociations, (BeaconTriggerAssociationEntity) pEntity);
		}
	}

	/**
	 * Maps each sortable key to a getter name and a JPQL path; the map is unmodifiable, so entries
	 * can be added only in the static block.
	 */
	public static final Map<String, FieldAccessor> SORTABLE_FIELDS;
	static {
		// The JPQL paths use the alias "a" of ApplicationEntityHelper's queries.
		final HashMap<String, FieldAccessor> fields = new HashMap<String, FieldAccessor>();
		fields.put("name", new FieldAccessor("getName", "a.name"));
		fields.put("displayName", new FieldAccessor("getDisplayName", "a.displayName"));
		// Fills in document-store access for each entry added above, so new sortable fields must
		// be put before this call.
		FieldAccessor.calculateCloudantAccess(ApplicationEntity.class, fields);
		SORTABLE_FIELDS = Collections.unmodifiableMap(fields);
	}

	/**
	 * MapReduce fragment that emits, for each project of an application document, the key
	 * [project, "applications"].
	 */
	public static String getCollectionOwnerMapReduceJavaScriptFragment() {
		// Resolves the stored name of the projects field. For an application document whose
		// projects are [p1, p2], the fragment emits [p1,"applications"] and [p2,"applications"],
		// each with value 1; documents without projects emit nothing.
		final String acProjects = FieldAccessor.getCloudantAccess(ApplicationEntity.class, "projects");
		return String.format("if(doc.mfpEntityType==\"%s\"){if(doc.%s){for(var i=0;i<doc.%s.length;i++){emit([doc.%s[i],\"applications\"],1);}}}",
				MFP_ENTITY_TYPE, acProjects, acProjects, acProjects);
	}

	/* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // Only the id counts, so every entity without an id hashes to 0, and the hash changes when
        // afterRead or onPersist assigns the id.
        int hash = 0;
        hash += (id != null ? id.hashCode() : 0);
        return hash;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object pObject) {
        // Also returns false for null, since instanceof fails on null.
        if(!(pObject instanceof ApplicationEntity)) {
            return false;
        }
        
        ApplicationEntity other = (ApplicationEntity) pObject;
        
        if(this.id == null) {
            // Bad call of equals on an object that is not yet persisted, should be done only for identity, not for equality
            System.err.println("Illegal call of equals on object that is not yet persisted!");
            // With assertions enabled this throws AssertionError; otherwise the message is printed
            // and the ids are still compared.
            assert false;
        }

        // Ids are compared through DataUtil.isEqual; names and other fields play no part.
        return DataUtil.isEqual(this.id, other.id);
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return this.getClass().getSimpleName() + "[" + toPrimitiveString(this) + "]";
    }

    static String toPrimitiveString(ApplicationEntity pEntity) {
        if(pEntity == null) {
            return "null";
        }

        String id;
        // A null id makes toString throw NullPointerException, which is caught so the entity can
        // still be printed.
        try {
            id = pEntity.getId().toString();
        } catch(Exception e) {
            // Transient entity
            id = "unkown";
        }

        StringBuilder sb = new StringBuilder();
        // Goes through the public getters, so names show as "" rather than null and each read runs
        // prepareForGetter or getSerializable.
        sb.append("id=").append(id)
        .append(", name=").append(pEntity.getName())
        .append(", displayName=").append(pEntity.getDisplayName())
        .append(", description=").append(pEntity.getDescription())
        .append(", thumbnail=").append(pEntity.getThumbnail())
        .append(", platformVersion=").append(pEntity.getPlatformVersion());
        return sb.toString();
    }

    @Override
    public String toStringDebug() {
        // Same text as toString without the class-name prefix and brackets.
        return toPrimitiveString(this);
    }

    @Override
    public String getEntitySimpleName() {
        return this.getClass().getSimpleName();
    }
}
