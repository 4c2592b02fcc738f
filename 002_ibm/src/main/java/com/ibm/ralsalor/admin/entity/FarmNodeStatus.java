/*
 * Two-value status of a farm node: either ALIVE or DEAD.
 */
package com.ibm.ralsalor.admin.entity;

public enum FarmNodeStatus {
    ALIVE, DEAD
}
