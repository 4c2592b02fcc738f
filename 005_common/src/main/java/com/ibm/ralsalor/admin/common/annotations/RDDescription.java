/*
 * Declares a method annotation readable by reflection at runtime; title and shortdescr must be
 * given, while descr defaults to empty.
 */
package com.ibm.ralsalor.admin.common.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target ({ElementType.METHOD})
@Retention (RetentionPolicy.RUNTIME)
public @interface RDDescription 
{
	String title();

	String shortdescr();

	String descr() default "";
}
