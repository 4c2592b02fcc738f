/*
 * Maps a beacon trigger (name, project, trigger type, proximity state, dwelling time and action
 * payload) to the BEACON_TRIGGERS table through JPA and to a document whose id is built from the
 * project name and trigger name. The public getters and setters go through
 * prepareForGetter/prepareForSetter and then through the private pcGet/pcSet accessors, which
 * either touch the field directly or report the access to the attached OpenJPA StateManager. The
 * lifecycle hooks (copyFrom, afterRead, onPersist, onRollback, prepareForWrite, prepareForDelete)
 * are called by DataStoreManager code and keep the project reference and the association
 * collection consistent with the data store. The project and trigger name may only be set before a
 * doc id exists, because computeDocId derives the id from them. The pc-prefixed members implement
 * OpenJPA's PersistenceCapable contract, and their field indexes must stay in step with
 * pcFieldNames.
 */
package com.ibm.ralsalor.admin.entity;

import com.google.gson.annotations.Expose;
import com.ibm.json.java.OrderedJSONObject;
import com.ibm.ralsalor.admin.common.annotations.CloudantCollection;
import com.ibm.ralsalor.admin.common.annotations.GeneratedEntityMethod;
import com.ibm.ralsalor.admin.common.annotations.IgnoreForCloudant;
import com.ibm.ralsalor.admin.common.annotations.SerializedNameForServices;
import com.ibm.ralsalor.admin.common.annotations.UsedToComputeCloudantDocId;
import com.ibm.ralsalor.admin.common.util.exceptions.SystemException;
import com.ibm.ralsalor.admin.datastore.DataStoreManager;
import com.ibm.ralsalor.admin.datastore.DataUtil;
import com.ibm.ralsalor.admin.datastore.FieldAccessor;
import com.ralsalor.common.type.ProximityState;
import com.ralsalor.common.type.TriggerType;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.persistence.Basic;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.PostLoad;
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
 * Represents a Beacon Trigger in MFP. 
 * 
 *
 */
@Entity
@Table(name = "BEACON_TRIGGERS", uniqueConstraints = @UniqueConstraint(columnNames = { "PROJECTID", "NAME" }))
@NamedQueries({
	// Parameter ?1 is the project name and ?2 the trigger name; with the unique constraint on
	// PROJECTID and NAME, the second query matches at most one row.
	@NamedQuery(name = "BeaconTriggers.getBeaconTriggers", query = "SELECT t FROM BeaconTriggerEntity t WHERE t.project.name = ?1"),
	@NamedQuery(name = "BeaconTriggers.getBeaconTrigger", query = "SELECT t FROM BeaconTriggerEntity t WHERE t.project.name = ?1 and t.triggerName = ?2") })
public class BeaconTriggerEntity extends BeaconBaseEntity implements PersistenceCapable {
	
	private static final long serialVersionUID = 5022896219174853142L;
	
	/**
	 * business entity type identifier - inserted into all documents
	 * and used to compute the doc id of a document.
	 */
	public static final String MFP_ENTITY_TYPE = "BeaconTrigger";
		
	/*queries for JPA*/
	public static final String QUERY_GET_BEACON_TRIGGERS = "BeaconTriggers.getBeaconTriggers";
	public static final String QUERY_GET_BEACON_TRIGGER = "BeaconTriggers.getBeaconTrigger";
		
	/**
	 * entity id in DB
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "ID")
	@IgnoreForCloudant
	private Long id;
	
	// Part of the doc id, so setTriggerName rejects changes once getDocId() is non-null; stored as
	// "" rather than null by the setter.
	@Basic(optional = false)
	@Column(name = "NAME", nullable = false)
	@UsedToComputeCloudantDocId
	@Expose
	private String triggerName;
	
	// Also part of the doc id; computeDocId(Long, String) throws IllegalStateException while this
	// is null.
	@JoinColumn(name = "PROJECTID", referencedColumnName = "ID", nullable = false)
	@ManyToOne(optional = false)
	@UsedToComputeCloudantDocId
	private ProjectEntity project;
    
	@Basic(optional = false)
	@Enumerated(EnumType.STRING)
	@Column(name = "TRGR", nullable = false)
	@Expose
	private TriggerType triggerType;
	
	@Enumerated(EnumType.STRING)
	@Column(name = "PROXIMITY", nullable = false)
	@Expose
	private ProximityState proximityState;
	
	// A primitive int, so an unset or cleared entity reads as 0 rather than null.
	@Column(name = "DWELLING_TIME")
	@Expose
	private int dwellingTime;
	
	/**
	 * The action payload as stored, in its JSON text form.
	 */
	@Column(name = "ACTION_PAYLOAD", length = 1024)
	private String actionPayload;
	
