/*
 * Builds an object of type T from string values under a tag name.
 */
package de.mimeren.fleppo.player.prototype;

import java.util.Map;

public interface XMLSerializableReader<T> {

    public String getTagName();

    public T readValues(Map<String, String> values);
}
