package de.mimeren.fleppo.lib.collection;

/**
 * Applies a change to elements in a Collection where the same collection is returned (changed in above process)
 *
 * @param <T>
 *            a certain type of elements in a Collection
 */
public interface Transformer<T> {

	void apply(T data);
}
