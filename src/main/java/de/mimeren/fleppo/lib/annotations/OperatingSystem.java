package de.mimeren.fleppo.lib.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Indicates that each of the named operating systems has an implementation.<br>
 * If called with no arguments, this states that all operating systems are supported.<br>
 * Otherwise, it says that only given operating systems are supported and any other is host in an else-clause
 * implementation!
 */
@Retention(RetentionPolicy.SOURCE)
@Target(value = { ElementType.TYPE, ElementType.METHOD })
public @interface OperatingSystem {

	OS[] value();
}
