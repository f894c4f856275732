package mitaza.helpers;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * A map that associates a single key with a set of values. Values with the same
 * key are associated with the same key. Nulls not allowed, neither as keys, nor
 * as values.
 * 
 * @param <K>
 *            the keys type
 * @param <V>
 *            the values type
 */
public class SetMap<K, V> {

	/**
	 * No key maps to an empty set: put always adds a value, and removeValue drops a key once its
	 * set becomes empty.
	 */
	private Map<K, Set<V>> map;

	/**
	 * Constructor.
	 */
	public SetMap() {
		map = new HashMap<K, Set<V>>();
	}

	/**
	 * Adds a value with a key.
	 * 
	 * @param key
	 * @param value
	 */
	public synchronized void put(K key, V value) {
		Set<V> set = map.get(key);
		if (set == null) {
			set = new HashSet<V>();
			map.put(key, set);
		}
		set.add(value);
	}

	/**
	 * Returns the values associated with a key.
	 * 
	 * @param key
	 * @return Set<V> values
	 */
	public synchronized Set<V> get(K key) {
		// A present key returns the internal set itself, not a copy, so it changes with later
		// puts. A missing key returns an immutable empty set.
		Set<V> tmp = map.get(key);
		if (tmp == null) {
			tmp = Collections.emptySet();
		}
		return tmp;
	}

	/**
	 * Removes all values associated with a key.
	 * 
	 * @param key
	 */
	public synchronized void remove(K key) {
		map.remove(key);
	}

	/**
	 * Removes a single value associated with a key.
	 * 
	 * @param key
	 */
	public synchronized void removeValue(K key, V value) {
		Set<V> set = map.get(key);
		if (set != null) {
			set.remove(value);
			if (set.isEmpty()) {
				map.remove(key);
			}
		}
	}

	/**
	 * Returns <code>true</code> if this map contains a mapping for the
	 * specified key.
	 * 
	 * @param key
	 *            key whose presence in the map is to be tested
	 * @return <code>true</code> if this map contains a mapping for the
	 *         specified key.
	 */
	public synchronized boolean containsKey(K key) {
		// True only while the key has at least one value, since emptied sets are removed.
		return map.containsKey(key);
	}

}
