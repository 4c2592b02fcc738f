/*
 * A runtime annotation with no @Target in which every element has a default; ignore is a String
 * array even though its brackets follow the name.
 */
package com.ibm.ralsalor.admin.common.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface RDObjectRule {
    String name() default "";

    RDAttr[] p() default {};

    RDAttr[] a() default {};

    RDAttr[] o() default {};

    Class<?>[] implementationClass() default {};

    String ignore()[] default {};
     
    String copyFrom() default "";
}