	/**
	 * The parsed action payload. It is serialized for the services under the
	 * name "actionPayload" and is not stored in Cloudant.
	 */
	@Expose @SerializedNameForServices("actionPayload") @IgnoreForCloudant
	private Map<String, String> actionPayloadMap;
	
	// Deleting a trigger cascades to its associations in JPA, and prepareForDelete adds each of
	// them to the returned delete list for the other store.
	@OneToMany(cascade = CascadeType.REMOVE, mappedBy = "trigger")
	@CloudantCollection
	private Collection<BeaconTriggerAssociationEntity> beaconTriggerAssociations;
	
	// With the layout built by computeDocId, splitting a doc id on the separator gives the entity
	// type at index 0, the project name at 1 and the trigger name at 2.
	public static final int TRIGGER_NAME_INDEX_IN_DOCID = 2;
	
	// Class literals cached on first use by the ternary expressions below, which call loadClass
	// only while the field is still null.
	static Class beaconBaseEntityClass;
	static Class stringClass;
	static Class collectionClass;
	static Class longClass;
	static Class projectEntityClass;
	static Class proximityStateClass;
	static Class triggerTypeClass;
	static Class beaconTriggerEntityClass;
	
	// Number of managed fields owned by the superclass chain; every index used below is offset by
	// it, so this class's fields occupy the slots after the inherited ones.
	private static int pcInheritedFieldCount = com.ibm.ralsalor.admin.entity.BeaconBaseEntity
			.pcGetManagedFieldCount();
	// Alphabetical order of the managed fields; position here is the relative index used by every
	// switch and every pcGet/pcSet offset below, so adding or reordering a field means updating
	// all of them together.
	private static String[] pcFieldNames = { "actionPayload",
			"beaconTriggerAssociations", "dwellingTime", "id", "project",
			"proximityState", "triggerName", "triggerType" };
	// Types in the same order as pcFieldNames, with Integer.TYPE for the primitive dwellingTime at
	// position 2.
	private static Class[] pcFieldTypes = { stringClass != null ? stringClass
			: (stringClass = loadClass("java.lang.String")), collectionClass != null ? collectionClass
			: (collectionClass = loadClass("java.util.Collection")), Integer.TYPE,
			longClass != null ? longClass
			: (longClass = loadClass("java.lang.Long")),
			projectEntityClass != null ? projectEntityClass
			: (projectEntityClass = loadClass("com.ibm.ralsalor.admin.entity.ProjectEntity")),
			proximityStateClass != null ? proximityStateClass
			: (proximityStateClass = loadClass("com.ralsalor.common.type.ProximityState")),
			stringClass != null ? stringClass
			: (stringClass = loadClass("java.lang.String")),
			triggerTypeClass != null ? triggerTypeClass
			: (triggerTypeClass = loadClass("com.ralsalor.common.type.TriggerType")) };
	private static byte[] pcFieldFlags = { 26, 5, 26, 26, 26, 26, 26, 26 };
	// Superclass passed to the registry so OpenJPA can link this class's metadata to the inherited
	// fields.
	private static Class pcPCSuperclass = beaconBaseEntityClass != null ? beaconBaseEntityClass
			: (beaconBaseEntityClass = loadClass("com.ibm.ralsalor.admin.entity.BeaconBaseEntity"));
	static {
		// Registers the field metadata and a prototype instance with OpenJPA when the class is
		// initialized; the prototype is what pcNewInstance is later invoked on.
		PCRegistry.register(
				beaconTriggerEntityClass != null ? beaconTriggerEntityClass
						: (beaconTriggerEntityClass = loadClass("com.ibm.ralsalor.admin.entity.BeaconTriggerEntity")),
				pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass,
				"BeaconTriggerEntity", new BeaconTriggerEntity());
	}
	
	/**
	 * Constructor for BeaconTriggerEntity
	 */
	public BeaconTriggerEntity() {
		// The type string passed up is the same one that starts every doc id and that the
		// map-reduce fragment tests in doc.mfpEntityType.
		super(MFP_ENTITY_TYPE);
	}
	
	// Doc ids have the form: BeaconTrigger \u2016 project name \u2016 trigger name
	public static String computeDocIdPrefix(String pProjectName) {
		// For example, project "shop" gives "BeaconTrigger", the separator, "shop", the separator;
		// the trailing separator keeps a project such as "shop2" from matching the prefix of
		// "shop".
		return MFP_ENTITY_TYPE + "\u2016" +
			pProjectName +
			'\u2016';
	}
	
	// For example, ("shop", "door") gives the prefix for "shop" followed by "door", so two
	// triggers collide only if both project and name are equal.
	public static String computeDocId(String pProjectName, String pTriggerName) {
		return computeDocIdPrefix(pProjectName) +
			pTriggerName;
	}
	
