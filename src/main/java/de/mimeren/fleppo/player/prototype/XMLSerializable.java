package de.mimeren.fleppo.player.prototype;

/**
 * Describes no own methods but reuses {@code XMLSerializableReader} and
 * {@code XMLSerializableWriter}.
 *
 * @param <T> Type of class, that implements this interface
 */
public interface XMLSerializable<T> extends XMLSerializableReader<T> , XMLSerializableWriter<T> {
}
