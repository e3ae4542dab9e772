/*
 * Concurrent name-to-object map in which each name can be registered once until it is
 * unregistered.
 */
package app.util2;

import com.google.common.base.Optional;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Registry<T> {

	private final Map<String, T> registry = new ConcurrentHashMap<String, T>();

	public void register(String name, T stateMachine) {
		// putIfAbsent checks and inserts in one atomic step, so two racing registrations of one
		// name cannot both succeed; null names or values throw NullPointerException.
		if (registry.putIfAbsent(name, stateMachine) != null) {
			throw new IllegalStateException("This id has already been registered.");
		}
	}

	public boolean isRegistered(String name) {
		return registry.containsKey(name);
	}

	public Optional<T> unregister(String name) {
		// Absent when nothing was registered under the name.
		return Optional.fromNullable(registry.remove(name));
	}
}