	// Both arguments are ignored; the id depends only on the project name and the trigger name
	// returned by getTriggerName, which turns a null name into "".
	@Override
	public String computeDocId(Long pTableId, String pUuid) {
		final ProjectEntity p = getProject();
		if (p != null) {
			return computeDocId(p.getName(), getTriggerName());
		}
		// Reached only when no project has been set, since the id cannot be formed without a
		// project name.
		throw new IllegalStateException();
	}
	
	@PostLoad
	public void parseActionPayload() {
		// A null or empty payload skips parsing, so actionPayloadMap keeps whatever value it
		// already had.
		if (!DataUtil.isNullOrEmpty(pcGetactionPayload(this))) {
			try {
				// The parsed map is a separate unmanaged field; later changes to it do not update
				// actionPayload, and setActionPayload does not reparse it.
				actionPayloadMap = OrderedJSONObject.parse(pcGetactionPayload(this));
			} catch (IOException e) {
				// an unparsable payload leaves the map unchanged
			}
		}
	}

	@Override
	public void postLoad() {
		// Lets the data store's own load path run the same parsing that JPA runs through the
		// @PostLoad annotation.
		parseActionPayload();
	}
	
	@Override
	@GeneratedEntityMethod
	public Long getId() {
		return pcGetid(this);
	}

	@Override
	@GeneratedEntityMethod
	public void setId(Long pId) {
		pcSetid(this, pId);
	}

	@GeneratedEntityMethod
	public String getTriggerName() {
		prepareForGetter();
		// Null is reported as "" so callers and computeDocId never see a null name.
		return pcGettriggerName(this) != null ? pcGettriggerName(this) : "";
	}

	@GeneratedEntityMethod
	public void setTriggerName(String pTriggerName) {
		prepareForSetter();
		// Refused once a doc id exists because the name is one of the inputs to computeDocId;
		// changing it afterwards would leave the stored id out of step.
		if (getDocId() != null) {
			throw new IllegalStateException("Impossible to call setTriggerName on a BeaconTriggerEntity after the document id is already assigned.");
		}
		// Names longer than 255 characters are cut to their first 255 rather than rejected.
		if (pTriggerName != null && pTriggerName.length() > 255) {
			pTriggerName = pTriggerName.substring(0, 255);
		}
		// Null is stored as "", which satisfies the non-null NAME column.
		pcSettriggerName(this, pTriggerName != null ? pTriggerName : "");
	}

	@GeneratedEntityMethod
	public ProjectEntity getProject() {
		prepareForGetter();
		return pcGetproject(this);
	}

	@GeneratedEntityMethod
	public void setProject(ProjectEntity pProject) {
		prepareForSetter();
		// Same rule as setTriggerName: the project name is part of the doc id.
		if (getDocId() != null) {
			throw new IllegalStateException("Impossible to call setProject on a BeaconTriggerEntity after the document id is already assigned.");
		}
		pcSetproject(this, pProject);
	}
	
	@GeneratedEntityMethod
	public TriggerType getTriggerType() {
		prepareForGetter();
		return pcGettriggerType(this);
	}

	@GeneratedEntityMethod
	public void setTriggerType(TriggerType pTriggerType) {
		prepareForSetter();
		pcSettriggerType(this, pTriggerType);
	}
	
	@GeneratedEntityMethod
	public ProximityState getProximityState() {
		prepareForGetter();
		return pcGetproximityState(this);
	}

	@GeneratedEntityMethod
	public void setProximityState(ProximityState pProximityState) {
		prepareForSetter();
		pcSetproximityState(this, pProximityState);
	}
	
	@GeneratedEntityMethod
	public int getDwellingTime() {
		prepareForGetter();
		return pcGetdwellingTime(this);
	}

	@GeneratedEntityMethod
	public void setDwellingTime(int pDwellingTime) {
		prepareForSetter();
		pcSetdwellingTime(this, pDwellingTime);
	}
	
	@GeneratedEntityMethod
	public String getActionPayload() {
		prepareForGetter();
		// As with the name, a null payload reads as "", which parseActionPayload treats as nothing
		// to parse.
		return pcGetactionPayload(this) != null ? pcGetactionPayload(this) : "";
	}

	@GeneratedEntityMethod
	public void setActionPayload(String pActionPayload) {
		prepareForSetter();
		// Cut to 1024 characters to fit the ACTION_PAYLOAD column length; a cut JSON text may then
		// fail to parse, which leaves the map unchanged.
		if (pActionPayload != null && pActionPayload.length() > 1024) {
			pActionPayload = pActionPayload.substring(0, 1024);
		}
		pcSetactionPayload(this, pActionPayload != null ? pActionPayload : "");
	}
	
