package com.ibm.ralsalor.admin.entity;

/**
 * Enumerates allowed statuses for a persisted transaction.
 */
public enum TransactionStatus
{
    /**
     * Transaction is pending for prepare.
     */
    PENDING,
    /**
     * Transaction is being prepared.
     */
    PREPARING,
    /**
     * Transaction is being committed.
     */
    COMMITTING,
    /**
     * Transaction is being rejected.
     */
    REJECTING,
    /**
     * Transaction is successfully committed.
     */
    SUCCESS,
    /**
     * Transaction could not be committed successfully.
     */
    FAILURE,
    /**
     * Transaction got cancelled.
     */
    CANCELED,
    /**
     * Runtime is synchronized with transaction effects.
     */
    SYNCHRONIZING
}
