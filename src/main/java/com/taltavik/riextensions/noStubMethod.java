package com.taltavik.riextensions;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a type that platform builds must keep as it is (no stub in its place): its names are read
 * at run time, as RemoteConfigManager.RemoteConfigState is by name.
 */
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface noStubMethod {
}
