package baseapp.gphone.main.util;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * Cache whose values the garbage collector may reclaim under memory pressure. A null value is not
 * stored, so a later get() misses.
 */
public class SoftHashMap<K, V> {
	private HashMap<K, SoftReference<V>> map = new HashMap<K, SoftReference<V>>();

	/**
	 * Every method is synchronized, because background download tasks and the UI thread share one
	 * map.
	 */
	public synchronized V get(Object key) {
		SoftReference<V> ref = map.get(key);
		V value = ref == null ? null : ref.get();
		// A reference the collector cleared is removed on read, so empty entries do not pile up.
		if (ref != null && value == null) {
			map.remove(key);
		}
		return value;
	}

	public synchronized void put(K key, V value) {
		if (value == null) {
			map.remove(key);
		} else {
			map.put(key, new SoftReference<V>(value));
		}
	}

	public synchronized void clear() {
		map.clear();
	}
}
