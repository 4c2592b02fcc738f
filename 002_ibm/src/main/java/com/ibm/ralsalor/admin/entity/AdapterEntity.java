/*
 * Represents a deployed adapter record as a persistent entity holding its name, deploy time,
 * platform version, resource hash, a binary resource and its size, a cached XML payload, and a
 * many-to-many link to projects. Public getters and setters call the inherited prepareForGetter or
 * prepareForSetter hooks and then go through the static pcGet/pcSet accessors, which touch the
 * field directly when no OpenJPA StateManager is attached and otherwise report each read or write
 * to it. Lifecycle hooks from BaseEntity (afterRead, onPersist, copyFrom, prepareForWrite,
 * onRollback, onDelete) swap the two large fields and the project collection between plain values
 * and DataStoreManager-backed lazy wrappers. A static block registers the field metadata with
 * PCRegistry, and every field number used by the switch-based methods is an index into the
 * alphabetically ordered pcFieldNames array.
 */
package com.ibm.ralsalor.admin.entity;

import com.google.gson.annotations.Expose;
import com.ibm.ralsalor.admin.common.annotations.GeneratedEntityMethod;
import com.ibm.ralsalor.admin.common.annotations.IgnoreForCloudant;
import com.ibm.ralsalor.admin.common.util.exceptions.SystemException;
import com.ibm.ralsalor.admin.datastore.DataStoreLazyLoadingSerializable;
import com.ibm.ralsalor.admin.datastore.DataStoreManager;
import com.ibm.ralsalor.admin.datastore.FieldAccessor;
import com.ibm.ralsalor.admin.datastore.FieldDatatype;
import com.ibm.ralsalor.admin.common.annotations.RDAttr;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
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
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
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
 * This class describes an IBM MobileFirst Platform Foundation adapter.
 */
@Entity
@Table(name = "ADAPTERS")
@NamedQueries(value = {
		@NamedQuery(name = "AdapterEntity.findAll", query = "SELECT a FROM AdapterEntity a"),
		@NamedQuery(name = "AdapterEntity.deleteById", query = "DELETE FROM AdapterEntity a WHERE a.id = :id")})
