package de.mimeren.fleppo.generic;

/**
 * Warning: the fields of this structure are final, but the objects they refer to are not protected.
 * Their mutability is the responsibility of the parameters overloading this generic class.
 */
public class KeyValue<K, V> {

	/**
	 * Both fields are public, so callers read key and value directly.
	 */
	public KeyValue(K key, V value) {
		super();
		this.key = key;
		this.value = value;
	}

	public final K key;
	public final V value;
}
