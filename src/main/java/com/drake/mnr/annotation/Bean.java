/*
 * Runtime-visible annotation for types, carrying a required name that reflection can read while
 * running.
 */
package com.drake.mnr.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(value=ElementType.TYPE)
@Retention(value=RetentionPolicy.RUNTIME)
public @interface Bean {
	String name();
}
