/*
 * Enumerates eight transaction statuses, from PENDING through SYNCHRONIZING.
 */
package com.ibm.ralsalor.dataaccess.jpa.entity;

public enum TransactionStatus{
	
	PENDING,
	PREPARING,
	COMMITTING,
	REJECTING,
	SUCCESS,
	FAILURE,
	CANCELED,
	SYNCHRONIZING;
}
