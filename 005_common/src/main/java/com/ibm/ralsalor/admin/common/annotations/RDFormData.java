/*
 * A runtime annotation with no @Target whose key and type default to empty, so only descr is
 * required.
 */
package com.ibm.ralsalor.admin.common.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface RDFormData {
    String key() default "";

    String type() default "";

    String descr();
}
