package de.mimeren.fleppo.lib.collection;

/**
 * Applies a change to elements in a Collection where the changed elements are to be returned
 *
 * @param <T>
 *            a certain type of elements in a Collection
 */
public interface ImmutableTransformer<T> {

	T apply(T data);
}
