package com.ibm.ralsalor.admin.common.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Method-level. By default a payload supports JSON but not XML. The two flags are independent and
 * may both be true.
 */
@Target ({ElementType.METHOD})
@Retention (RetentionPolicy.RUNTIME)
public @interface RDPayload 
{
	String descr() default "";

	RDObjectRule[] grammar() default { };

	/** 
	 * only used when getting application/xml 
	 */
	String xmlroot() default "";

	/** 
	 * Indicates support for application/json
	 */
	boolean supportJSON() default true;

	/** 
	 * Indicates support for application/xml
	 */
	boolean supportXML() default false;
}
