/*
 * JPA entity for one row of a link table that ties an application, a beacon and a trigger
 * together, with a unique constraint on the three foreign key columns so the same application,
 * beacon and trigger combination cannot be stored twice. The named queries all filter on the
 * application id first, then optionally on trigger name and beacon uuid, major and minor. All but
 * one build BeaconTriggerAssociationModel objects straight from the joined fields, while the
 * lookup named by QUERY_ASSOCIATION returns whole entities. Equality and hashing depend on the
 * database-generated id, and toString and toStringDebug both go through toPrimitiveString, which
 * reads through all three references.
 */
package com.ibm.ralsalor.dataaccess.jpa.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;

/**
 * JPA entity which establishes the relationship between Beacon entities and
 * Trigger entities.
 * <p>
 * This table also ensures that each Beacon-to-Trigger relationship is unique.
 */
@Entity
@Table(name = "BEACON_TRIGGER_ASSOC", uniqueConstraints = { @UniqueConstraint(columnNames = { "APPID", "BCNID",
        "TRGRID" }) })
@NamedQueries({

// Returns entities rather than models, and takes five positional parameters in WHERE-clause order:
// application id, trigger name, beacon uuid, major, minor.
@NamedQuery(name = BeaconTriggerAssociationEntity.QUERY_ASSOCIATION, query = "SELECT t "
        + "FROM BeaconTriggerAssociationEntity t "
        + "WHERE t.application.id = ?1 AND t.trigger.triggerName = ?2 AND "
        + "t.beacon.uuid = ?3 AND t.beacon.major = ?4 AND t.beacon.minor = ?5"),

@NamedQuery(name = BeaconTriggerAssociationEntity.QUERY_ASSOCIATION_MODELS, query = "SELECT NEW com.ralsalor.common.type.BeaconTriggerAssociationModel(t.trigger.triggerName, t.beacon.uuid, t.beacon.major, t.beacon.minor) "
        + "FROM BeaconTriggerAssociationEntity t "
        + "WHERE t.application.id = ?1"),

@NamedQuery(name = BeaconTriggerAssociationEntity.QUERY_ASSOCIATION_MODELS_BY_TRIGGER, query = "SELECT NEW com.ralsalor.common.type.BeaconTriggerAssociationModel(t.trigger.triggerName, t.beacon.uuid, t.beacon.major, t.beacon.minor) "
        + "FROM BeaconTriggerAssociationEntity t "
        + "WHERE t.application.id = ?1 AND t.trigger.triggerName = ?2"),

@NamedQuery(name = BeaconTriggerAssociationEntity.QUERY_ASSOCIATION_MODELS_BY_TRIGGER_UUID, query = "SELECT NEW com.ralsalor.common.type.BeaconTriggerAssociationModel(t.trigger.triggerName, t.beacon.uuid, t.beacon.major, t.beacon.minor) "
        + "FROM BeaconTriggerAssociationEntity t "
        + "WHERE t.application.id = ?1 AND t.trigger.triggerName = ?2 AND t.beacon.uuid = ?3"),

@NamedQuery(name = BeaconTriggerAssociationEntity.QUERY_ASSOCIATION_MODELS_BY_TRIGGER_UUID_MAJOR, query = "SELECT NEW com.ralsalor.common.type.BeaconTriggerAssociationModel(t.trigger.triggerName, t.beacon.uuid, t.beacon.major, t.beacon.minor) "
        + "FROM BeaconTriggerAssociationEntity t "
        + "WHERE t.application.id = ?1 AND t.trigger.triggerName = ?2 AND t.beacon.uuid = ?3 AND t.beacon.major = ?4"),

@NamedQuery(name = BeaconTriggerAssociationEntity.QUERY_ASSOCIATION_MODELS_BY_TRIGGER_UUID_MINOR, query = "SELECT NEW com.ralsalor.common.type.BeaconTriggerAssociationModel(t.trigger.triggerName, t.beacon.uuid, t.beacon.major, t.beacon.minor) "
        + "FROM BeaconTriggerAssociationEntity t "
        + "WHERE t.application.id = ?1 AND t.trigger.triggerName = ?2 AND t.beacon.uuid = ?3 AND t.beacon.minor = ?4"),

@NamedQuery(name = BeaconTriggerAssociationEntity.QUERY_ASSOCIATION_MODELS_BY_TRIGGER_UUID_MAJOR_MINOR, query = "SELECT NEW com.ralsalor.common.type.BeaconTriggerAssociationModel(t.trigger.triggerName, t.beacon.uuid, t.beacon.major, t.beacon.minor) "
        + "FROM BeaconTriggerAssociationEntity t "
        + "WHERE t.application.id = ?1 AND t.trigger.triggerName = ?2 AND t.beacon.uuid = ?3 AND " +
        "t.beacon.major = ?4 AND t.beacon.minor = ?5"),

@NamedQuery(name = BeaconTriggerAssociationEntity.QUERY_ASSOCIATION_MODELS_BY_UUID, query = "SELECT NEW com.ralsalor.common.type.BeaconTriggerAssociationModel(t.trigger.triggerName, t.beacon.uuid, t.beacon.major, t.beacon.minor) "
        + "FROM BeaconTriggerAssociationEntity t "
        + "WHERE t.application.id = ?1 AND t.beacon.uuid = ?2"),

@NamedQuery(name = BeaconTriggerAssociationEntity.QUERY_ASSOCIATION_MODELS_BY_UUID_MAJOR, query = "SELECT NEW com.ralsalor.common.type.BeaconTriggerAssociationModel(t.trigger.triggerName, t.beacon.uuid, t.beacon.major, t.beacon.minor) "
        + "FROM BeaconTriggerAssociationEntity t "
        + "WHERE t.application.id = ?1 AND t.beacon.uuid = ?2 AND t.beacon.major = ?3 "),

@NamedQuery(name = BeaconTriggerAssociationEntity.QUERY_ASSOCIATION_MODELS_BY_UUID_MINOR, query = "SELECT NEW com.ralsalor.common.type.BeaconTriggerAssociationModel(t.trigger.triggerName, t.beacon.uuid, t.beacon.major, t.beacon.minor) "
        + "FROM BeaconTriggerAssociationEntity t "
        + "WHERE t.application.id = ?1 AND t.beacon.uuid = ?2 AND t.beacon.minor = ?3"),

@NamedQuery(name = BeaconTriggerAssociationEntity.QUERY_ASSOCIATION_MODELS_BY_UUID_MAJOR_MINOR, query = "SELECT NEW com.ralsalor.common.type.BeaconTriggerAssociationModel(t.trigger.triggerName, t.beacon.uuid, t.beacon.major, t.beacon.minor) "
        + "FROM BeaconTriggerAssociationEntity t "
        + "WHERE t.application.id = ?1 AND t.beacon.uuid = ?2 AND t.beacon.major = ?3 AND t.beacon.minor = ?4") })
