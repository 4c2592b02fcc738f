package com.ibm.ralsalor.dataaccess.jpa.entity;

import com.google.gson.annotations.Expose;
import com.ibm.ralsalor.admin.common.annotations.RDAttr;

import java.io.Serializable;
import java.util.Date;
import java.util.Objects;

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

@Entity
@Table(name="FARM_CONFIG")
@NamedQueries({
    // ?1 is the runtime name. The query returns every node of that runtime, in no set order.
    @NamedQuery(name = "FarmConfigEntity.getRuntimeNodes", query = "SELECT f FROM FarmConfigEntity f WHERE f.pk.projectName = ?1")
})
public class FarmConfigEntity implements Serializable, Debuggable{

    // Keep this value fixed so that serialized instances stay readable.
    private static final long serialVersionUID = 188925673803l;
    
    // Starts as an empty key so pk is never null. getPrimaryKey returns this same object, so
    // setting its fields changes this entity's identity and hash.
    @EmbeddedId
    @Expose
    @RDAttr(descr = "The primary key of this node", reference = "farm node pk")
    private FarmConfigPK pk = new FarmConfigPK();

    // The application server type
    @Basic(optional = false)
    @Column(name="APPSERVER", length=8)
    @Expose
    @RDAttr(descr = "The server type of this node", sampleval = "LIBERTY")
    private String appServerType;
    
    // The admin user
    @Basic(optional=true)
    @Column(name="ADMIN_USER", length=254)
    @Expose
    @RDAttr(descr = "The user id to use for REST", sampleval = "johndoe")
    private String adminUser; 
    
    // The admin pwd
    @Basic(optional=true)
    @Column(name="ADMIN_PWD", length=254)
    @Lob
    private Serializable adminPassword; 
    
    // the host
    @Basic(optional = false)
    @Column(name="HOSTNAME", length=254)
    @Expose
    @RDAttr(descr = "The hostname of this node", sampleval = "192.168.0.4")
    private String host;

    // The farm port
    @Basic(optional = false)
    @Column(name="PORT", length=5)
    @Expose
    @RDAttr(descr = "The port to use for REST or RMI", sampleval = "8686")
    private String port;

    // The tomcatport 
    @Basic(optional=true)
    @Column(name="TOMCAT_PORT", length=5)
    @Expose
    @RDAttr(descr = "The port to use for RMI if behind a firewall", sampleval = "8989")
    private String tomcatPort;

    // The timestamp of the last heartbeat 
    @Basic(optional=true)
    @Column(name="HEARTBEAT_TIME")
    @Expose
    @RDAttr(descr = "The last heartbeat time", sampleval = "2014-12-08T23:32:04.700Z")
    private Date heartbeatTime;

    // The farm node status, see FarmNodeStatus enum
    @Basic(optional=false)
    @Column(name="STATUS", length=15, nullable=false)
    @Enumerated(EnumType.STRING)
    @Expose
    @RDAttr(descr = "The status of this node", sampleval = "ALIVE")
    private FarmNodeStatus status;

    // Fills every field so that a new node reads as ALIVE with a heartbeat of now. STATUS and the
    // other required columns then never start out null.
    public FarmConfigEntity() {
        appServerType = "";
        adminUser = "";
        adminPassword = "";
        host = "";
        port = "";
        tomcatPort = "";
        heartbeatTime = new Date();
        status = FarmNodeStatus.ALIVE;
    }
    
    // Sets only the key and status. The other fields stay null, so their getters return "", and
    // getHeartbeatTime returns null.
    public FarmConfigEntity(String projectName, String serverId) {
        // Key fields are stored as given, without replacing null by ""
        pk.projectName = projectName;
        pk.serverId = serverId;
        // STATUS is declared non-nullable, so a new node always starts ALIVE.
        status = FarmNodeStatus.ALIVE;
    }
    
    /**
     * Return the MobileFirst runtime related to this farm member
     * @return the runtime
     */
    public String getRuntimeName()
    {
        return (pk.projectName != null ? pk.projectName : "");
    }
    
    /**
     * Return the server identifier of this farm member
     * @return The server identifier
     */
    public String getServerID()
    {
        return (pk.serverId != null ? pk.serverId : "");
    }
    
    /**
     * Return the status of this node
     * @return The status
     */
    public FarmNodeStatus getStatus()
    {
        return status;
    }
    
