package de.mimeren.fleppo.lib.collection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;

public final class CollectionTools {

	private CollectionTools() {

	}

	private static Random random = new Random(System.nanoTime());

	/**
	 * Splits a string by the given separators.<br>
	 * In contrast to String.split() this splits using multiple signs instead of a regex and returns a List instead of
	 * an array.
	 */
	public static List<String> splitString(String split, String splitter) {
		List<String> retVal = new LinkedList<>();
		int splitLength = split.length();
		int splitterLength = splitter.length();
		for (int lastPos = 0; lastPos < splitLength;) {
			int nextPos = split.indexOf(splitter, lastPos);
			if (nextPos == -1) {
				nextPos = splitLength;
			}
			retVal.add(split.substring(lastPos, nextPos));
			// Skipping the whole separator length allows multi-character separators like "::" to
			// be consumed at once.
			lastPos = nextPos + splitterLength;
		}
		return retVal;
	}

	/**
	 * Applies the given change to all values in the map<br>
	 * This function <b>changes</b> the argument and therefore calls the function on the elements. If the elements
	 * should be replaced by new ones instead, use {@link #transformImmutable(Collection, ImmutableTransformer)}.
	 * 
	 * @param data
	 *            a map of elements
	 * @param transform
	 *            a transformation function internally mutating its elements
	 */
	public static <T extends Map<K, V>, K, V> void transform(T data, Transformer<V> transform) {
		for (K k : data.keySet()) {
			transform.apply(data.get(k));
		}
	}

	/**
	 * Applies the given change to all elements in the collection<br>
	 * This function <b>changes</b> the argument and therefore calls the function on the elements. If the elements
	 * should be replaced by new ones instead, use {@link #transformImmutable(Collection, ImmutableTransformer)}.
	 * 
	 * @param data
	 *            a collection of elements
	 * @param transform
	 *            a transformation function internally mutating its elements
	 */
	public static <T extends Collection<V>, V> void transform(T data, Transformer<V> transform) {
		for (V v : data) {
			transform.apply(v);
		}
	}

	/**
	 * Replaces every element with the transformer's result, keeping iteration order.
	 */
	public static <T extends Collection<V>, V> void transformImmutable(T data,
			ImmutableTransformer<V> transform) {
		// Results are buffered first so data is not modified while being iterated, which would
		// throw ConcurrentModificationException. For a Set, equal results collapse into one
		// element.
		List<V> temp = new LinkedList<V>();
		for (V v : data) {
			temp.add(transform.apply(v));
		}
		data.clear();
		for (V v : temp) {
			data.add(v);
		}
	}

	/**
	 * Transforms each element to a new element of a different type using the given transformation function. This
	 * approach something like transform C1 to C2 without loops.
	 * 
	 * @param in
	 *            the collection to transform
	 * @param transform
	 *            the transformation function
	 * @return a list of transformed elements.
	 */
	public static <I extends Collection<V1>, V1, O> List<O> transform(I in, TypeTransformer<V1, O> transform) {

		List<O> retVal = new ArrayList<O>();

		for (V1 inputValue : in) {
			retVal.add(transform.apply(inputValue));
		}

		return retVal;
	}

	/**
	 * This method is used to make calculations with the whole collection. The calculation itself is implemented in the
	 * {@link Result} interface.
	 * 
	 * @param data
	 *            some collection (of same type)
	 * @param result
	 *            function to build a calculated or derived R out of each V
	 * @return the final result
	 */
	public static <R, T extends Collection<V>, V> R calculate(T data, Result<R, V> result) {
		R retVal = null;
		for (V val : data) {
			retVal = result.apply(val, retVal);
		}
		return retVal;
	}

	/**
	 * Adds up the integer values of a list of numbers.
	 * 
	 * @param list
	 *            a list of numbers
	 * @return the sum of all values in the list.
	 */
	public static <T extends Number> int sum(List<T> list) {
		int sum = 0;
		for (T val : list) {
			sum += val.intValue();
		}
		return sum;
	}

	/**
	 * Calls the given function on every key of the map.
	 * 
	 * @param data
	 *            a map of elements
	 * @param transform
	 *            a function applied to each key
	 */
	public static <T extends Map<K, V>, K, V> void traverse(T data, KeyTraverser<K> transform) {
		for (K k : data.keySet()) {
			transform.apply(k);
		}
	}

	@SuppressWarnings("unchecked")
	private static <T> T emptyCopy(T data) {
		try {
			Comparator<?> comparator = data instanceof SortedMap ? ((SortedMap<?, ?>) data).comparator()
					: data instanceof SortedSet ? ((SortedSet<?>) data).comparator() : null;
			if (comparator != null) {
				return (T) data.getClass().getConstructor(Comparator.class).newInstance(comparator);
			}
			return (T) data.getClass().getConstructor().newInstance();
		} catch (ReflectiveOperationException | RuntimeException e) {
			return null;
		}
	}

	public static <T extends Map<K, V>, K, V> T filter(T data, Filter<V> filter) {
		Map<K, V> retVal = emptyCopy(data);
		if (retVal == null) {
			retVal = new HashMap<K, V>(data.size());
		}
		for (K key : data.keySet()) {
			if (filter.apply(data.get(key))) {
				retVal.put(key, data.get(key));
			}
		}
		return (T) retVal;
	}

	public static <T extends Map<K, V>, K, V> T filter(T data, MapFilter<K, V> filter) {
		Map<K, V> retVal = emptyCopy(data);
		if (retVal == null) {
			retVal = new HashMap<K, V>(data.size());
		}
		for (K key : data.keySet()) {
			if (filter.apply(key, data.get(key))) {
				retVal.put(key, data.get(key));
			}
		}
		return (T) retVal;
	}

	public static <T extends Collection<V>, V> T filter(T data, Filter<V> filter) {
		Collection<V> retVal = emptyCopy(data);
		if (retVal == null) {
			retVal = new ArrayList<V>();
		}
		for (V value : data) {
			if (filter.apply(value)) {
				retVal.add(value);
			}
		}
		return (T) retVal;
	}

	public static <T> Filter<T> invertFilter(final Filter<T> filter) {
		return new Filter<T>() {

			@Override
			public boolean apply(T data) {
				return !filter.apply(data);
			}
		};
	}

	public static <K, V> MapFilter<K, V> invertFilter(final MapFilter<K, V> filter) {
		return new MapFilter<K, V>() {

			@Override
			public boolean apply(K key, V value) {
				return !filter.apply(key, value);
			}
		};
	}

	/**
	 * Walks the iterator to the drawn index, so cost is linear in size. An empty collection makes
	 * nextInt(0) throw IllegalArgumentException.
	 */
	public static <T extends Collection<V>, V> V selectRandom(T data) {
		int val = random.nextInt(data.size());
		V retVal = null;
		for (V v : data) {
			if (val == 0) {
				return v;
			}
			val--;
		}
		return retVal;
	}

	/**
	 * Transforms a map from T->U to a map from U->Set(T)
	 * 
	 * @param map
	 *            the map to transform
	 * @return an inverted map
	 */
	public static <K, V> Map<V, Set<K>> invertMap(Map<K, V> map) {
		// Keys sharing an equal value end up in the same set; a null value becomes a null key.
		Map<V, Set<K>> retVal = new HashMap<V, Set<K>>();
		for (K key : map.keySet()) {
			V value = map.get(key);
			if (!retVal.containsKey(value)) {
				retVal.put(value, new HashSet<K>());
			}
			retVal.get(value).add(key);
		}
		return retVal;
	}
}