	@GeneratedEntityMethod
	public Map<String, String> getActionPayloadMap() {
		// Reads the field directly, without prepareForGetter or the state manager, because the map
		// is not one of the managed fields.
		return actionPayloadMap;
	}

	@GeneratedEntityMethod
	public void setActionPayloadMap(Map<String, String> pActionPayloadMap) {
		actionPayloadMap = pActionPayloadMap;
	}
	
	@GeneratedEntityMethod
	public Collection<BeaconTriggerAssociationEntity> getBeaconTriggerAssociations() {
		// getCollection wraps the raw value read through the state manager; this getter does not
		// call prepareForGetter.
		return getCollection(pcGetbeaconTriggerAssociations(this));
	}
	
	@GeneratedEntityMethod
	public void setBeaconTriggerAssociations(Collection<BeaconTriggerAssociationEntity> pBeaconTriggerAssociations) {
		prepareForSetter();
		// setCollection receives the current collection as well as the new one, so the new
		// contents are applied relative to what the entity already holds.
		pcSetbeaconTriggerAssociations(this, setCollection(pcGetbeaconTriggerAssociations(this), pBeaconTriggerAssociations));
	}

	@Override
	@GeneratedEntityMethod
	public void copyFrom(DataStoreManager pDSM, BaseEntity pOriginal, boolean pOnRefresh) {
		// Fields are copied with the pc accessors so the state manager, when attached, records
		// each change.
		BeaconTriggerEntity original = (BeaconTriggerEntity) pOriginal;
		
		pcSettriggerName(this, pcGettriggerName(original));
		// On refresh the project reference is taken as is; otherwise it goes through
		// getInitializedEntity with the manager passed in.
		pcSetproject(this, pOnRefresh ? pcGetproject(original) : getInitializedEntity(pDSM, pcGetproject(original), ProjectEntity.class, true));
		pcSettriggerType(this, pcGettriggerType(original));
		pcSetproximityState(this, pcGetproximityState(original));
		pcSetdwellingTime(this, pcGetdwellingTime(original));
		pcSetactionPayload(this, pcGetactionPayload(original));
		// On refresh the associations start from null through ensureCollectionPurpose instead of
		// reusing the original's collection; otherwise the original's collection is handed to
		// ensureDataStoreManager.
		pcSetbeaconTriggerAssociations(this, pOnRefresh ? ensureCollectionPurpose(pDSM, null, "beaconTriggerAssociations", BeaconTriggerAssociationEntity.class) : ensureDataStoreManager(pDSM, pcGetbeaconTriggerAssociations(original)));
		
		// The inherited fields are copied last, after this class's own fields.
		super.copyFrom(pDSM, pOriginal, pOnRefresh);
	}
	
	@Override
	@GeneratedEntityMethod
	public void afterRead(DataStoreManager pDSM, Long pGeneratedId) {
		// The generated id is stored before the relations are prepared and before the superclass
		// hook runs.
		setId(pGeneratedId);
		// The false flag differs from copyFrom's true for the same helper when it resolves the
		// project reference.
		pcSetproject(this, getInitializedEntity(pDSM, pcGetproject(this), ProjectEntity.class, false));
		// Tags the collection with its field name and element type so later lazy access knows what
		// it holds.
		pcSetbeaconTriggerAssociations(this, ensureCollectionPurpose(pDSM, pcGetbeaconTriggerAssociations(this), "beaconTriggerAssociations", BeaconTriggerAssociationEntity.class));
		super.afterRead(pDSM, pGeneratedId);
	}

	@Override
	@GeneratedEntityMethod
	public void onPersist(DataStoreManager pDSM, Long pGeneratedId, String pDocId) {
		// Unlike afterRead, the superclass hook runs first here, then the id is set.
		super.onPersist(pDSM, pGeneratedId, pDocId);
		setId(pGeneratedId);
		// After a persist the associations are replaced by a lazily loaded form tied to the given
		// manager.
		pcSetbeaconTriggerAssociations(this, convertToLazyLoading(pcGetbeaconTriggerAssociations(this), pDSM, BeaconTriggerAssociationEntity.class));
	}
	
	@Override
	@GeneratedEntityMethod
	public void onRollback(DataStoreManager pDSM) {
		
		// Rollback work is done only if the entity itself or its association collection changed;
		// an unchanged entity is left alone.
		boolean changed = isModifiedSinceLoading();
		
		// The non-short-circuit |= means the collection is always checked, even when the entity
		// already counts as changed.
		changed |= checkForModification(pcGetbeaconTriggerAssociations(this));
		
		if (changed) {
			super.onRollback(pDSM);
			
			// Each association is rolled back too, after the entity's own state.
			onRollback(pcGetbeaconTriggerAssociations(this), pDSM);
		} 
		
	}
	
