/*
 * A method annotation kept at runtime that carries a required array of sortkeys strings.
 */
package com.ibm.ralsalor.admin.common.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface RDQueryParamSortAndPage {
    String[] sortkeys();
}
