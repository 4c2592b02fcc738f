/*
 * JPA entity for one row of BEACON_TRIGGERS: a named trigger owned by a project, with its trigger
 * type, proximity state, dwelling time and a JSON action payload. The payload is stored as raw
 * text in actionPayload. After each load, parseActionPayload fills the transient actionPayloadMap,
 * which Gson writes out under the key "actionPayload". Setting the map alone does not change the
 * stored column, so only the string is persisted. Identity rests on the database-generated id.
 */
package com.ibm.ralsalor.dataaccess.jpa.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.ibm.json.java.OrderedJSONObject;
import com.ralsalor.common.type.ProximityState;
import com.ralsalor.common.type.TriggerType;

import java.io.IOException;
import java.util.Collection;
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
import javax.persistence.Transient;
import javax.persistence.UniqueConstraint;

/**
 * The unique constraint allows one trigger per name within a project, so inserting a duplicate
 * name for the same project fails in the database.
 */
@Entity
@Table(name = "BEACON_TRIGGERS", uniqueConstraints = { @UniqueConstraint(columnNames = { "PROJECTID", "NAME" }) })
@NamedQueries({
		// Both queries filter on the owning project's name as positional parameter ?1, and the
		// second also matches the trigger name as ?2.
		@NamedQuery(name = BeaconTriggerEntity.QUERY_GET_BEACON_TRIGGERS, query = "SELECT t FROM BeaconTriggerEntity t WHERE t.project.name = ?1"),
		@NamedQuery(name = BeaconTriggerEntity.QUERY_GET_BEACON_TRIGGER, query = "SELECT t FROM BeaconTriggerEntity t WHERE t.project.name = ?1 and t.triggerName = ?2") })
public class BeaconTriggerEntity extends BeaconBaseEntity {

    private static final long serialVersionUID = 5022896219174853142L;

    // These constants are the keys callers pass to look up the named queries above, so they must
    // match those names exactly.
    public static final String QUERY_GET_BEACON_TRIGGERS = "BeaconTriggers.getBeaconTriggers";
    public static final String QUERY_GET_BEACON_TRIGGER  = "BeaconTriggers.getBeaconTrigger";

    // The database identity column assigns this on insert, so it stays null until the entity is
    // persisted and flushed.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "ID")
    private Long                id;

    @Basic(optional = false)
    @Column(name = "NAME", nullable = false)
    @Expose
    private String              triggerName;

    @ManyToOne(optional = false)
    @JoinColumn(name = "PROJECTID", referencedColumnName = "ID", nullable = false)
    private ProjectEntity       project;

    // The enum is stored by constant name, so renaming a constant leaves existing rows unreadable
    // as that value.
    @Basic(optional = false)
    @Column(name = "TRGR", nullable = false)
    @Enumerated(EnumType.STRING)
    @Expose
    private TriggerType         triggerType;

    @Column(name = "PROXIMITY", nullable = false)
    @Enumerated(EnumType.STRING)
    @Expose
    private ProximityState      proximityState;

    @Column(name = "DWELLING_TIME")
    @Expose
    private int                 dwellingTime;

    // Raw JSON text of up to 1024 characters; it has no @Expose, so Gson output carries only the
    // parsed map.
    @Column(name = "ACTION_PAYLOAD", length = 1024)
    private String              actionPayload;
    // This field is not persisted; it is filled from actionPayload on load and serialized under
    // the name actionPayload in place of the raw string.
    @Transient
    @Expose
    @SerializedName("actionPayload")
    private Map<String, String> actionPayloadMap;

    // Removing a trigger through the EntityManager also removes its associations; the association
    // side owns the link through its trigger field.
    @OneToMany(cascade = CascadeType.REMOVE, mappedBy = "trigger")
    private Collection<BeaconTriggerAssociationEntity> beaconTriggerAssociations;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTriggerName() {
        return triggerName;
    }

    public void setTriggerName(String triggerName) {
        this.triggerName = triggerName;
    }

    public ProjectEntity getProject() {
        return project;
    }

    public void setProject(ProjectEntity project) {
        this.project = project;
    }

    public TriggerType getTriggerType() {
        return triggerType;
    }

    public void setTriggerType(TriggerType triggerType) {
        this.triggerType = triggerType;
    }

    public ProximityState getProximityState() {
        return proximityState;
    }

    public void setProximityState(ProximityState proximityState) {
        this.proximityState = proximityState;
    }

    public int getDwellingTime() {
        return dwellingTime;
    }

    public void setDwellingTime(int dwellingTime) {
        this.dwellingTime = dwellingTime;
    }

    public String getActionPayload() {
        return actionPayload;
    }

    public void setActionPayload(String actionPayload) {
        this.actionPayload = actionPayload;
    }

    public Collection<BeaconTriggerAssociationEntity> getBeaconTriggerAssociations() {
        return beaconTriggerAssociations;
    }

    public void setBeaconTriggerAssociations(Collection<BeaconTriggerAssociationEntity> beaconTriggerAssociations) {
        this.beaconTriggerAssociations = beaconTriggerAssociations;
    }

    public Map<String, String> getActionPayloadMap() {
        return actionPayloadMap;
    }

    public void setActionPayloadMap(Map<String, String> actionPayloadMap) {
        this.actionPayloadMap = actionPayloadMap;
    }

    @Override
    public int hashCode() {
        // Unsaved instances hash to 0; saved ones hash by id.
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }

        // Equality uses the id only, so two unsaved instances with null ids are equal only when
        // they are the same object.
        if (obj == null || !(obj instanceof BeaconTriggerEntity)) {
            return false;
        }

        final BeaconTriggerEntity other = (BeaconTriggerEntity) obj;
        return (id != null && id.equals(other.id));
    }

    @Override
    public String toString() {
        // This wraps the field dump in the class name, for example BeaconTriggerEntity[name=...
        // projectName=...].
        return this.getClass().getSimpleName() + '[' + toPrimitiveString(this) + ']';
    }

    // Accepts null; a trigger without a project shows its project name as null.
    static String toPrimitiveString(final BeaconTriggerEntity beaconTrigger) {
        if (beaconTrigger == null) {
            return "null";
        }

        return String.format(
                "name=%s trigger_type=%s, proximity_state=%s, dwelling_time=%s, actionPayload=%s, createdTimestamp=%s, lastUpdatedTimestamp=%s, projectName=%s",
                beaconTrigger.getTriggerName(), beaconTrigger.getTriggerType(), beaconTrigger.getProximityState(),
                beaconTrigger.getDwellingTime(), beaconTrigger.getActionPayload(), beaconTrigger.getCreatedTime(),
                beaconTrigger.getLastUpdatedTime(), beaconTrigger.getProject() != null ? beaconTrigger.getProject().getName() : null);
    }

    @Override
    public String toStringDebug() {
        // Returns the same field dump as toString, without the class-name wrapper.
        return toPrimitiveString(this);
    }

    @Override
    public String getEntitySimpleName() {
        return this.getClass().getSimpleName();
    }

    // Runs after the provider loads the row, so the map reflects the stored string. If parsing
    // fails, the exception is dropped and the map keeps its previous value, which is null on a
    // fresh load.
    @PostLoad
    public void parseActionPayload() {
        if (actionPayload != null) {
            try {
                actionPayloadMap = OrderedJSONObject.parse(actionPayload);
            } catch (IOException e) {
            }
        }
    }

}
