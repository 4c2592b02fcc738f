package com.ibm.ralsalor.admin.common.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
* Annotation on fields that map to a Cloudant collection; the value optionally names the collection
*/
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface CloudantCollection {
	/**
	 * The default applies when the annotation is given without a collection name.
	 */
	public String value() default "";
}
