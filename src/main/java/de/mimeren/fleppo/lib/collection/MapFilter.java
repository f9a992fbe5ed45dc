/*
 * Keep-or-drop test over a key and its value, used by CollectionTools map filtering.
 */
package de.mimeren.fleppo.lib.collection;

public interface MapFilter<K, V> {

	boolean apply(K k, V v);
}
