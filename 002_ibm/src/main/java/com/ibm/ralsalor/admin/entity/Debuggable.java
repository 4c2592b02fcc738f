package com.ibm.ralsalor.admin.entity;

/**
 * Entities that can describe themselves for debugging output.
 */
public interface Debuggable {

   /**
    * Provide a debug string representation of the instance
    * @return The debug information
    */
   public abstract String toStringDebug();

   /**
    * Return the simple name of the entity.
    * @return The simple name of the entity.
    */
   public String getEntitySimpleName();

}
