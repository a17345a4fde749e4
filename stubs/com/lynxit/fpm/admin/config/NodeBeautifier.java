/*
 * Stand-in for the process engine's node palette annotation (com.lynxit.fpm), which no registry
 * serves. The engine's console reads it at run time to show a node or producer.
 */
package com.lynxit.fpm.admin.config;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface NodeBeautifier {
	String description() default "";

	String category() default "";

	String smallIcon() default "";

	String largeIcon() default "";
}
