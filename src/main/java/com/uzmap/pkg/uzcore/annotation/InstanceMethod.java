package com.uzmap.pkg.uzcore.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * Marks a WebContainer method that pages and hosts call on the container of their context.
 */
@Target(ElementType.METHOD)
public @interface InstanceMethod {
}
