package com.ibm.ralsalor.dataaccess.jpa.entity;

import com.google.gson.annotations.Expose;
import com.ibm.ralsalor.admin.common.annotations.RDAttr;
import com.ibm.ralsalor.dataaccess.datastore.DataUtil;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Basic;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

/**
 * The JPA entity class of a transaction in the Ralsalor Persistence.
 */
@Entity
@Table(name = "TRANSACTIONS")
@NamedQueries(value = {
    @NamedQuery(
        name = "TransactionEntity.findAll",
        query = "SELECT t FROM TransactionEntity t"),
    @NamedQuery(
        name = "TransactionEntity.deleteById",
        query = "DELETE FROM TransactionEntity t WHERE t.id = :id")})
public class TransactionEntity implements Serializable, Debuggable {
  
  // Changing this value makes previously serialized instances fail to deserialize.
  private static final long serialVersionUID = 178925673803L;

  // IDENTITY generation leaves id null until the row is inserted, so a newly built entity has no
  // id before the insert is flushed.
  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  @Column(name = "ID")
  @Expose
  @RDAttr(descr = 
      "The id of the transaction."
      , sampleval = "1")
  private Long id;
  
  // Every transaction needs a project, and the link cannot be changed after insert. Persisting a
  // transaction with a new project also persists that project, and a refresh also refreshes it.
  @ManyToOne(optional = false, cascade = {CascadeType.PERSIST, CascadeType.REFRESH})
  @JoinColumn(name = "PROJECT_ID", referencedColumnName = "ID", 
      nullable = false, updatable = false)
  @Expose
  @RDAttr(descr = 
      "The current project."
      , reference = "project")
  private ProjectEntity project;
  
  // The enum is stored by constant name, so renaming a TransactionType constant leaves existing
  // rows unreadable. Names must fit in 45 characters.
  @Basic(optional = false)
  @Enumerated(EnumType.STRING)
  @Column(name = "TYPE", length = 45)
  @Expose
  @RDAttr(descr = 
      "The type of the transaction."
      , sampleval = "DELETE_ADAPTER")
  private TransactionType type;
  
  // Status names are stored as text and must fit in 15 characters. Renaming a constant breaks
  // existing rows.
  @Basic(optional = false)
  @Enumerated(EnumType.STRING)
  @Column(name = "STATUS", length = 15)
  @Expose
  @RDAttr(key = "status"
      , type = "s"
      , descr = 
      "The state of the transaction: \n<code>PENDING</code>, <code>PREPARING</code>, "
      + "<code>COMMITTING</code>, <code>REJECTING</code>, <code>SUCCESS</code>, "
      + "<code>FAILURE</code>, <code>CANCELED</code>. \n"
      + "Synchronous transactions can have the state <code>SUCCESS</code> and <code>FAILURE"
      + "</code>. \n"
      + "Asynchronous transactions can also have the other states."
      , sampleval = "FAILURE")
  private TransactionStatus status;
  
  @Basic(optional = false)
  @Column(name = "TIME_CREATED")
  @Expose
  @RDAttr(descr = 
      "The date in ISO 8601 format when the adapter was created.",
      sampleval = "2014-04-13T00:18:36.979Z")
  private Date timeCreated;
  
  @Basic(optional = true)
  @Column(name = "TIME_UPDATED", nullable = true)
  @Expose
  @RDAttr(descr = 
      "The date in ISO 8601 format when the adapter was updated.",
      sampleval = "2014-04-14T00:18:36.979Z")
  private Date timeUpdated;
  
  @Basic(optional = false)
  @Column(name = "USER_NAME", length = 254)
  @Expose
  @RDAttr(descr = 
      "The user that initiated the transaction."
      , sampleval = "demouser")
  private String userName;
  
  @Basic(optional = false)
  @Column(name = "APP_SERVER_ID", length = 254)
  @Expose
  @RDAttr(descr = 
      "The id of the web application server."
      , sampleval = "Tomcat")
  private String appServerId;
  
  // The description is the only field without @Expose, so Gson leaves it out when it serializes
  // only exposed fields. Eager fetch loads the whole LOB with the entity.
  @Basic(optional = false, fetch = FetchType.EAGER)
  @Lob
  @Column(name = "DESCRIPTION")
  private String description;
  
  /**
   * No-arg constructor that is required to be implemented by JPA entities.
   */
  public TransactionEntity() {}
  