public class BeaconTriggerAssociationEntity extends BeaconBaseEntity {

    // Callers pass these constants to createNamedQuery, and the annotations above use the same
    // constants as query names, so a query and its lookup key always stay in step.
    public static final String QUERY_ASSOCIATION = "BeaconTriggerAssociations.getAssociation";

    // Used with a single parameter, the application id, and lists every association of that
    // application.
    public static final String QUERY_ASSOCIATION_MODELS = "BeaconTriggerAssociations.getAssociationModels";

    public static final String QUERY_ASSOCIATION_MODELS_BY_TRIGGER = "BeaconTriggerAssociations.getAssociationModelsByTrigger";

    public static final String QUERY_ASSOCIATION_MODELS_BY_TRIGGER_UUID = "BeaconTriggerAssociations.getAssociationModelsByTriggerUuid";

    public static final String QUERY_ASSOCIATION_MODELS_BY_TRIGGER_UUID_MAJOR = "BeaconTriggerAssociations.getAssociationModelsByTriggerUuidMajor";

    // Parameters run ?1 application id, ?2 trigger name, ?3 uuid, ?4 minor; minor is bound as ?4
    // here, not ?5, because major is absent.
    public static final String QUERY_ASSOCIATION_MODELS_BY_TRIGGER_UUID_MINOR = "BeaconTriggerAssociations.getAssociationModelsByTriggerUuidMinor";

    public static final String QUERY_ASSOCIATION_MODELS_BY_TRIGGER_UUID_MAJOR_MINOR = "BeaconTriggerAssociations.getAssociationModelsByTriggerUuidMajorMinor";

    public static final String QUERY_ASSOCIATION_MODELS_BY_UUID = "BeaconTriggerAssociations.getAssociationModelsByUuid";

    public static final String QUERY_ASSOCIATION_MODELS_BY_UUID_MAJOR = "BeaconTriggerAssociations.getAssociationModelsByUuidMajor";

    // Numbering skips nothing when major is left out, so minor is bound as ?3 here; for example,
    // application 7, uuid U and minor 2 bind as ?1=7, ?2=U, ?3=2.
    public static final String QUERY_ASSOCIATION_MODELS_BY_UUID_MINOR = "BeaconTriggerAssociations.getAssociationModelsByUuidMinor";