    /**
     * Set the status
     * @param pStatus The status 
     */
    public void setStatus(FarmNodeStatus pStatus)
    {
        status = pStatus;
    }
    
    /**
     * Return the type of the app server
     * @return The app server type
     */
    public String getAppServerType()
    {
        return (appServerType != null ? appServerType : "");
    }
    
    /**
     * Set the app server type
     * @param pAppServerType The app server type
     */
    public void setAppServerType(String pAppServerType){
        appServerType = (pAppServerType == null ? "" : pAppServerType); 
    }
    
    /**
     * Return the admin user
     * @return The app server admin user
     */
    public String getAdminUser()
    {
        return (adminUser != null ? adminUser : "");
    }
    
    /**
     * Set the admin user
     * @param pAdminUser The admin user
     */
    public void setAdminUser(String pAdminUser){
        adminUser = (pAdminUser == null ? "" : pAdminUser); 
    }
    
    
    /**
     * Return the admin users's password
     * @return the password, or an empty string if there is none
     * 
     */
    public Serializable getAdminPassword()
    {
        // The password is typed Serializable and stored as a LOB. A missing value comes back as
        // the String "".
        return (adminPassword != null ? adminPassword : "");
    }
    
    /**
     * Set the password.  If the password is null, then an empty
     * string is assigned.
     * @param pAdminPassword The admin user password
     */
    public void setAdminPassword(Serializable pAdminPassword){
        adminPassword = (pAdminPassword == null ? "" : pAdminPassword); 
    }
    
    /**
     * Return The server's hostname or IP address
     * @return The server host or IP address
     */
    public String getHost()
    {
        return (host != null ? host : "");
    }
    
    /**
     * Set The server's hostname or IP address
     * @param pHost The server host name or IP address
     */
    public void setHost(String pHost){
        host = (pHost == null ? "" : pHost); 
    }

    /**
     * Return The port to use for REST or RMI
     * @return The port to use for REST or RMI
     */
    public String getPort()
    {
        return (port != null ? port : "");
    }
    
    /**
     * Set The port to use for REST or RMI
     * @param pPort the port to use for REST or RMI
     */
    public void setPort(String pPort){
        port = (pPort == null ? "" : pPort); 
    }

    /**
     * Return The port to use for RMI if behind a firewall
     * @return The port to use for RMI
     */
    public String getTomcatPort()
    {
        return (tomcatPort != null ? tomcatPort : "");
    }
    
    /**
     * Set The port to use for RMI if behind a firewall
     * @param pTomcatPort the port to use for RMI if behind a firewall
     */
    public void setTomcatPort(String pTomcatPort){
        tomcatPort = (pTomcatPort == null ? "" : pTomcatPort); 
    }
    
    /**
     * Return The last heartbeat time
     * @return The last heartbeat time
     */
    public Date getHeartbeatTime()
    {
        return heartbeatTime;
    }
    
    /**
     * Set The last heartbeat time
     * @param heartbeatTime the last heartbeat time
     */
    public void setHeartbeatTime(Date heartbeatTime){
        this.heartbeatTime = heartbeatTime; 
    }
    
    /**
     * Return The primary key of this node
     * @return The primary key
     */
    public FarmConfigPK getPrimaryKey()
    {
        return pk;
    }

    /**
     * Generate a string corresponding to this FarmConfigEntity
     * @return
     * <br> The string corresponding to this FarmConfigEntity
     */
    static String toPrimitiveString(FarmConfigEntity pFarmConfig)
    {
        // The password is never written into this text.
        if (pFarmConfig == null)
            return "**** No FarmConfigEntity ****";
        
        String lString = new String();

        // Goes through the key getters, so null key fields print as "" rather than "null".
        lString += "runtime=" + pFarmConfig.getPrimaryKey().getProjectName();
        lString += ",serverId=" + pFarmConfig.getPrimaryKey().getServerId();
        lString += ",adminUser=" + pFarmConfig.getAdminUser();
        lString += ",appServerType=" + pFarmConfig.getAppServerType();
        lString += ",host=" + pFarmConfig.getHost();
        lString += ",port=" + pFarmConfig.getPort();
        lString += ",Tomcat port=" + pFarmConfig.getTomcatPort();
        // The heartbeat is not replaced by a default, so an entity built with the two-argument
        // constructor prints "null" here.
        lString += ",heartbeat=" + pFarmConfig.getHeartbeatTime();
        
        return lString;
    }
    
