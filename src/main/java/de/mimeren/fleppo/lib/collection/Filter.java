/*
 * Decides for each element whether CollectionTools filter keeps it; true keeps it.
 */
package de.mimeren.fleppo.lib.collection;

public interface Filter<T> {

	boolean apply(T data);
}
