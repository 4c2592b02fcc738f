/*
 * A runtime annotation with no @Target and no defaults, so key, descr and sampleval must all be
 * given.
 */
package com.ibm.ralsalor.admin.common.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface RDQueryParam {
    String key();

    String descr();

    String sampleval();
}