    public static final String QUERY_ASSOCIATION_MODELS_BY_UUID_MAJOR_MINOR = "BeaconTriggerAssociations.getAssociationModelsByUuidMajorMinor";

    private static final long serialVersionUID = 5022896219174853142L;

    // The database identity column assigns this value on insert, so it stays null on a new
    // instance until the provider writes the row.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "ID")
    private Long id;

    // Both optional=false and nullable=false apply, so an association cannot be persisted without
    // an application; the same holds for beacon and trigger below.
    @ManyToOne(optional = false)
    @JoinColumn(name = "APPID", referencedColumnName = "ID", nullable = false)
    private ApplicationEntity application;

    @ManyToOne(optional = false)
    @JoinColumn(name = "BCNID", referencedColumnName = "ID", nullable = false)
    private BeaconEntity beacon;

    @ManyToOne(optional = false)
    @JoinColumn(name = "TRGRID", referencedColumnName = "ID", nullable = false)
    private BeaconTriggerEntity trigger;

    public BeaconTriggerAssociationEntity() {
        // no-arg constructor required by JPA
    }

    public Long getId() {
        return this.id;
    }

    // The provider normally fills the id after insert, so setting it by hand changes what equals
    // and hashCode compare.
    public void setId(Long id) {
        this.id = id;
    }

    public ApplicationEntity getApplication() {
        return application;
    }

    public void setApplication(ApplicationEntity application) {
        this.application = application;
    }

    public BeaconEntity getBeacon() {
        return beacon;
    }

    public void setBeacon(BeaconEntity beacon) {
        this.beacon = beacon;
    }

    public BeaconTriggerEntity getTrigger() {
        return trigger;
    }

    public void setTrigger(BeaconTriggerEntity trigger) {
        this.trigger = trigger;
    }

    // Reads only the id; an unsaved entity hashes to 0. Objects that are equal always share an id,
    // so this stays consistent with equals.
    @Override
    public int hashCode() {
        return this.id == null ? 0 : this.id.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // The instanceof test accepts subclasses as well as this class, and also rejects null, so
        // the explicit null check only makes the intent visible.
        if ((obj == null) || (obj instanceof BeaconTriggerAssociationEntity == false)) {
            return false;
        }
        BeaconTriggerAssociationEntity other = (BeaconTriggerAssociationEntity) obj;

        // Compares the ids of the referenced application, beacon and trigger rather than the
        // entities themselves. An unsaved association equals only itself.
        return this.id != null && this.id.equals(other.id) && this.application.getId().equals(other.application.getId()) &&
                this.beacon.getId().equals(other.beacon.getId()) &&
                this.trigger.getId().equals(other.trigger.getId());

    }

    @Override
    public String toString() {
        // Wraps the field dump in the simple class name, giving text such as
        // BeaconTriggerAssociationEntity[appId=3, application=..., ...].
        return getClass().getSimpleName() + "[" + toPrimitiveString(this) + "]";
    }

    // Static and package-visible so other code in this package can format an association without
    // calling toString; a null argument yields the text "null" instead of throwing.
    static String toPrimitiveString(BeaconTriggerAssociationEntity thisObject) {
        if (thisObject == null) {
            return "null";
        }
        // The application, beacon and trigger are read once into locals, and the id, name, uuid,
        // major, minor and trigger name are then taken from them.
        final ApplicationEntity application = thisObject.getApplication();
        final BeaconEntity beacon = thisObject.getBeacon();
        final BeaconTriggerEntity trigger = thisObject.getTrigger();

        // The created and last-updated timestamps come from the inherited getters of
        // BeaconBaseEntity, not from fields declared here.
        return String.format("appId=%s, application=%s, beaconUuid=%s, beaconMajor=%s, beaconMinor=%s " +
                "triggerName=%s, createdTimestamp=%s, lastUpdatedTimestamp=%s",
                application.getId(),
                application.getName(),
                beacon.getUuid(),
                beacon.getMajor(),
                beacon.getMinor(),
                trigger.getTriggerName(),
                thisObject.getCreatedTime(),
                thisObject.getLastUpdatedTime());
    }

    // Gives the same field text as toString but without the class-name prefix and brackets.
    @Override
    public String toStringDebug() {
        return toPrimitiveString(this);
    }

    // Uses the runtime class, so a subclass reports its own simple name rather than
    // BeaconTriggerAssociationEntity.
    @Override
    public String getEntitySimpleName() {
        return getClass().getSimpleName();
    }

}