	@Override
	@GeneratedEntityMethod
	public boolean prepareForWrite(DataStoreManager pDSM) throws SystemException {
		
		// The result is true when either the inherited state or the association collection has
		// changed.
		boolean changed = super.prepareForWrite(pDSM);
		
		// As in onRollback, |= always evaluates the collection check.
		changed |= checkForModification(pcGetbeaconTriggerAssociations(this));
				
		return changed;
	}

	@Override
	@GeneratedEntityMethod
	public List<BaseEntity> prepareForDelete(DataStoreManager pDSM) {
		// The superclass list is extended, so the caller receives this entity's and its children's
		// deletions in one list.
		List<BaseEntity> result = super.prepareForDelete(pDSM);
		
		if (getProject() != null) {
			// Tells the project to drop this trigger from its own collections.
			getProject().onDelete(this);
		}
		
		Collection<BeaconTriggerAssociationEntity> mybeaconTriggerAssociations = getBeaconTriggerAssociations();
		// The field is cleared before the loop, which then walks the collection held in the local
		// variable instead of the entity's field.
		pcSetbeaconTriggerAssociations(this, null);
		if (mybeaconTriggerAssociations != null) {
			// Each association is added before its own prepareForDelete results, so a parent
			// precedes the entities it cascades to.
			for (BaseEntity e : mybeaconTriggerAssociations) {
				result.add(e);
				result.addAll(e.prepareForDelete(pDSM));
			}
		}		
		
		return result;
	}
	
	@Override
	@GeneratedEntityMethod
	public void onDelete(BaseEntity pEntity) {
		// Only association entities are handled; any other type is ignored.
		if (pEntity instanceof BeaconTriggerAssociationEntity) {
			removeFromCollection(getBeaconTriggerAssociations(), (BeaconTriggerAssociationEntity)pEntity);
		} 
	}
	
	@GeneratedEntityMethod
	public static String getCollectionOwnerMapReduceJavaScriptFragment() {
		StringBuilder buf = new StringBuilder();
		// Produces a JavaScript map function body; for example, if the project accessor were "p"
		// the result would be
		// if(doc.mfpEntityType=="BeaconTrigger"){if(doc.p){emit([doc.p,"beaconTriggers"],1);}}.
		buf.append(String.format("if(doc.mfpEntityType==\"%s\"){", MFP_ENTITY_TYPE));
		{
			// The document property name for the project field comes from FieldAccessor, so the
			// fragment follows however that field is stored.
			String fn = FieldAccessor.getCloudantAccess(BeaconTriggerEntity.class, "project");
			// Documents without the project property emit nothing; each emitted key pairs the
			// project with the collection name beaconTriggers.
			buf.append(String.format("if(doc.%s){emit([doc.%s,\"beaconTriggers\"],1);}", fn, fn));
		}
		buf.append("}");
		return buf.toString();
	}
	
	@Override
	public String toString() {
		// A doc id beginning with "UNINITIALIZED " prints a short marker instead of calling the
		// getters on an uninitialized entity.
		if (getDocId() != null && getDocId().startsWith("UNINITIALIZED ")) {
			return "<Uninitialized " + getClass().getSimpleName() + ">";
		} else {
			return getClass().getSimpleName() + "[" + BeaconTriggerEntity.toPrimitiveString(this) + "]";
		}
	}

	@Override
	@GeneratedEntityMethod
	public boolean equals(Object pObject) {
		// Any non-BeaconTriggerEntity, including null, is unequal; equality among triggers is
		// decided by the superclass.
		if (!(pObject instanceof BeaconTriggerEntity)) {
			return false;
		} else {
			return super.equals(pObject);
		}
	}
	
	@Override
	@GeneratedEntityMethod
	public String getEntitySimpleName() {
		return getClass().getSimpleName();
	}
	
	/* package-private */ static String toPrimitiveString(BeaconTriggerEntity pEntity) {
		if (pEntity == null) {
			return "null";
		}
		// While a rollback is in progress only "..." is printed, so the getters are not called
		// during it.
		if (pEntity.isBeingRollbacked()) {
			return "...";
		}
		// The project is printed by name only, and as null when none is set.
		return String.format(
				"name=%s trigger_type=%s, proximity_state=%s, dwelling_time=%s, actionPayload=%s, createdTimestamp=%s, lastUpdatedTimestamp=%s, projectName=%s",
				pEntity.getTriggerName(), pEntity.getTriggerType(), pEntity.getProximityState(), pEntity.getDwellingTime(), pEntity.getActionPayload(),
				pEntity.getCreatedTime(), pEntity.getLastUpdatedTime(), pEntity.getProject() != null ? pEntity.getProject().getName() : null);
	}
	
