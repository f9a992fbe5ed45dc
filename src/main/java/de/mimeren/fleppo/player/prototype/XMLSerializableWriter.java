/*
 * Turns an object of type T into string values under a tag name.
 */
package de.mimeren.fleppo.player.prototype;

import java.util.Map;

public interface XMLSerializableWriter<T> {

    public String getTagName();

    public Map<String, String> writeValues(T object);
}
