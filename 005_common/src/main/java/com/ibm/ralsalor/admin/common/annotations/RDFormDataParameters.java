/*
 * Attaches an array of RDFormData entries to a method, retained at runtime so reflection can list
 * them.
 */
package com.ibm.ralsalor.admin.common.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface RDFormDataParameters {
    RDFormData[] value();
}
