package com.ibm.ralsalor.admin.common.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target ({ElementType.METHOD})
@Retention (RetentionPolicy.RUNTIME)
public @interface RDResponse 
{
	String descr() default "";

	RDObjectRule[] grammar() default { };

	/** 
	 * only used when getting application/xml 
	 */
	String xmlroot() default "";

	/**
	 * A list of classes which provide implementation underlying a response.
	 */
	Class<?>[] supportClass() default { };
}
