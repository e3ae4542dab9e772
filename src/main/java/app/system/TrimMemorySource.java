/*
 * Lets callers register and remove Consumers that receive trim-memory Integer values.
 */
package app.system;

import androidx.core.util.Consumer;

public interface TrimMemorySource {

  void addOnTrimMemoryListener(final Consumer<Integer> listener);

  void removeOnTrimMemoryListener(final Consumer<Integer> listener);
}
