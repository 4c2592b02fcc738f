package com.ibm.ralsalor.admin.common.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation on fields of classes that are serialized to/from JSON objects, to indicate that these fields have different names for the Cloudant serialization 
 *
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface SerializedNameForCloudant {
	/**
	 * This is required, with no default: it is the name the field takes in Cloudant documents
	 * instead of its own.
	 */
	String value(); 
}
