/*
 * String-keyed scratch store on a ConcurrentHashMap. Getters cast unchecked, so a type mismatch
 * fails only where the value is used, and the take methods read and then remove the key.
 */
package app.events2;

import com.google.common.base.Optional;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TransientStore {

	private final Map<String, Object> values = new ConcurrentHashMap<>();

	public <V> Optional<V> get(final String key) {
		return Optional.fromNullable((V) values.get(key));
	}

	public <V> Optional<V> getOrDefault(final String key, final V defaultValue) {
		// defaultValue must be non-null even when the key is present, because Optional.of is
		// evaluated before or runs.
		return Optional.fromNullable((V) values.get(key))
				.or(Optional.of(defaultValue));
	}

	public <V> Optional<V> take(final String key) {
		try {
			return get(key);
		} finally {
			values.remove(key);
		}
	}

	public <V> Optional<V> takeOrDefault(final String key, final V defaultValue) {
		try {
			return getOrDefault(key, defaultValue);
		} finally {
			values.remove(key);
		}
	}

	public <V> void put(final String key, final V value) {
		values.put(key, value);
	}
}
