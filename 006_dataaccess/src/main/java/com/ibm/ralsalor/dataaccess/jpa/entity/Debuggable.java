/*
 * Declares a debug text form and short type name for entities.
 */
package com.ibm.ralsalor.dataaccess.jpa.entity;

public interface Debuggable {

    String toStringDebug();

    String getEntitySimpleName();
}
