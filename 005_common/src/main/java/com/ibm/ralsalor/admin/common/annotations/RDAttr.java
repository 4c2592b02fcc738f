/*
 * Declares a field annotation retained at runtime for reading by reflection; only descr is
 * required, and the other elements default to empty strings.
 */
package com.ibm.ralsalor.admin.common.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface RDAttr {
    String key() default "";

    String type() default "";

    String descr();

    String sampleval() default "";

    String reference() default "";
}
