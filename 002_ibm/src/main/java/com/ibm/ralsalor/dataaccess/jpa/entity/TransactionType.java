package com.ibm.ralsalor.dataaccess.jpa.entity;

/**
 * Kinds of administrative transactions, grouped by the object they act on. Code that relies on
 * name() or ordinal() treats a renamed or reordered constant as a different value, so add new
 * constants with care.
 */
public enum TransactionType {
	
	/** Application transactions **/
	UPLOAD_APPLICATION,   										// Upload of an application environment version
	DELETE_APPLICATION,   										// Delete an application
	SET_APPLICATION_ENV_VERSION_ACCESS_RULE, 					// Set application environment version access rule
	SET_APPLICATION_ENV_AUTHENTICITY_CHECK_RULE, 				// Set application environment authenticity check rule
	DELETE_APPLICATION_ENV_VERSION, 							// Delete specific application environment version

	/** Adapter transactions **/
	DELETE_ADAPTER,        										// Delete an adapter
	UPLOAD_ADAPTER,       										// Upload of an adapter

	/** Device transactions **/
	CHANGE_DEVICE_STATUS,       								// Change status of device
	CHANGE_DEVICE_APPLICATION_STATUS, 							// Change status of device application
	REMOVE_DEVICE,                  							// Remove a device

	/** Push transactions **/
	SET_PUSH_NOTIFICATION_ENABLED,  							// Enable or disable push notification
	SEND_NOTIFICATION,              							// Send a push notification
	/**
	 * The plural form is a separate constant from SEND_NOTIFICATION, so code that handles pushes
	 * must match both.
	 */
	SEND_NOTIFICATIONS,             							// Send push notifications
	SET_GCM_CREDENTIALS,     									// Set GCM credentials
	SET_APNS_CREDENTIALS,    									// Set APNS credentials
	SET_MPNS_CREDENTIALS,    									// Set MPNS credentials
	SET_WNS_CREDENTIALS,    									// Set WNS credentials
	DELETE_PUSH_CREDENTIALS,  									// Delete push credentials
	DELETE_SUBSCRIPTIONS,           							// Delete subscriptions

	/** Runtime configuration transactions **/
	ADD_OR_UPDATE_TAG,          								// Add or update a tag
	DELETE_TAG,                 								// Delete a tag
	SYNCHRONIZE_RUNTIME,        								// Synchronize a runtime
	
	/** Configuration profile transactions **/
	ADD_OR_UPDATE_PROFILE,
	DELETE_CONFIG_PROFILE,

	/** Beacon transactions **/
	REGISTER_BEACON,
	DELETE_BEACON,
	ADD_BEACON_TRIGGER,
	UPDATE_BEACON_TRIGGER,
	DELETE_BEACON_TRIGGER,
	ASSOCIATE_BEACONS_AND_TRIGGERS,
	DELETE_BEACON_AND_TRIGGER_ASSOCIATION
}
