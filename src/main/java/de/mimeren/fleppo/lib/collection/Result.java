/*
 * Folding step that combines one element with the running result, which starts as null.
 */
package de.mimeren.fleppo.lib.collection;

public interface Result<R, T> {

	R apply(T v, R res);
}
