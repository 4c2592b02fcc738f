package com.ibm.ralsalor.admin.datastore;

import com.ibm.ralsalor.admin.common.util.exceptions.SystemException;
import com.ibm.ralsalor.admin.entity.BaseEntity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A lazy loading implementation of a java serializable object in a cloudant document 
 */
public class DataStoreLazyLoadingSerializable implements Serializable {
	/**
	 * Fixed so that previously serialized instances keep deserializing. Changing it makes them
	 * unreadable.
	 */
	private static final long serialVersionUID = -6514410017933504466L;
	
	private final static Logger sLogger = Logger.getLogger(DataStoreLazyLoadingSerializable.class.getName());
	private final static String sourceClass = DataStoreLazyLoadingSerializable.class.getName();
	
	/** Turns on debugging messages for this class */
	public static final boolean DEBUG = true;
	
	/** Content of this object (lazy loaded). The object must be serializable */
    private Serializable content;
    
    /** Name of this lazy loading serializable object */
    private String nameOfContent;

    /** Data Store Manager, to access the DB */
	private DataStoreManager dataStoreManager;
	
	/** Indicates if content of the serializable object has been modified. */
	private boolean modified;
	
	/** Indicates if content is loaded from DB */
	private boolean loaded;
	
	/** Indicates this lazy loading serializable may contain any object, not only byte arrays.
	 * However, the content must be serializable object.
	 */
	private boolean allowNonByteContent;

	/**
	 * Constructor
	 * @param pNameOfContent name of the serializable object
	 * @param pDataStoreManager Data Store Manager
	 * @param pAllowNonByteContent whether content other than byte arrays is allowed
	 */
	public DataStoreLazyLoadingSerializable(final String pNameOfContent, final DataStoreManager pDataStoreManager, final boolean pAllowNonByteContent) {
		this.nameOfContent = pNameOfContent;
		this.content = null;
		this.dataStoreManager = pDataStoreManager;
		this.modified = false;
		this.loaded = false;
		this.allowNonByteContent = pAllowNonByteContent;
	}
	
	/**
	 * Sets the Data Store Manager
	 * @param pDataStoreManager Data Store Manager
	 */
	public void setDataStoreManager(final DataStoreManager pDataStoreManager) {
		this.dataStoreManager = pDataStoreManager;
	}
	
	/**
	 * Gets the content of this lazy loading serializable object.
	 * If this object has not yet been fetched from the DB,
	 * it is fetched at this time.
	 * 
	 * @param pEntity database entity which refers to this lazy loading serializable
	 * @return the content (maybe null)
	 */
	public Serializable getContent(final BaseEntity pEntity) {
		final String sourceMethod = "getContent";
		// pEntity must be non-null, because its docId is read even when the content is cached.
		final String docId = pEntity.getDocId();
		// The fetch happens at most once. It never happens after setContent, even
		// setContent(null), so local changes are not overwritten. loaded stops a repeat fetch when
		// the attachment is absent.
		if (this.content == null && !this.loaded && !this.modified) {
			sLogger.logp(Level.FINER, sourceClass, sourceMethod, "Lazy loading of serializable " + docId + "/" + this.nameOfContent);
			if (DEBUG) dataStoreManager.debugMessage(1, "Now load serializable " + this.nameOfContent);
			this.content = this.dataStoreManager.getAttachment(docId,this.nameOfContent);
			if (this.content != null && this.allowNonByteContent) {
				// In this mode the attachment holds the Java-serialized bytes written by
				// setContent, so it is turned back into the object. Any failure becomes a
				// RuntimeException.
				this.content = toSerializable((byte[]) this.content);
			}
			this.loaded = true;
		} else {
			sLogger.logp(Level.FINER, sourceClass, sourceMethod, "Access to cached content for serializable " + docId + "/" + this.nameOfContent);
			// Content given to setContent is cached in its serialized form, so it is turned back
			// into the object here.
			if (this.allowNonByteContent && this.content != null && (this.modified || !this.loaded)) {
				return toSerializable((byte[]) this.content);
			}
		}
		return this.content;
	}