public class AdapterEntity extends BaseEntity implements Serializable,
		Debuggable, PersistenceCapable {

	private static final long serialVersionUID = 178925673803L;

	// Passed to the BaseEntity constructor and also written into the map-reduce fragment, where it
	// is matched against doc.mfpEntityType.
	public static final String MFP_ENTITY_TYPE = "Adapter";

	// Primary key filled by an identity column; it is excluded from Cloudant by the annotation and
	// set from the generated id in afterRead and onPersist.
	@Id
	@GeneratedValue(strategy=GenerationType.IDENTITY)
	@Column(name = "ID")
	@IgnoreForCloudant
	private Long id;

	// Required, indexed column of at most 254 characters; setName truncates longer input to fit.
	@Basic(optional = false)
	@Column(name = "NAME", length = 254)
	@Index
	@Expose
	@RDAttr(descr = "The name of the adapter.", sampleval = "myadapter")
	private String name;

	// Required column; getDeployTime and setDeployTime substitute the current time for null.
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

	@Basic(optional = false)
	@Column(name = "RESOURCE_HASH", length = 254)
	@Expose
	private String resourceHash;

	// Lazily fetched LOB that holds either a raw value (per the trailing note, a byte array) or a
	// DataStoreLazyLoadingSerializable installed by afterRead, copyFrom or prepareForWrite.
	@Basic(optional = false, fetch = FetchType.LAZY)
	@Lob
	@Column(name = "DEPLOYABLE_RESOURCE")
	private Serializable resource; // byte[]

	// Size of the resource in bytes, or -1 when the resource is not a byte array; any value of 0
	// or below makes updateResourceSize recompute it.
	@Basic(optional = false)
	@Column(name = "DEPLOYABLE_SIZE", nullable = false)
	@Expose
	private int resourceSize;

	// Lazily fetched LOB that setResource resets to an empty byte array each time the resource is
	// replaced.
	@Basic(optional = false, fetch = FetchType.LAZY)
	@Lob
	@Column(name = "CACHED_ADAPTER_XML")
	private Serializable cachedAdapterXML;

	// Inverse side of the relationship, owned by ProjectEntity.adapters; persist, merge and
	// refresh cascade to the projects but remove does not.
	@ManyToMany(mappedBy = "adapters", cascade = {CascadeType.PERSIST, CascadeType.MERGE, CascadeType.REFRESH})
	@RDAttr(descr = "The projects the adapter belong to.", reference = "project")
	private Collection<ProjectEntity> projects;

	public AdapterEntity() {
		super(MFP_ENTITY_TYPE);
	}

	// Assigns the field directly; a freshly built instance has no state manager, so this matches
	// what pcSetid would do.
	public AdapterEntity(Long id) {
		this();
		this.id = id;
	}

	public AdapterEntity(Long id, String name, Date deployTime,
			String platformVersion, String resourceHash, Serializable resource,
			Serializable cachedAdapterXML) {
		this(id);
		this.name = name;
		this.deployTime = deployTime;
		this.platformVersion = platformVersion;
		this.resourceHash = resourceHash;
		this.resource = resource;
		// Forces the size below zero so updateResourceSize recomputes it: a 1024-byte array yields
		// 1024, a non-array Serializable yields -1, and a null resource leaves -1.
		this.resourceSize = -1;
		this.cachedAdapterXML = cachedAdapterXML;
		updateResourceSize();
	}
	
	/**
	 * Break mutual relationship between the adapter and the project
	 * @param project - project to be removed
	 * @return true if the adapter no longer belongs to any project. 
	 */
	public boolean removeProject(ProjectEntity project){
		// getProjects resolves the stored collection through getCollection, so the removal below
		// acts on that resolved collection.
		Collection<ProjectEntity> projects = getProjects();
		boolean found = projects.remove(project);
		if(found){
			// The reverse link is dropped only when the project was present, so passing an
			// unrelated project leaves that project untouched.
			project.removeAdapter(this);
		}
		
		// Reports emptiness whether or not anything was removed; an adapter in two projects
		// returns false after losing one and true after losing both.
		return projects.isEmpty();
	}

	@Override
	public Long getId() {
		// Unlike the other getters this skips prepareForGetter and reads the key straight through
		// the accessor.
		return pcGetid(this);
	}

	@Override
	public void setId(Long id) {
		pcSetid(this, id);
	}

	@GeneratedEntityMethod
	public String getName() {
		prepareForGetter();
		// A null name is reported as an empty string; the accessor runs twice, so a managed
		// instance reports two field accesses.
		return pcGetname(this) != null ? pcGetname(this) : "";
	}

	@GeneratedEntityMethod
	public void setName(String name) {
		prepareForSetter();
		// Truncates to the 254-character column length; a 300-character name keeps its first 254
		// characters, and null is stored as an empty string.
		if (name != null && name.length() > 254) {
			name = name.substring(0, 254);
		}
		pcSetname(this, (name != null ? name : "")) ;
	}

	@GeneratedEntityMethod
	public Date getDeployTime() {
		prepareForGetter();
		// A null value yields a new Date on each call without storing it, so repeated reads of an
		// unset field return different times.
		return pcGetdeployTime(this) != null ? pcGetdeployTime(this) : new Date();
	}

	@GeneratedEntityMethod
	public void setDeployTime(Date deployTime) {
		prepareForSetter();
		// Null is replaced by the current time before storing, so the non-optional column always
		// gets a value through this setter.
		pcSetdeployTime(this, (deployTime != null ? deployTime : new Date())) ;
	}

	@GeneratedEntityMethod
	public String getPlatformVersion() {
		prepareForGetter();
		return pcGetplatformVersion(this) != null ? pcGetplatformVersion(this) : "";
	}

	@GeneratedEntityMethod
	public void setPlatformVersion(String platformVersion) {
		prepareForSetter();
		// Same 254-character truncation and null-to-empty rule as setName.
		if (platformVersion != null && platformVersion.length() > 254) {
			platformVersion = platformVersion.substring(0, 254);
		}
		pcSetplatformVersion(this, (platformVersion != null ? platformVersion : "")) ;
	}

	@GeneratedEntityMethod
	public String getResourceHash() {
		prepareForGetter();
		return pcGetresourceHash(this) != null ? pcGetresourceHash(this) : "";
	}

	@GeneratedEntityMethod
	public void setResourceHash(String resourceHash) {
		prepareForSetter();
		// Same 254-character truncation and null-to-empty rule as setName.
		if (resourceHash != null && resourceHash.length() > 254) {
			resourceHash = resourceHash.substring(0, 254);
		}
		pcSetresourceHash(this, (resourceHash != null ? resourceHash : "")) ;
	}

	@GeneratedEntityMethod
	public int getResourceSize() {
		prepareForGetter();
		// No default is substituted; a value of -1 or 0 comes back as stored.
		return pcGetresourceSize(this);
	}

	@GeneratedEntityMethod
	public void setResourceSize(int resourceSize) {
		prepareForSetter();
		pcSetresourceSize(this, resourceSize);
	}
	
	@GeneratedEntityMethod
	public Serializable getCachedAdapterXML() {
		// No prepareForGetter call here; the raw field value, possibly a lazy wrapper, is resolved
		// by the inherited getSerializable.
		return getSerializable(pcGetcachedAdapterXML(this));
	}

	@GeneratedEntityMethod
	public void setCachedAdapterXML(Serializable cachedAdapterXML) {
		prepareForSetter();
		// The current stored value is passed along with the new one, and whatever setSerializable
		// returns becomes the field value.
		pcSetcachedAdapterXML(this, setSerializable(pcGetcachedAdapterXML(this), cachedAdapterXML));
	}

	@GeneratedEntityMethod
	public Collection<ProjectEntity> getProjects() {
		// Resolves the stored collection, which may be a lazy-loading collection installed by
		// onPersist, through the inherited getCollection.
		return getCollection(pcGetprojects(this));
	}

	@GeneratedEntityMethod
	public void setProjects(Collection<ProjectEntity> projects) {
		prepareForSetter();
		// As with the serializable fields, the old collection is handed to setCollection and its
		// result is stored.
		pcSetprojects(this, setCollection(pcGetprojects(this), projects));
	}

	public Serializable getResource() {
		// Resolves the resource field through getSerializable, so a lazy wrapper set by afterRead
		// is loaded here rather than at read time.
		return getSerializable(pcGetresource(this));
	}

	public void updateResourceSize() {
		final Serializable res = getResource();
		// Reads the stored size through the accessor rather than getResourceSize, so no
		// prepareForGetter runs; a positive size is never overwritten here.
		if (pcGetresourceSize(this) <= 0 && res != null) {
			// Only byte arrays have a measurable length; any other Serializable records -1, which
			// keeps the recompute condition true for later calls.
			setResourceSize(res instanceof byte[] ? ((byte[]) res).length : -1);
		}
	}

	public void setResource(Serializable resource) {
		// prepareForSetter is not called directly here; it runs later inside setResourceSize.
		pcSetresource(this, setSerializable(pcGetresource(this), resource));
		// The cached XML is cleared before the size work so it never sits alongside a newly
		// replaced resource.
		pcSetcachedAdapterXML(this, new byte[0]);
		// Without this reset a previously computed positive size would survive: replacing a
		// 500-byte resource with an 800-byte one goes 500 to -1 to 800.
		setResourceSize(-1);
		updateResourceSize();
	}

	@Override
	public List<BaseEntity> prepareForDelete(final DataStoreManager pDSM) {
		return super.prepareForDelete(pDSM);
	}

	@Override
	@GeneratedEntityMethod
	public void copyFrom(DataStoreManager pDSM, BaseEntity pOriginal, boolean pOnRefresh) {
		// The cast throws ClassCastException if the original is a different entity type.
		final AdapterEntity original = (AdapterEntity) pOriginal;
		pcSetname(this, pcGetname(original));
		pcSetdeployTime(this, pcGetdeployTime(original));
		pcSetplatformVersion(this, pcGetplatformVersion(original));
		pcSetresourceHash(this, pcGetresourceHash(original));
		// On refresh the original's value is not copied; a fresh lazy wrapper bound to pDSM is
		// installed so the content is read again on demand.
		pcSetresource(this, pOnRefresh ? new DataStoreLazyLoadingSerializable("resource", pDSM, false) : ensureDataStoreManager(pDSM, pcGetresource(original)));
		pcSetresourceSize(this, pcGetresourceSize(original));
		pcSetcachedAdapterXML(this, pOnRefresh ? new DataStoreLazyLoadingSerializable("cachedAdapterXML", pDSM, false) : ensureDataStoreManager(pDSM, pcGetcachedAdapterXML(original)));
		// The project collection is always taken from the original, bound to pDSM, even on
		// refresh.
		pcSetprojects(this, ensureDataStoreManager(pDSM, pcGetprojects(original)));

		// Superclass state is copied after this class's fields.
		super.copyFrom(pDSM, pOriginal, pOnRefresh);
	}

	@Override
	@GeneratedEntityMethod
	public void afterRead(DataStoreManager pDSM, Long pGeneratedId) {
		// The generated id is stored before the lazy wrappers and the superclass hook run.
		setId(pGeneratedId);
		// make sure lazy loading fields are "synced" after reading
		pcSetresource(this, new DataStoreLazyLoadingSerializable("resource", pDSM, false));
		pcSetcachedAdapterXML(this, new DataStoreLazyLoadingSerializable("cachedAdapterXML", pDSM, false));

		super.afterRead(pDSM, pGeneratedId);
	}

	@Override
	@GeneratedEntityMethod
	public void onPersist(DataStoreManager pDSM, Long pGeneratedId, String pDocId) {
		// The superclass hook runs first, then the id is set and the project collection is
		// replaced by a lazy-loading collection of ProjectEntity bound to pDSM.
		super.onPersist(pDSM, pGeneratedId, pDocId);
		setId(pGeneratedId);

		pcSetprojects(this, convertToLazyLoading(pcGetprojects(this), pDSM, ProjectEntity.class));
	}

	@Override
	@GeneratedEntityMethod
	public void onRollback(DataStoreManager pDSM) {
		// Flags are combined with the non-short-circuit |= so every field is checked even after
		// one reports a change.
		boolean b = isModifiedSinceLoading();
		b |= checkForModification(pcGetresource(this));
		b |= checkForModification(pcGetcachedAdapterXML(this));
		b |= checkForModification(pcGetprojects(this));
		// Rollback work, including the superclass rollback, is done only when the entity or one of
		// its lazy fields changed; an unmodified entity is left alone.
		if(b){
			super.onRollback(pDSM);
			onRollback(pcGetresource(this), pDSM);
			onRollback(pcGetcachedAdapterXML(this), pDSM);
			onRollback(pcGetprojects(this), pDSM);
		}
	}

	@Override
	@GeneratedEntityMethod
	public boolean prepareForWrite(DataStoreManager pDSM) throws SystemException {
		// Returns true when anything needs writing; the superclass result is the starting value.
		boolean b = super.prepareForWrite(pDSM);
		// Wrapping the field in a lazy resource first lets the following call detect a change and
		// write the serializable to the store when needed.
		pcSetresource(this, ensureLazyLoadingResource(pDSM, pcGetresource(this), "resource", false));
		b |= checkModificationAndWriteSerializableToDBAsNeeded(pcGetresource(this));
		pcSetcachedAdapterXML(this, ensureLazyLoadingResource(pDSM, pcGetcachedAdapterXML(this), "cachedAdapterXML", false));
		b |= checkModificationAndWriteSerializableToDBAsNeeded(pcGetcachedAdapterXML(this));
		// The projects collection is only checked for changes here; it is not written by this
		// method.
		b |= checkForModification(pcGetprojects(this));

		return b;
	}

	@Override
	@GeneratedEntityMethod
	public void onDelete(BaseEntity pEntity) {
		// Only a deleted ProjectEntity affects this entity; it is removed from the project
		// collection, and other entity types are ignored.
		if(pEntity instanceof ProjectEntity) {
			removeFromCollection(this.getProjects(), (ProjectEntity)pEntity);
		}
	}

	// Maps each sortable property to its getter name and its JPQL path using the alias a from the
	// named queries; deployTime is marked as a DATE so it sorts as a date.
	public static final Map<String, FieldAccessor> SORTABLE_FIELDS;
	static {
		final HashMap<String, FieldAccessor> fields = new HashMap<String, FieldAccessor>();
				fields.put("name", new FieldAccessor("getName", "a.name"));
		fields.put("deployTime", new FieldAccessor("getDeployTime", "a.deployTime", FieldDatatype.DATE));

		// Fills in how each listed field is reached in a Cloudant document before the map is
		// frozen.
		FieldAccessor.calculateCloudantAccess(AdapterEntity.class, fields);

		// Exposed read-only, so callers cannot add sort keys at run time.
		SORTABLE_FIELDS = Collections.unmodifiableMap(fields);
	}

	@GeneratedEntityMethod
	public static String getCollectionOwnerMapReduceJavaScriptFragment() {
		final StringBuilder buf = new StringBuilder();
		// Opens a JavaScript condition so rows are emitted only for documents whose entity type is
		// the adapter type.
		buf.append(String.format("if(doc.mfpEntityType==\"%s\"){", MFP_ENTITY_TYPE));
		// The document property that stores the project references comes from FieldAccessor, so
		// the fragment follows whatever name Cloudant storage uses.
		final String acProjects = FieldAccessor.getCloudantAccess(AdapterEntity.class, "projects");
		// Emits one row per referenced project: a project list of two entries p1 and p2 produces
		// keys [p1,"adapters"] and [p2,"adapters"], each with value 1.
		buf.append(String.format("if(doc.%s){for(var i=0;i<doc.%s.length;i++){emit([doc.%s[i],\"adapters\"],1);}}", acProjects, acProjects, acProjects));
		buf.append("}");
		return buf.toString();
	}

	@Override
	public String toString() {
		// A document id that starts with "UNINITIALIZED " prints a placeholder; otherwise the
		// output is the simple class name followed by the field summary in brackets.
		return getDocId()!=null && getDocId().startsWith("UNINITIALIZED ") ? "<Uninitialized " + getClass().getSimpleName() + ">" : getClass().getSimpleName() + "[" + toPrimitiveString(this) + "]";
	}

	@Override
	@GeneratedEntityMethod
	public boolean equals(Object obj) {
		// Only another AdapterEntity can be equal; the comparison itself is left to BaseEntity.
		return (obj instanceof AdapterEntity) ? super.equals(obj) : false;
	}

	@Override
	@GeneratedEntityMethod
	public String getEntitySimpleName() {
		return getClass().getSimpleName();
	}

	static String toPrimitiveString(AdapterEntity entity) {
		// Returns a short marker during rollback so no entity state is read while it is being
		// restored.
		if (entity==null) return "null";
		if (entity.isBeingRollbacked()) return "...";

		String idStr = null;
		try {
			// A null id makes toString throw here, and any such exception is reported with the
			// literal text used below.
			idStr = entity.getId().toString();
		} catch (Exception ex) {
			idStr = "unkown";
		}
		final StringBuilder sb = new StringBuilder();
		sb.append("id=" ).append(idStr).append(", name=" ).append(entity.getName()).append(", deployTime=" ).append(entity.getDeployTime())
				.append(", resourceHash=" ).append(entity.getResourceHash()).append(", projects=[");
		try {
			// Reading projects may load them from the store, so the lookup and the loop are
			// guarded together.
			final Collection<ProjectEntity> projs = entity.getProjects();
			if (projs != null) {
				for (ProjectEntity p: projs)
					sb.append(" " + p.getName());
			}
		}
		catch (RuntimeException ex) {
			sb.append("unable to obtain list of projects due to exception " + ex.getMessage());
			// Only the closed-data-store failure is swallowed, leaving its message in the output;
			// any other runtime exception is rethrown and the partial text is discarded.
			if (ex.getMessage() == null || !ex.getMessage().contains("access to data store after it is closed"))
				throw ex;
		}
		sb.append(" ]");
		return sb.toString();
	}

	@Override
	public String toStringDebug() {
		return toPrimitiveString(this);
	}

	@Override
	public int pcGetEnhancementContractVersion() {
		// Tells OpenJPA which PersistenceCapable contract version this class implements.
		return 2;
	}

	// Converts the checked ClassNotFoundException into an unchecked NoClassDefFoundError so it can
	// be used in static initializers.
	static Class loadClass(String s) {
		try {
			return Class.forName(s);
		} catch (ClassNotFoundException cnfe) {
			throw new NoClassDefFoundError(cnfe.getMessage());
		}
	}

	// Zero inherited managed fields, so field numbers and indices coincide, from 0 for
	// cachedAdapterXML to 8 for resourceSize.
	private static int pcInheritedFieldCount = 0;

	static Class serializableClass;

	static Class dateClass;

	static Class longClass;

	static Class stringClass;

	static Class collectionClass;

	static Class adapterEntityClass;

	// Sorted by name; the position of each name is its field index, and the types, the flags and
	// every switch below must use the same order.
	private static String[] pcFieldNames = { "cachedAdapterXML",
			"deployTime", "id", "name", "platformVersion", "projects",
			"resource", "resourceHash", "resourceSize" };

	// Each class object is loaded once and cached in its static field; the last entry is the
	// primitive int type for resourceSize.
	private static Class[] pcFieldTypes = {
			serializableClass != null ? serializableClass
					: (serializableClass = AdapterEntity
							.loadClass("java.io.Serializable")),
			dateClass != null ? dateClass
					: (dateClass = AdapterEntity.loadClass("java.util.Date")),
			longClass != null ? longClass
					: (longClass = AdapterEntity.loadClass("java.lang.Long")),
			stringClass != null ? stringClass
					: (stringClass = AdapterEntity.loadClass("java.lang.String")),
			stringClass != null ? stringClass
					: (stringClass = AdapterEntity.loadClass("java.lang.String")),
			collectionClass != null ? collectionClass
					: (collectionClass = AdapterEntity
							.loadClass("java.util.Collection")),
			serializableClass != null ? serializableClass
					: (serializableClass = AdapterEntity
							.loadClass("java.io.Serializable")),
			stringClass != null ? stringClass
					: (stringClass = AdapterEntity.loadClass("java.lang.String")),
			Integer.TYPE };

	// One flag per field, in the same order as pcFieldNames; its length is what
	// pcGetManagedFieldCount reports.
	private static byte[] pcFieldFlags = { 21, 26, 26, 26, 26, 5, 21, 26, 26 };

	private static Class pcPCSuperclass = null;

	/**
	 * <P/>
	 * This is the {@link StateManager} that manages this object.
	 * It may be null if the object is not managed.
	 */
	protected transient StateManager pcStateManager;

	static {
		// Registers the class metadata with PCRegistry together with a prototype instance, which
		// runs the normal constructor and so the BaseEntity constructor.
		PCRegistry.register((adapterEntityClass != null ? adapterEntityClass
				: (adapterEntityClass = AdapterEntity
						.loadClass("com.ibm.ralsalor.admin.entity.AdapterEntity"))),
				pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass,
				"AdapterEntity", (PersistenceCapable) new AdapterEntity());
	}

	// Resets all nine managed fields to Java defaults, so resourceSize becomes 0 here rather than
	// the -1 the full constructor uses.
	protected void pcClearFields() {
		cachedAdapterXML = null;
		deployTime = null;
		id = null;
		name = null;
		platformVersion = null;
		projects = null;
		resource = null;
		resourceHash = null;
		resourceSize = 0;
	}

	@Override
	public PersistenceCapable pcNewInstance(StateManager pcStateManager,
			Object oid, boolean clear) {
		AdapterEntity entity = new AdapterEntity();
		// The fields are cleared only on request, before the state manager is attached, so
		// clearing is not reported to it.
		if (clear) {
			entity.pcClearFields();
		}
		entity.pcStateManager = pcStateManager;
		// The object id must be a LongId; its value becomes the id field.
		entity.pcCopyKeyFieldsFromObjectId(oid);

		return entity;
	}

	@Override
	public PersistenceCapable pcNewInstance(StateManager pcStateManager,
			boolean clear) {
		AdapterEntity entity = new AdapterEntity();
		if (clear) {
			entity.pcClearFields();
		}
		entity.pcStateManager = pcStateManager;

		return entity;
	}

	protected static int pcGetManagedFieldCount() {
		// Nine managed fields, one per flag entry.
		return pcFieldFlags.length;
	}

	public void pcReplaceField(int fieldNumber) {
		// The switch expects 0 to 8; field number 6 selects resource, and a negative index or one
		// above 8 throws IllegalArgumentException.
		int fieldIndex = fieldNumber - pcInheritedFieldCount;
		if (fieldIndex < 0)
			throw new IllegalArgumentException();

		switch (fieldIndex) {
		case 0:
			cachedAdapterXML = (Serializable) pcStateManager
			.replaceObjectField(this, fieldNumber);
			break;
		case 1:
			deployTime = (Date) pcStateManager.replaceObjectField(this,
					fieldNumber);
			break;
		case 2:
			id = (Long) pcStateManager.replaceObjectField(this, fieldNumber);
			break;
		case 3:
			// String and int fields use the typed replace methods; object fields are cast from
			// replaceObjectField.
			name = pcStateManager.replaceStringField(this, fieldNumber);
			break;
		case 4:
			platformVersion = pcStateManager.replaceStringField(this,
					fieldNumber);
			break;
		case 5:
			projects = (Collection) pcStateManager.replaceObjectField(this,
					fieldNumber);
			break;
		case 6:
			resource = (Serializable) pcStateManager.replaceObjectField(
					this, fieldNumber);
			break;
		case 7:
			resourceHash = pcStateManager.replaceStringField(this, fieldNumber);
			break;
		case 8:
			resourceSize = pcStateManager.replaceIntField(this, fieldNumber);
			break;
		default:
			throw new IllegalArgumentException();
		}
	}

	public void pcReplaceFields(int[] fieldNumbers) {
		int i;
		// No check of its own; each number is validated by pcReplaceField.
		for (i = 0; i < fieldNumbers.length; i++) {
			pcReplaceField(fieldNumbers[i]);
		}
	}

	public void pcProvideField(int fieldNumber) {
		int fieldIndex = fieldNumber - pcInheritedFieldCount;
		if (fieldIndex < 0)
			throw new IllegalArgumentException();

		// Pushes the current raw value of the chosen field to the state manager, without any
		// access notification.
		switch (fieldIndex) {
		case 0:
			pcStateManager.providedObjectField(this, fieldNumber,
					cachedAdapterXML);
			break;
		case 1:
			pcStateManager.providedObjectField(this, fieldNumber,
					deployTime);
			break;
		case 2:
			pcStateManager.providedObjectField(this, fieldNumber, id);
			break;
		case 3:
			pcStateManager.providedStringField(this, fieldNumber, name);
			break;
		case 4:
			pcStateManager.providedStringField(this, fieldNumber,
					platformVersion);
			break;
		case 5:
			pcStateManager.providedObjectField(this, fieldNumber, projects);
			break;
		case 6:
			pcStateManager.providedObjectField(this, fieldNumber, resource);
			break;
		case 7:
			pcStateManager.providedStringField(this, fieldNumber, resourceHash);
			break;
		case 8:
			pcStateManager.providedIntField(this, fieldNumber, resourceSize);
			break;
		default:
			throw new IllegalArgumentException();
		}
	}

	public void pcProvideFields(int[] fieldNumbers) {
		int i;
		for (i = 0; i < fieldNumbers.length; i++) {
			pcProvideField(fieldNumbers[i]);
		}
	}

	protected void pcCopyField(AdapterEntity entity, int fieldNumber) {
		int fieldIndex = fieldNumber - pcInheritedFieldCount;
		if (fieldIndex < 0)
			throw new IllegalArgumentException();

		// Copies the raw field from the other instance without notifying any state manager.
		switch (fieldIndex) {
		case 0:
			cachedAdapterXML = entity.cachedAdapterXML;
			break;
		case 1:
			deployTime = entity.deployTime;
			break;
		case 2:
			id = entity.id;
			break;
		case 3:
			name = entity.name;
			break;
		case 4:
			platformVersion = entity.platformVersion;
			break;
		case 5:
			projects = entity.projects;
			break;
		case 6:
			resource = entity.resource;
			break;
		case 7:
			resourceHash = entity.resourceHash;
			break;
		case 8:
			resourceSize = entity.resourceSize;
			break;
		default:
			throw new IllegalArgumentException();
		}
	}

	public void pcCopyFields(Object fromObject, int[] fieldNumbers) {
		AdapterEntity other = (AdapterEntity) fromObject;
		// The cast comes first, then both instances must share one state manager, and finally that
		// manager must not be null; two unmanaged instances pass the first check and fail the
		// second.
		if (other.pcStateManager != pcStateManager)
			throw new IllegalArgumentException();
		if (pcStateManager == null)
			throw new IllegalStateException();
		int i;
		for (i = 0; i < fieldNumbers.length; i++) {
			pcCopyField(other, fieldNumbers[i]);
		}
	}

	/**
	 * Returns the generic context of the state manager, if any.
	 */
	public Object pcGetGenericContext() {
		// This and the status queries that follow return a neutral answer (null or false) when the
		// instance is unmanaged.
		StateManager sm = pcStateManager;
		if (sm == null)
			return null;
		return pcStateManager.getGenericContext();
	}

	/**
	 * Returns this object's id.
	 */
	public Object pcFetchObjectId() {
		StateManager sm = pcStateManager;
		if (sm == null)
			return null;
		return pcStateManager.fetchObjectId();
	}

	/**
	 * Returns true if this instance has been marked deleted in a transaction.
	 */
	public boolean pcIsDeleted() {
		StateManager sm = pcStateManager;
		if (sm == null)
			return false;
		return pcStateManager.isDeleted();
	}

	/**
	 * Returns true if this instance has been marked dirty in a transaction.
	 */
	public boolean pcIsDirty() {
		StateManager sm = pcStateManager;
		if (sm == null)
			return false;
		else {
			// Runs OpenJPA's dirty check before asking the state manager, so changes made outside
			// the setters are also noticed.
			RedefinitionHelper.dirtyCheck(sm);
			return pcStateManager.isDirty();
		}
	}

	/**
	 * Returns true if this instance is a new instance in a transaction.
	 */
	public boolean pcIsNew() {
		StateManager sm = pcStateManager;
		if (sm == null)
			return false;
		return pcStateManager.isNew();
	}

	/**
	 * Returns true if this instance is persistent.
	 */
	public boolean pcIsPersistent() {
		StateManager sm = pcStateManager;
		if (sm == null)
			return false;
		return pcStateManager.isPersistent();
	}

	/**
	 * Returns true if this instance is transactional.
	 */
	public boolean pcIsTransactional() {
		StateManager sm = pcStateManager;
		if (sm == null)
			return false;
		return pcStateManager.isTransactional();
	}

	/**
	 * Returns true if being serialized through a detached state manager.
	 */
	public boolean pcSerializing() {
		StateManager sm = pcStateManager;
		if (sm == null)
			return false;
		return pcStateManager.serializing();
	}

	/**
	 * Instructs the state manager that this field is dirty.
	 */
	public void pcDirty(String fieldName) {
		StateManager sm = pcStateManager;
		if (sm == null)
			return;
		pcStateManager.dirty(fieldName);
	}

	/**
	 * Returns the state manager for this instance.
	 */
	public StateManager pcGetStateManager() {
		return pcStateManager;
	}

	/**
	 * Returns the version of this instance.
	 */
	public Object pcGetVersion() {
		StateManager sm = pcStateManager;
		if (sm == null)
			return null;
		return pcStateManager.getVersion();
	}

	/**
	 * Replaces this instance's state manager.
	 */
	public synchronized void pcReplaceStateManager(
			StateManager replacingStateManager) throws SecurityException {
		// An existing manager decides what replaces it; only an unmanaged instance takes the new
		// manager directly.
		if (pcStateManager != null) {
			pcStateManager = pcStateManager
					.replaceStateManager(replacingStateManager);
		} else {
			pcStateManager = replacingStateManager;
		}
	}

	public void pcCopyKeyFieldsToObjectId(FieldSupplier fieldSupplier,
			Object obj) {
		// Both overloads that copy key fields into an object id throw InternalException.
		throw new InternalException();
	}

	public void pcCopyKeyFieldsToObjectId(Object obj) {
		throw new InternalException();
	}

	public void pcCopyKeyFieldsFromObjectId(FieldConsumer fieldConsumer,
			Object obj) {
		LongId longId = (LongId) obj;
		// Stores the id through the consumer at field number 2, the position of id in
		// pcFieldNames.
		fieldConsumer.storeObjectField(2 + pcInheritedFieldCount, new Long(
				longId.getId()));
	}

	public void pcCopyKeyFieldsFromObjectId(Object obj) {
		LongId longId = (LongId) obj;
		// Writes the key field directly, bypassing any state manager.
		id = new Long(longId.getId());
	}

	public Object pcNewObjectIdInstance(Object obj) {
		// Builds the id from a string; an argument of any other type fails the cast.
		return new LongId(
				(adapterEntityClass != null ? adapterEntityClass
						: (adapterEntityClass = AdapterEntity
								.loadClass("com.ibm.ralsalor.admin.entity.AdapterEntity"))),
				(String) obj);
	}

	public Object pcNewObjectIdInstance() {
		// Uses the current raw id field, read without any access notification.
		return new LongId(
				(adapterEntityClass != null ? adapterEntityClass
						: (adapterEntityClass = AdapterEntity
								.loadClass("com.ibm.ralsalor.admin.entity.AdapterEntity"))),
				id);
	}

	/**
	 * Reads the field, notifying the state manager of the access if managed.
	 */
	private static final Serializable pcGetcachedAdapterXML(
			AdapterEntity entity) {
		// Unmanaged instances read the field directly; a managed one first reports access to field
		// 0 so the state manager can load it before the value is returned.
		if (entity.pcStateManager == null)
			return entity.cachedAdapterXML;

		int i = pcInheritedFieldCount + 0;
		entity.pcStateManager.accessingField(i);
		return entity.cachedAdapterXML;
	}

	/**
	 * Sets the field, directly or through the state manager if managed.
	 */
	private static final void pcSetcachedAdapterXML(
			AdapterEntity entity, Serializable value) {
		if (entity.pcStateManager == null) {
			entity.cachedAdapterXML = value;
			return;
		}
		// Rather than assigning the field, the old and new values are passed to the state manager,
		// which tracks the change.
		entity.pcStateManager.settingObjectField(entity,
				pcInheritedFieldCount + 0, entity.cachedAdapterXML,
				value, 0);
	}

	/**
	 * Reads the field, notifying the state manager of the access if managed.
	 */
	private static final Date pcGetdeployTime(AdapterEntity entity) {
		if (entity.pcStateManager == null)
			return entity.deployTime;

		// Same pattern for deployTime at field index 1.
		int i = pcInheritedFieldCount + 1;
		entity.pcStateManager.accessingField(i);
		return entity.deployTime;
	}

	/**
	 * Sets the field, directly or through the state manager if managed.
	 */
	private static final void pcSetdeployTime(AdapterEntity entity,
			Date value) {
		if (entity.pcStateManager == null) {
			entity.deployTime = value;
			return;
		}
		entity.pcStateManager.settingObjectField(entity,
				pcInheritedFieldCount + 1, entity.deployTime, value, 0);
	}

	/**
	 * Reads the field, notifying the state manager of the access if managed.
	 */
	private static final Long pcGetid(AdapterEntity entity) {
		if (entity.pcStateManager == null)
			return entity.id;

		// Same pattern for id at field index 2.
		int i = pcInheritedFieldCount + 2;
		entity.pcStateManager.accessingField(i);
		return entity.id;
	}

	/**
	 * Sets the field, directly or through the state manager if managed.
	 */
	private static final void pcSetid(AdapterEntity entity, Long value) {
		if (entity.pcStateManager == null) {
			entity.id = value;
			return;
		}
		entity.pcStateManager.settingObjectField(entity,
				pcInheritedFieldCount + 2, entity.id, value, 0);
	}

	/**
	 * Reads the field, notifying the state manager of the access if managed.
	 */
	private static final String pcGetname(AdapterEntity entity) {
		if (entity.pcStateManager == null)
			return entity.name;

		// Same pattern for name at field index 3, with the string variant when setting.
		int i = pcInheritedFieldCount + 3;
		entity.pcStateManager.accessingField(i);
		return entity.name;
	}

	/**
	 * Sets the field, directly or through the state manager if managed.
	 */
	private static final void pcSetname(AdapterEntity entity,
			String value) {
		if (entity.pcStateManager == null) {
			entity.name = value;
			return;
		}
		entity.pcStateManager.settingStringField(entity,
				pcInheritedFieldCount + 3, entity.name, value, 0);
	}

	/**
	 * Reads the field, notifying the state manager of the access if managed.
	 */
	private static final String pcGetplatformVersion(
			AdapterEntity entity) {
		if (entity.pcStateManager == null)
			return entity.platformVersion;

		// Same pattern for platformVersion at field index 4.
		int i = pcInheritedFieldCount + 4;
		entity.pcStateManager.accessingField(i);
		return entity.platformVersion;
	}

	/**
	 * Sets the field, directly or through the state manager if managed.
	 */
	private static final void pcSetplatformVersion(
			AdapterEntity entity, String value) {
		if (entity.pcStateManager == null) {
			entity.platformVersion = value;
			return;
		}
		entity.pcStateManager.settingStringField(entity,
				pcInheritedFieldCount + 4, entity.platformVersion,
				value, 0);
	}

	/**
	 * Reads the field, notifying the state manager of the access if managed.
	 */
	private static final Collection pcGetprojects(AdapterEntity entity) {
		if (entity.pcStateManager == null)
			return entity.projects;

		// Same pattern for projects at field index 5.
		int i = pcInheritedFieldCount + 5;
		entity.pcStateManager.accessingField(i);
		return entity.projects;
	}

	/**
	 * Sets the field, directly or through the state manager if managed.
	 */
	private static final void pcSetprojects(AdapterEntity entity,
			Collection value) {
		if (entity.pcStateManager == null) {
			entity.projects = value;
			return;
		}
		entity.pcStateManager.settingObjectField(entity,
				pcInheritedFieldCount + 5, entity.projects, value, 0);
	}

	/**
	 * Reads the field, notifying the state manager of the access if managed.
	 */
	private static final Serializable pcGetresource(AdapterEntity entity) {
		if (entity.pcStateManager == null)
			return entity.resource;

		// Same pattern for resource at field index 6, which is the lazily fetched LOB.
		int i = pcInheritedFieldCount + 6;
		entity.pcStateManager.accessingField(i);
		return entity.resource;
	}

	/**
	 * Sets the field, directly or through the state manager if managed.
	 */
	private static final void pcSetresource(AdapterEntity entity,
			Serializable value) {
		if (entity.pcStateManager == null) {
			entity.resource = value;
			return;
		}
		entity.pcStateManager.settingObjectField(entity,
				pcInheritedFieldCount + 6, entity.resource, value, 0);
	}

	/**
	 * Reads the field, notifying the state manager of the access if managed.
	 */
	private static final String pcGetresourceHash(AdapterEntity entity) {
		if (entity.pcStateManager == null)
			return entity.resourceHash;

		// Same pattern for resourceHash at field index 7.
		int i = pcInheritedFieldCount + 7;
		entity.pcStateManager.accessingField(i);
		return entity.resourceHash;
	}

	/**
	 * Sets the field, directly or through the state manager if managed.
	 */
	private static final void pcSetresourceHash(AdapterEntity entity,
			String value) {
		if (entity.pcStateManager == null) {
			entity.resourceHash = value;
			return;
		}
		entity.pcStateManager.settingStringField(entity,
				pcInheritedFieldCount + 7, entity.resourceHash, value,
				0);
	}

	/**
	 * Reads the field, notifying the state manager of the access if managed.
	 */
	private static final int pcGetresourceSize(AdapterEntity entity) {
		if (entity.pcStateManager == null)
			return entity.resourceSize;

		// Same pattern for resourceSize at field index 8, using the int variants.
		int i = pcInheritedFieldCount + 8;
		entity.pcStateManager.accessingField(i);
		return entity.resourceSize;
	}

	/**
	 * Sets the field, directly or through the state manager if managed.
	 */
	private static final void pcSetresourceSize(AdapterEntity entity,
			int value) {
		if (entity.pcStateManager == null) {
			entity.resourceSize = value;
			return;
		}
		entity.pcStateManager.settingIntField(entity,
				pcInheritedFieldCount + 8, entity.resourceSize, value,
				0);
	}

	/**
	 * <P/>
	 * Returns a {@link Boolean} indicating whether or not this instance has
	 * been detached. <code>Boolean.TRUE</code> indicates that the instance
	 * is detached. <code>Boolean.FALSE</code> indicates that the instance
	 * is not detached. <code>null</code> indicates that this instance may
	 * or may not be detached.
	 */
	public Boolean pcIsDetached() {
		// A managed instance takes the answer from its state manager.
		if (pcStateManager != null) {
			if (pcStateManager.isDetached())
				return Boolean.TRUE;
			return Boolean.FALSE;
		} else {
			// Without a state manager, a detached state other than the deserialized marker means
			// detached.
			if (pcGetDetachedState() != null
					&& pcGetDetachedState() != PersistenceCapable.DESERIALIZED)
				return Boolean.TRUE;
			// An unmanaged instance that carries an id is also treated as detached; a deserialized
			// entity with id 5 therefore reports true.
			if (id != null)
				return Boolean.TRUE;
			// pcisDetachedStateDefinitive returns false, so an unmanaged instance with no id
			// reports null, meaning not determined.
			if (!pcisDetachedStateDefinitive())
				return null;
			if (pcGetDetachedState() == null)
				return Boolean.FALSE;
			return null;
		}
	}

	private boolean pcisDetachedStateDefinitive() {
		return false;
	}

	/**
	 * A field set during detachment and used to transport state into this
	 * instance. This object is also used to signal whether the instance was
	 * deserialized.
	 */
	private transient Object pcDetachedState;

	/**
	 * Returns this instance's detachment state.
	 */
	public Object pcGetDetachedState() {
		return pcDetachedState;
	}

	/**
	 * Sets this instance's detachment state.
	 */
	public void pcSetDetachedState(Object state) {
		pcDetachedState = state;
	}

	private void writeObject(ObjectOutputStream os) throws IOException {
		// The serializing status is captured before writing, because it comes from the state
		// manager and decides whether the detached state is cleared afterwards.
		boolean isPCSerializing = pcSerializing();
		os.defaultWriteObject();
		if (isPCSerializing)
			pcSetDetachedState(null);
	}

	private void readObject(ObjectInputStream in) throws IOException,
	ClassNotFoundException {
		// The marker is set before the fields are read, so pcIsDetached can tell a deserialized
		// instance from one carrying real detached state.
		pcSetDetachedState(PersistenceCapable.DESERIALIZED);
		in.defaultReadObject();

	}
}