	@Override
	public String toStringDebug() {
		return toPrimitiveString(this);
	}

	
	
	public int pcGetEnhancementContractVersion() {
		return 2;
	}
	
	// Resolves the classes named in the static initializers; a missing class becomes
	// NoClassDefFoundError, an Error, so class initialization fails instead of continuing with a
	// null type.
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	// Resets this class's fields to their Java defaults after the superclass fields, giving
	// OpenJPA a blank instance.
	protected void pcClearFields() {
		super.pcClearFields();
		this.actionPayload = null;
		this.beaconTriggerAssociations = null;
		this.dwellingTime = 0;
		this.id = null;
		this.project = null;
		this.proximityState = null;
		this.triggerName = null;
		this.triggerType = null;
	}

	// OpenJPA calls this on the registered prototype; the instance is attached to the given state
	// manager and its id field is filled from the object id.
	public PersistenceCapable pcNewInstance(StateManager pcStateManager, Object id, boolean clear) {

		BeaconTriggerEntity pcInst = new BeaconTriggerEntity();
		if (clear)
			pcInst.pcClearFields();
		pcInst.pcStateManager = pcStateManager;
		// The object id is expected to be a LongId; any other type fails the cast in
		// pcCopyKeyFieldsFromObjectId.
		pcInst.pcCopyKeyFieldsFromObjectId(id);
		return pcInst;
	}

	public PersistenceCapable pcNewInstance(StateManager pcStateManager, boolean clear) {

		BeaconTriggerEntity pcInst = new BeaconTriggerEntity();
		if (clear)
			pcInst.pcClearFields();
		pcInst.pcStateManager = pcStateManager;
		return pcInst;
	}
	
	// Eight is the length of pcFieldNames; the two must change together.
	protected static int pcGetManagedFieldCount() {
		return 8 + BeaconBaseEntity.pcGetManagedFieldCount();
	}

	public void pcReplaceField(int field) {
		// For example, with 5 inherited fields, absolute index 9 gives 4, which is project; any
		// negative result belongs to the superclass.
		int absoluteIndex = field - pcInheritedFieldCount;
		if (absoluteIndex < 0) {
			super.pcReplaceField(field);
			return;
		}
		// Each case pulls the new value from the state manager into the field directly, bypassing
		// the pcSet accessors so no change is reported back.
		switch (absoluteIndex) {
		case 0:
			this.actionPayload = this.pcStateManager.replaceStringField(this, field);
			break;
		case 1:
			this.beaconTriggerAssociations = (Collection) this.pcStateManager.replaceObjectField(this, field);
			break;
		case 2:
			this.dwellingTime = this.pcStateManager.replaceIntField(this, field);
			break;
		case 3:
			this.id = (Long) this.pcStateManager.replaceObjectField(this, field);
			break;
		case 4:
			this.project = (ProjectEntity) this.pcStateManager.replaceObjectField(this, field);
			break;
		case 5:
			this.proximityState = (ProximityState) this.pcStateManager.replaceObjectField(this, field);
			break;
		case 6:
			this.triggerName = this.pcStateManager.replaceStringField(this, field);
			break;
		case 7:
			this.triggerType = (TriggerType) this.pcStateManager.replaceObjectField(this, field);
			break;
		// An index past this class's eight fields is rejected.
		default:
			throw new IllegalArgumentException();
		}
	}

	// Indexes are handled in array order, each one routed to this class or the superclass.
	public void pcReplaceFields(int fields[]) {
		for (int i = 0; i < fields.length; i++) {
			pcReplaceField(fields[i]);
		}
	}

	// The reverse of pcReplaceField: each case hands the current field value to the state manager
	// using the same index mapping.
	public void pcProvideField(int field) {
		int absoluteIndex = field - pcInheritedFieldCount;
		if (absoluteIndex < 0) {
			super.pcProvideField(field);
			return;
		}
		switch (absoluteIndex) {
		case 0:
			this.pcStateManager.providedStringField(this, field, this.actionPayload);
			break;
		case 1:
			this.pcStateManager.providedObjectField(this, field, this.beaconTriggerAssociations);
			break;
		case 2:
			this.pcStateManager.providedIntField(this, field, this.dwellingTime);
			break;
		case 3:
			this.pcStateManager.providedObjectField(this, field, this.id);
			break;
		case 4:
			this.pcStateManager.providedObjectField(this, field, this.project);
			break;
		case 5:
			this.pcStateManager.providedObjectField(this, field, this.proximityState);
			break;
		case 6:
			this.pcStateManager.providedStringField(this, field, this.triggerName);
			break;
		case 7:
			this.pcStateManager.providedObjectField(this, field, this.triggerType);
			break;
		default:
			throw new IllegalArgumentException();
		}
	}