  /**
   * Constructor carrying only the entity ID.
   * 
   * @param id The ID for the <code>Transaction</code>.
   */
  public TransactionEntity(Long id) {
    this();
    this.id = id;
  }

  /**
   * @return id of this transaction
   */
  public Long getId() {
    return id;
  }

  /**
   * @param id The id of this transaction
   */
  public void setId(Long id) {
    this.id = id;
  }

  /**
   * @return Project this transaction is performed on
   */
  public ProjectEntity getProject() {
    return project;
  }

  /**
   * @param project The project to set
   */
  public void setProject(ProjectEntity project) {
    this.project = project;
  }
  
  /**
   * @return The type of the transaction
   */
  public TransactionType getType() {
    return type;
  }

  /**
   * @param type The type to set
   */
  public void setType(TransactionType type) {
    this.type = type;
  }

  /**
   * @return The current status of the transaction
   */
  public TransactionStatus getStatus() {
    return status;
  }

  /**
   * @param status The status to set
   */
  public void setStatus(TransactionStatus status) {
    this.status = status;
  }

  /**
   * @return The timestamp of the creation
   */
  public Date getTimeCreated() {
    return timeCreated;
  }
  
  /**
   * @param timeCreated the timestamp to set
   */
  public void setTimeCreated(Date timeCreated) {
    this.timeCreated = timeCreated;
  }
  
  /**
   * @return The timestamp of the last status update
   */
  public Date getTimeUpdated() {
    return timeUpdated;
  }

  /**
   * @param time The timestamp to set
   */
  public void setTimeUpdated(Date time) {
    this.timeUpdated = time;
  }

  /**
   * @return user id
   */
  public String getUserName() {
    return userName;
  }

  /**
   * @param userName The user id to set
   */
  public void setUserName(String userName) {
    this.userName = userName;
  }

  /**
   * @return The application server id
   */
  public String getAppServerId() {
    return appServerId;
  }

  /**
   * @param appServerId The application server id to set
   */
  public void setAppServerId(String appServerId) {
    this.appServerId = appServerId;
  }

  /**
   * @return The description
   */
  public String getDescription() {
    return description;
  }

  /**
   * @param description The description to set
   */
  public void setDescription(String description) {
    this.description = description;
  }
  
  // The hash uses only the id, so every unsaved entity hashes to 0 and the value changes once the
  // database assigns an id. An entity kept in a hash-based collection across its first save will
  // not be found under its new hash.
  @Override
  public int hashCode() {
    int hash = 0;
    hash += (id != null ? id.hashCode() : 0);
    return hash;
  }

  @Override
  public boolean equals(Object pObject) {
    // this check is by specification: in case pObject is null or has the wrong type we
    // do not want to throw exceptions, but return false immediately
    if (!(pObject instanceof TransactionEntity)) {
      return false;
    }

    TransactionEntity other = (TransactionEntity) pObject;

    // Comparing an unsaved entity only prints a message. The assert stops execution only when
    // assertions are enabled; otherwise the comparison goes on with a null id.
    if (id == null) {
      System.err.println("Illegal call of equals on object that is not yet persisted!");
      assert (false);
    }

    return DataUtil.isEqual(id, other.id);
  }

  @Override
  public String toString() {
    return new StringBuilder(getClass().getSimpleName()).append('[')
        .append(toPrimitiveString(this)).append(']').toString();
  }
  
  static String toPrimitiveString(TransactionEntity entity) {
    if(entity == null) {
      return "null";
    }
    String idStr = null;
    // Reaching getId() on an unsaved entity throws NullPointerException, which is caught so that
    // toString still works before the insert.
    try {
      idStr = entity.getId().toString();
    } catch (Exception e) {
      idStr = "unkown";
    }
    StringBuilder sb = new StringBuilder();
    sb.append("id=").append(idStr);
    // The project is appended through its own toString, so the output depends on that class.
    sb.append(", project=").append(entity.getProject());
    sb.append(", type=").append(entity.getType());
    sb.append(", status=").append(entity.getStatus());
    sb.append(", timeCreated=").append(entity.getTimeCreated());
    sb.append(", timeUpdated=").append(entity.getTimeUpdated());
    sb.append(", userName=").append(entity.getUserName());
    sb.append(", appServerId=").append(entity.getAppServerId());
    sb.append(", description=").append(entity.getDescription());
    return sb.toString();
  }

  @Override
  public String toStringDebug() {
    return toPrimitiveString(this);
  }

  @Override
  public String getEntitySimpleName() {
    return getClass().getSimpleName();
  }

}
