package com.ibm.ralsalor.admin.cloudant.datastore;

/**
 * This <code>CloudantOptions</code> class represents the various options used
 * for CouchDB operations
 */

public class CloudantOptions {
	
	private boolean fullCommit = false;
	
	public boolean isAfterWriteFullCommit() {
		return fullCommit;
	}
	
	/**
	 * <p>set fullCommit to true so that it explicitly waits until document save operations have been commited to disk.</p>
	 * @param fullCommit whether to wait for a full commit after write operations
	 */
	public void setAfterWriteFullCommit(boolean fullCommit) {
		this.fullCommit = fullCommit;
	}

	private int afterWriteDelay = 0;
	
	public int getAfterWriteDelay() {
		return afterWriteDelay;
	}

	/**
	 * <p>Explicitly wait specific number of miliseconds after a write operation before reading a lastly saved document.</p>
	 * @param afterWriteDelay number of miliseconds to wait
	 */
	public void setAfterWriteDelay(int afterWriteDelay) {
		this.afterWriteDelay = afterWriteDelay;
	}

	/**
	 * By default a transport error is retried twice, with no pause between tries.
	 */
	private int retryCount = 2;
	
	public int getRetryCount() {
		return retryCount;
	}

	/**
	 * <p>Retry count in case of a network communication error (server overloaded, internet connection lost , etc.)</p>
	 * @param retryCount number of retry attempts
	 */
	public void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}

	private int retryDelay = 0;
	
	public int getRetryDelay() {
		return retryDelay;
	}

	/**
	 * <p>Specific delay in milliseconds between retry attempts in case of a transport error.</p>
	 * @param retryDelay delay between retry attempts in milliseconds
	 */
	public void setRetryDelay(int retryDelay) {
		this.retryDelay = retryDelay;
	}

	/**
	 * Default 30000 for small document operations, far below the 600000 default allowed for
	 * possibly large attachments.
	 */
	private long documentOperationTimeout = 30000l;
	
	public long getDocumentOperationTimeout() {
		return documentOperationTimeout;
	}

	/**
	 * <p>Timeout for any operation with static document (or attachment)</p>
	 * @param operationTimeout the operation timeout
	 */
	public void setDocumentOperationTimeout(long operationTimeout) {
		this.documentOperationTimeout = operationTimeout;
	}
	
	private long attachmentOperationTimeout = 600000l;
	
	public long getAttachmentOperationTimeout() {
		return attachmentOperationTimeout;
	}

	/**
	 * <p>Timeout for any operation with dynamic documents (or dynamic attachments) which can be large in size</p>
	 * @param operationTimeout the operation timeout
	 */
	public void setAttachmentOperationTimeout(long operationTimeout) {
		this.attachmentOperationTimeout = operationTimeout;
	}
	
}