	public void pcProvideFields(int fields[]) {
		for (int i = 0; i < fields.length; i++) {
			pcProvideField(fields[i]);
		}
	}

	// Copies one field by index from another instance of this class, with the same index mapping
	// and superclass delegation as pcReplaceField.
	protected void pcCopyField(BeaconTriggerEntity pcParam, int field) {
		int absoluteIndex = field - pcInheritedFieldCount;
		if (absoluteIndex < 0) {
			super.pcCopyField(pcParam, field);
			return;
		}
		switch (absoluteIndex) {
		case 0:
			this.actionPayload = pcParam.actionPayload;
			break;
		case 1:
			this.beaconTriggerAssociations = pcParam.beaconTriggerAssociations;
			break;
		case 2:
			this.dwellingTime = pcParam.dwellingTime;
			break;
		case 3:
			this.id = pcParam.id;
			break;
		case 4:
			this.project = pcParam.project;
			break;
		case 5:
			this.proximityState = pcParam.proximityState;
			break;
		case 6:
			this.triggerName = pcParam.triggerName;
			break;
		case 7:
			this.triggerType = pcParam.triggerType;
			break;
		default:
			throw new IllegalArgumentException();
		}
	}

	public void pcCopyFields(Object pcParam, int fields[]) {
		BeaconTriggerEntity pcManaged = (BeaconTriggerEntity) pcParam;
		// Both instances must share the same state manager, and the next check requires that
		// manager to exist.
		if (pcManaged.pcStateManager != this.pcStateManager)
			throw new IllegalArgumentException();
		if (this.pcStateManager == null)
			throw new IllegalStateException();
		for (int i = 0; i < fields.length; i++) {
			pcCopyField(pcManaged, fields[i]);
		}
	}

	public void pcCopyKeyFieldsToObjectId(FieldSupplier supplier, Object objID) {
		throw new InternalException();
	}

	public void pcCopyKeyFieldsToObjectId(Object objID) {
		throw new InternalException();
	}

	// The id sits at relative index 3, so it is stored at 3 plus the inherited count, matching
	// pcFieldNames.
	public void pcCopyKeyFieldsFromObjectId(FieldConsumer consumer, Object objID) {
		super.pcCopyKeyFieldsFromObjectId(consumer, objID);
		LongId id = (LongId) objID;
		consumer.storeObjectField(3 + pcInheritedFieldCount, new Long(id.getId()));
	}

	public void pcCopyKeyFieldsFromObjectId(Object objID) {
		super.pcCopyKeyFieldsFromObjectId(objID);
		LongId id = (LongId) objID;
		// Writes the field directly, so no change is reported to a state manager.
		this.id = new Long(id.getId());
	}

	// Builds the object id from its string form, so the argument must be a String.
	public Object pcNewObjectIdInstance(Object obj) {
		return new LongId(beaconTriggerEntityClass != null ? beaconTriggerEntityClass
						: (beaconTriggerEntityClass = loadClass("com.ibm.ralsalor.admin.entity.BeaconTriggerEntity")),
				(String) obj);
	}

	public Object pcNewObjectIdInstance() {
		// Builds the object id from the current id field, which may still be null before a
		// persist.
		return new LongId(beaconTriggerEntityClass != null ? beaconTriggerEntityClass
						: (beaconTriggerEntityClass = loadClass("com.ibm.ralsalor.admin.entity.BeaconTriggerEntity")),
				this.id);
	}

	// With no state manager the field is read directly; otherwise accessingField is called first,
	// which lets OpenJPA load the value before it is returned.
	private static final String pcGetactionPayload(BeaconTriggerEntity entity) {
		if (entity.pcStateManager == null)
			return entity.actionPayload;
		entity.pcStateManager.accessingField(pcInheritedFieldCount + 0);
		return entity.actionPayload;
	}

	// With no state manager the field is written directly; otherwise the old and new values go to
	// the state manager, which stores the value and records the change.
	private static final void pcSetactionPayload(BeaconTriggerEntity entity, String value) {
		if (entity.pcStateManager == null) {
			entity.actionPayload = value;
			return;
		}
		entity.pcStateManager.settingStringField(entity, pcInheritedFieldCount + 0,
				entity.actionPayload, value, 0);
	}

	// Offset 1 matches the position of beaconTriggerAssociations in pcFieldNames; each accessor
	// below uses its field's position the same way.
	private static final Collection pcGetbeaconTriggerAssociations(BeaconTriggerEntity entity) {
		if (entity.pcStateManager == null)
			return entity.beaconTriggerAssociations;
		entity.pcStateManager.accessingField(pcInheritedFieldCount + 1);
		return entity.beaconTriggerAssociations;
	}

