/*
 * Maps one beacon row of the BEACONS table, where each beacon is identified by its uuid, major and
 * minor values, and that triple must be unique. The named queries look beacons up by parts of that
 * triple. Custom data is stored as a plain string column and, after each load from the database,
 * parsed into a transient map. Gson writes that map out under the name "customData". Equality and
 * hashing rely only on the database-generated id.
 */
package com.ibm.ralsalor.dataaccess.jpa.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.ibm.json.java.OrderedJSONObject;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Collection;
import java.util.Map;

import javax.persistence.Basic;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.PostLoad;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.persistence.UniqueConstraint;

@Entity
@Table(name = "BEACONS", uniqueConstraints = {@UniqueConstraint(columnNames = {"UUID", "MAJOR", "MINOR"})})
@NamedQueries({
    // All queries use positional parameters, bound in the order uuid, major, minor. Because
    // QUERY_BEACON filters on the whole unique triple, it matches at most one row.
    @NamedQuery(name = BeaconEntity.QUERY_BEACON, query = "SELECT t FROM BeaconEntity t WHERE t.uuid = ?1 AND t.major = ?2 AND t.minor=?3"),
    @NamedQuery(name = BeaconEntity.QUERY_BEACONS_BY_UUID, query = "SELECT t FROM BeaconEntity t WHERE t.uuid = ?1"),
    @NamedQuery(name = BeaconEntity.QUERY_BEACONS_BY_UUID_MAJOR, query = "SELECT t FROM BeaconEntity t WHERE t.uuid = ?1 AND t.major = ?2"),
    @NamedQuery(name = BeaconEntity.QUERY_BEACONS_BY_UUID_MINOR, query = "SELECT t FROM BeaconEntity t WHERE t.uuid = ?1 AND t.minor = ?2"),
    @NamedQuery(name = BeaconEntity.QUERY_ALL_BEACONS, query = "SELECT t FROM BeaconEntity t")
})
public class BeaconEntity extends BeaconBaseEntity{

    private static final long serialVersionUID = 5022896219174853142L;

    // These constants are the lookup keys that callers pass when creating a named query, so
    // renaming one changes the key they need.
    public static final String QUERY_BEACON = "Beacons.getBeacon";

    public static final String QUERY_BEACONS_BY_UUID = "Beacons.getBeaconsByUuid";

    public static final String QUERY_BEACONS_BY_UUID_MAJOR = "Beacons.getBeaconsByUuidMajor";

    public static final String QUERY_BEACONS_BY_UUID_MINOR = "Beacons.getBeaconsByUuidMinor";

    public static final String QUERY_ALL_BEACONS = "Beacons.getAllBeacons";

    // The IDENTITY strategy leaves this null until the database assigns a value on insert.
    @Id
    @Column(name = "ID")
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    // The length of 36 fits the hyphenated text form of a UUID.
    @Basic(optional = false)
    @Column(name = "UUID", length = 36, nullable = false)
    @Expose
    private String uuid;

    // The -1 default marks a value that was never set in Java. Because the column is non-null, -1
    // is what gets stored if the field stays unset.
    @Basic(optional = false)
    @Column(name = "MAJOR", nullable = false)
    @Expose
    private int major = -1;

    @Basic(optional = false)
    @Column(name = "MINOR", nullable = false)
    @Expose
    private int minor = -1;

    // The DECIMAL(9,6) column keeps six fractional digits and three integer digits, so values up
    // to 999.999999 fit.
    @Column(name = "LATITUDE", columnDefinition = "Decimal(9,6)")
    @Expose
    private BigDecimal latitude;

    @Column(name = "LONGITUDE", columnDefinition = "Decimal(9,6)")
    @Expose
    private BigDecimal longitude;

    //maximum characters of a custom data
    @Column(name = "CUSTOM_DATA", length = 254)
    private String customData;

