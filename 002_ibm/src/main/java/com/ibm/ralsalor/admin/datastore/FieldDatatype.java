/*
 * Lists the datatypes a FieldAccessor can declare for a mapped field.
 */
package com.ibm.ralsalor.admin.datastore;

public enum FieldDatatype {NUMBER,STRING,DATE,BOOLEAN};