	/** Turns Java-serialized bytes back into the object */
	private static Serializable toSerializable(final byte[] pBytes) {
		try {
			final ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(pBytes));
			final Serializable result = (Serializable) ois.readObject();
			ois.close();
			return result;
		}
		catch (Exception ex) {
			throw new RuntimeException("Internal error: cannot convert byte[] to serializable",ex);
		}
	}

	/**
	 * Sets/replaces the content of this lazy loading serializable object
	 * @param pContent new content to be written to DB (may be null)
	 */
	public void setContent(Serializable pContent) {
		// Stored content is always a byte[] or null. With allowNonByteContent the whole object is
		// serialized, even a byte[]. Otherwise only a byte[] is accepted.
		if (pContent != null) {
			if (this.allowNonByteContent) {
				try {
	                final ByteArrayOutputStream bos = new ByteArrayOutputStream();
	                final ObjectOutputStream oos = new ObjectOutputStream(bos);
					oos.writeObject(pContent);
					pContent = bos.toByteArray();
	                oos.close();
					// The content is now the serialized form of the new object, not the loaded one.
					this.loaded = false;
	            }
	            catch (IOException ex) {
	                throw new RuntimeException("Internal error: cannot convert serializable to byte[]",ex);
	            }
			} else {
				if (!(pContent instanceof byte[])) {
					throw new RuntimeException("Internal error: this lazy loading serializables does only allow byte[] but got " + pContent.getClass().getName());
				}
			}
		}
		// Set for null too. A null content makes writeToDB remove the attachment.
		this.modified = true;
		this.content = pContent;
	}
	
	/**
	 * Gets name of the content of this lazy loading serializable object
	 * @return name
	 */
	public String getNameOfContent(){
		return this.nameOfContent;
	}
	
	/**
	 * Indicators if the content has been modified.
	 * @return true if modified
	 */
	public boolean isModified(){
		return this.modified;
	}
	
	/**
	 * Only the flag is reset. The content set since loading stays in memory.
	 */
	public void onRollback(final DataStoreManager pDSM) {
		this.modified = false;
	}
	
	/**
	 * Writes the content of this lazy loading serializable object to the DB.
	 * @param pOwnerEntity The owner entity
	 * @throws SystemException on error
	 */
	public void writeToDB(final BaseEntity pOwnerEntity) throws SystemException {
		final String sourceMethod = "writeToDB";
		// A null owner writes nothing and leaves modified unchanged.
		if (pOwnerEntity == null) return;
		try {
			if (this.content == null) {
				this.dataStoreManager.removeAttachment(pOwnerEntity, this.nameOfContent);
			}
			else {
				// The cast relies on setContent having stored only byte[] or null.
				this.dataStoreManager.saveAttachment(pOwnerEntity, this.nameOfContent, (byte[]) this.content);
			}
			// Cleared only after a successful write. On failure the object stays modified.
			this.modified = false;
		} catch (Exception ex) {
			// A SystemException is rethrown as is. Any other exception is wrapped in one.
			final SystemException sex = ex instanceof SystemException ? (SystemException) ex : new SystemException(ex);
			sLogger.throwing(sourceClass, sourceMethod, sex);
			throw sex;
		}
	}

	/** Gives a string representation of this instance */
	@Override
	public String toString() {
		final StringBuilder builder = new StringBuilder();
		builder.append("DataStoreLazyLoadingSerializable{");
		builder.append("name=" + this.nameOfContent);
		builder.append(",modified=" + this.modified);
		builder.append(",loaded=" + this.loaded);
		builder.append(",allowNonByteContent=" + this.allowNonByteContent);
		// The content is appended through its toString, so a byte[] shows as a type and hash, not
		// its bytes.
		if (this.content != null) {
			builder.append(",content=");
			builder.append(this.content);
		}
		builder.append("}");
		return builder.toString();
	}
}