    // This map is never persisted. Its @Expose and serialized name make JSON output carry the
    // parsed map, while the raw customData string has no @Expose.
    @Transient
    @Expose
    @SerializedName("customData")
    private Map<String, String> customDataMap;

    //When removing a beacon, the associated beaconTriggerAssociations must be removed at the same time
    @OneToMany(cascade = CascadeType.REMOVE, mappedBy = "beacon")
    private Collection<BeaconTriggerAssociationEntity> beaconTriggerAssociations;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public int getMajor() {
        return major;
    }

    public void setMajor(int major) {
        this.major = major;
    }

    public int getMinor() {
        return minor;
    }

    public void setMinor(int minor) {
        this.minor = minor;
    }

    public BigDecimal getLatitude() {
        return latitude;
    }

    public void setLatitude(BigDecimal latitude) {
        this.latitude = latitude;
    }

    public BigDecimal getLongitude() {
        return longitude;
    }

    public void setLongitude(BigDecimal longitude) {
        this.longitude = longitude;
    }

    public String getCustomData() {
        return customData;
    }

    public void setCustomData(String customData) {
        this.customData = customData;
    }

    public Map<String, String> getCustomDataMap() {
        return customDataMap;
    }

    // Setting the map does not update the persisted customData string; only setCustomData changes
    // what is stored.
    public void setCustomDataMap(Map<String, String> customDataMap) {
        this.customDataMap = customDataMap;
    }

    public Collection<BeaconTriggerAssociationEntity> getBeaconTriggerAssociations() {
        return beaconTriggerAssociations;
    }

    public void setBeaconTriggerAssociations(Collection<BeaconTriggerAssociationEntity> beaconTriggerAssociations) {
        this.beaconTriggerAssociations = beaconTriggerAssociations;
    }

    @Override
    public int hashCode() {
        // Hashes only the database-generated id, which stays null until the row is inserted; an
        // unsaved entity hashes to 0.
        return this.id == null ? 0 : this.id.hashCode();
    }

    /**
     *<code>Id</code> field is used inside hashCode/equals.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Subclass instances also pass this check, because it uses instanceof rather than an exact
        // class match.
        if (obj == null || (!(obj instanceof BeaconEntity))) {
            return false;
        }
        BeaconEntity other = (BeaconEntity) obj;

        // Two unsaved entities are equal only when they are the same instance, which is consistent
        // with both hashing to 0.
        return this.id != null && this.id.equals(other.id);
    }

    @Override
    public String toString() {
        // For example, this produces "BeaconEntity[uuid=..., major=1, minor=2, ...]".
        return this.getClass().getSimpleName() + "[" + toPrimitiveString(this) + "]";
    }

    // This static helper accepts null and returns "null" for it. The created and last-updated
    // times come from getters that this class does not declare.
    static String toPrimitiveString(BeaconEntity t) {
        if (t == null) {
            return "null";
        }
        return String.format(
            "uuid=%s, major=%s, minor=%s, latitude=%s, longitude=%s, customData=%s, createdTimestamp=%s, lastUpdatedTimestamp=%s", //
            t.getUuid(), //
            t.getMajor(), //
            t.getMinor(), //
            t.getLatitude(), //
            t.getLongitude(), //
            t.getCustomData(), //
            t.getCreatedTime(), //
            t.getLastUpdatedTime() //
        );
    }

    @Override
    public String toStringDebug() {
        return toPrimitiveString(this);
    }

    @Override
    public String getEntitySimpleName() {
        return this.getClass().getSimpleName();
    }

    // This runs only after the entity is loaded from the database, not when a new entity is built
    // or persisted. So a freshly constructed entity keeps a null map until it is reloaded or given
    // one through setCustomDataMap.
    @PostLoad
    public void parseCustomData() {
        if (customData != null) {
            try {
                // If parsing fails, the map keeps its previous value, which is null right after a
                // load.
                this.customDataMap = OrderedJSONObject.parse(customData);
            } catch (IOException e) {
                //unparsable custom data is ignored
            }
        }
    }
}
