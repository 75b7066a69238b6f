/*
 * Runtime-visible field annotation with a required name and a lazyLoading flag that is false
 * unless set.
 */
package com.drake.mnr.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(value=ElementType.FIELD)
@Retention(value=RetentionPolicy.RUNTIME)
public @interface BeanField {
	String name();
	boolean lazyLoading() default false;
}
