/*
 * Runtime-retained annotation for fields and types carrying one double, set as getInstance = ...
 * because the element is not named value.
 */
package com.solretix.permissions;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Target({ElementType.FIELD, ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface Threshold {
    double getInstance();
}
