/*
 * A runtime-retained annotation with no @Target that pairs a required int code with descr.
 */
package com.ibm.ralsalor.admin.common.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention (RetentionPolicy.RUNTIME)
public @interface RDError 
{
	int code();
	String descr();
}
