/*
 * Stand-in for the process engine's parameter annotation (com.lynxit.fpm), which no registry
 * serves. The engine reads it at run time on a getter and configures the matching setter.
 */
package com.lynxit.fpm.admin.config.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ConfigParam {
	boolean required() default false;

	String group() default "";

	boolean dynamic() default false;

	String description() default "";

	String defaultValue() default "";
}
