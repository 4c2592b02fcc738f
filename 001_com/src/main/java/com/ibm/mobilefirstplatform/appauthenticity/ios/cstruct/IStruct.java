/*
 * Declares the byte size that an implementing struct reports.
 */
package com.ibm.mobilefirstplatform.appauthenticity.ios.cstruct;

public interface IStruct {
    public int size();
}
