/*
 * A method annotation kept at runtime in which type, detaildescr and descrImplClass must be given,
 * while descr, xmlroot, ignoreFromDescrImplClass and additionalRules have defaults;
 * additionalRules reuses RDObjectRule as its element type.
 */
package com.ibm.ralsalor.admin.common.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target ({ElementType.METHOD})
@Retention (RetentionPolicy.RUNTIME)
public @interface RDResponseTransaction 
{
	// payload
	String descr() default "";

	/** 
	 * only used when getting application/xml 
	 */
	String xmlroot() default "";

	// transaction info
	String type();
	String detaildescr();
	Class<?>[] descrImplClass();
	String[] ignoreFromDescrImplClass() default { };
	RDObjectRule[] additionalRules() default {};
}
