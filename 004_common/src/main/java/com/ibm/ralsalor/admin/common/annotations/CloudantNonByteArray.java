package com.ibm.ralsalor.admin.common.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation on fields of classes that are serialized/deserialized to/from Cloudant, to indicate that they are not binary content.
 * This assumed as the default in {@link com.ralsalor.server.persistence.utils.CloudantUtils CloudantUtils}, where we assume everything is
 * to/from binary.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface CloudantNonByteArray {
}
