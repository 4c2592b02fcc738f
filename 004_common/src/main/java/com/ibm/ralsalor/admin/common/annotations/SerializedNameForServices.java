package com.ibm.ralsalor.admin.common.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation on fields of classes to indicate that they have a different name on public APIs
 *
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface SerializedNameForServices {
	/**
	 * This is required: it is the name the field takes on public APIs instead of its own.
	 */
	String value(); 
}