    // Convert this FarmConfigEntity to a string
    @Override
    public String toStringDebug()
    {
        return toPrimitiveString(this);
    }
    
    // Return the simple class name of this entity
    @Override
    public String getEntitySimpleName()
    {
        return this.getClass().getSimpleName();
    }

    @Override
    public int hashCode() {
        // The separator keeps keys distinct whose parts only join the same way: ("ab","c") hashes
        // "ab/65478643/c" and ("a","bc") hashes "a/65478643/bc". Equal keys give equal strings,
        // which matches equals.
        final String SEPARATOR = "/65478643/";
        String lString = pk.projectName + SEPARATOR;
        lString += pk.serverId;

        return lString.hashCode();
    }

    @Override
    public boolean equals(Object pObject) {
        if (pObject == this) {
            return true;
        }

        if (pObject != null && pObject instanceof FarmConfigEntity) {
            FarmConfigEntity lFarmConfigEntity = (FarmConfigEntity) pObject;
            
            // Compares the raw key fields rather than the getters, so a null key field only
            // equals another null key field.
            return Objects.equals(pk.projectName, lFarmConfigEntity.pk.projectName) 
                   && Objects.equals(pk.serverId, lFarmConfigEntity.pk.serverId);
        }

        return false;

    }

    @Override
    public String toString()
    {
        return this.getClass().getSimpleName() + "[" + toPrimitiveString(this) + "]";
    }

    
	@Embeddable
	public static class FarmConfigPK implements Serializable{
		/**
		 * Keep this value fixed so that serialized keys stay readable.
		 */
		private static final long serialVersionUID = 6948518619138802725l;

        // The MobileFirst runtime related to this farm member
		@Column(name="PROJECT_NAME")
		@Expose
		@RDAttr(descr = "The MobileFirst runtime related to this farm member", sampleval = "mytestproject")
		private String projectName;
		
        // The server identifier of this farm member
		@Column(name="SERVERID")
        @Expose
        @RDAttr(descr = "The server identifier of this farm member", sampleval = "Farm_Node_3")
		private String serverId; 
		
		/**
		 * Leaves both fields null. The getters still return "".
		 */
		public FarmConfigPK(){}
		
		/**
		 * Null arguments become "", unlike the two-argument constructor of the entity, which
		 * stores the key fields as given.
		 */
		public FarmConfigPK(String pProjectName, String pServerId) {
			projectName = (pProjectName == null ? "" : pProjectName);
			serverId = (pServerId == null ? "" : pServerId);
		}
		
        /**
         * Return the MobileFirst runtime related to this farm member
         * @return the runtime
         */
		public String getProjectName()
		{
		    return (projectName != null ? projectName : "");
		}
		
        /**
         * Return The server identifier of this farm member
         * @return The server identifier
         */
		public String getServerId()
		{
		    return (serverId != null ? serverId : "");
		}
		
	     /**
         * Set the MobileFirst runtime related to this farm member
         * @param pProjectName the runtime
         */
        public void setProjectName(String pProjectName)
        {
            projectName = (pProjectName == null ? "" : pProjectName);
        }
        
        /**
         * Set the server ID related to this farm member
         * @param pServerId the server identifier
         */
        public void setServerId(String pServerId)
        {
            serverId = (pServerId == null ? "" : pServerId);
        }
        
        @Override
        public boolean equals(Object other) {
            // The instanceof test also returns false for null.
            if (!(other instanceof FarmConfigPK))
                return false;
            FarmConfigPK o = (FarmConfigPK) other;
            // Uses the raw fields, so a null field only equals another null field. The setters and
            // the two-argument constructor never store null, but the no-argument constructor leaves both null.
            return Objects.equals(this.projectName, o.projectName) && Objects.equals(this.serverId, o.serverId);
        }

        @Override
        public int hashCode() {
            // Hashes the same two fields that equals compares, so equal keys always give equal
            // hashes. The separator stops ("ab","c") and ("a","bc") from both joining to "abc".
            return (this.projectName + "/35465421/" + this.serverId).hashCode();
        }
	}
	
}