	private static final void pcSetbeaconTriggerAssociations(BeaconTriggerEntity entity, Collection value) {
		if (entity.pcStateManager == null) {
			entity.beaconTriggerAssociations = value;
			return;
		}
		entity.pcStateManager.settingObjectField(entity, pcInheritedFieldCount + 1,
				entity.beaconTriggerAssociations, value, 0);
	}

	private static final int pcGetdwellingTime(BeaconTriggerEntity entity) {
		if (entity.pcStateManager == null)
			return entity.dwellingTime;
		entity.pcStateManager.accessingField(pcInheritedFieldCount + 2);
		return entity.dwellingTime;
	}

	private static final void pcSetdwellingTime(BeaconTriggerEntity entity, int value) {
		if (entity.pcStateManager == null) {
			entity.dwellingTime = value;
			return;
		}
		entity.pcStateManager.settingIntField(entity, pcInheritedFieldCount + 2,
				entity.dwellingTime, value, 0);
	}

	private static final Long pcGetid(BeaconTriggerEntity entity) {
		if (entity.pcStateManager == null)
			return entity.id;
		entity.pcStateManager.accessingField(pcInheritedFieldCount + 3);
		return entity.id;
	}

	private static final void pcSetid(BeaconTriggerEntity entity, Long value) {
		if (entity.pcStateManager == null) {
			entity.id = value;
			return;
		}
		entity.pcStateManager.settingObjectField(entity, pcInheritedFieldCount + 3,
				entity.id, value, 0);
	}

	private static final ProjectEntity pcGetproject(BeaconTriggerEntity entity) {
		if (entity.pcStateManager == null)
			return entity.project;
		entity.pcStateManager.accessingField(pcInheritedFieldCount + 4);
		return entity.project;
	}

	private static final void pcSetproject(BeaconTriggerEntity entity, ProjectEntity value) {
		if (entity.pcStateManager == null) {
			entity.project = value;
			return;
		}
		entity.pcStateManager.settingObjectField(entity, pcInheritedFieldCount + 4,
				entity.project, value, 0);
	}

	private static final ProximityState pcGetproximityState(BeaconTriggerEntity entity) {
		if (entity.pcStateManager == null)
			return entity.proximityState;
		entity.pcStateManager.accessingField(pcInheritedFieldCount + 5);
		return entity.proximityState;
	}

	private static final void pcSetproximityState(BeaconTriggerEntity entity, ProximityState value) {
		if (entity.pcStateManager == null) {
			entity.proximityState = value;
			return;
		}
		entity.pcStateManager.settingObjectField(entity, pcInheritedFieldCount + 5,
				entity.proximityState, value, 0);
	}

	private static final String pcGettriggerName(BeaconTriggerEntity entity) {
		if (entity.pcStateManager == null)
			return entity.triggerName;
		entity.pcStateManager.accessingField(pcInheritedFieldCount + 6);
		return entity.triggerName;
	}

	private static final void pcSettriggerName(BeaconTriggerEntity entity, String value) {
		if (entity.pcStateManager == null) {
			entity.triggerName = value;
			return;
		}
		entity.pcStateManager.settingStringField(entity, pcInheritedFieldCount + 6,
				entity.triggerName, value, 0);
	}

	private static final TriggerType pcGettriggerType(BeaconTriggerEntity entity) {
		if (entity.pcStateManager == null)
			return entity.triggerType;
		entity.pcStateManager.accessingField(pcInheritedFieldCount + 7);
		return entity.triggerType;
	}

	private static final void pcSettriggerType(BeaconTriggerEntity entity, TriggerType value) {
		if (entity.pcStateManager == null) {
			entity.triggerType = value;
			return;
		}
		entity.pcStateManager.settingObjectField(entity, pcInheritedFieldCount + 7,
				entity.triggerType, value, 0);
	}

	// The serializing state is read before the default write; if it was set, the detached state is
	// cleared once the fields are written.
	private void writeObject(ObjectOutputStream objectOutputStream) throws IOException {
		boolean wasPcSerializing = pcSerializing();
		objectOutputStream.defaultWriteObject();
		if (wasPcSerializing)
			pcSetDetachedState(null);
	}

	// Runs during Java deserialization; the fields are then filled by defaultReadObject.
	private void readObject(ObjectInputStream objectInputStream) throws IOException, ClassNotFoundException {
		// Marked as deserialized before the fields are read, so OpenJPA treats the value as
		// detached.
		pcSetDetachedState(PersistenceCapable.DESERIALIZED);
		objectInputStream.defaultReadObject();
	}

}
