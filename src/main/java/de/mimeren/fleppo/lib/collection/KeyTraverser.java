/*
 * Callback that CollectionTools traverse invokes once for every key in a map.
 */
package de.mimeren.fleppo.lib.collection;

public interface KeyTraverser<T> {

	void apply(T data);
}
