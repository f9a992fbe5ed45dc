/*
 * Converts one input value to an output, possibly of a different type.
 */
package de.mimeren.fleppo.lib.collection;

public interface TypeTransformer<I, O> {

	O apply(I input);
}
