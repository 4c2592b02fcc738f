package com.ibm.ralsalor.admin.common.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation on fields of classes that are serialized to/from JSON objects, to indicate that this field gets used inside the computation of the Cloudant doc ID.  Cloudant requires unique doc IDs,
 * so we have to concatenate sometimes the id of multiple docs into one in order to get a unique doc id.
 *
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface UsedToComputeCloudantDocId {

}
