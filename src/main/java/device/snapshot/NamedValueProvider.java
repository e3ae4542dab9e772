/*
 * Pairs a name with a value that may be absent.
 */
package device.snapshot;

import com.google.common.base.Optional;

public interface NamedValueProvider<T> {

    String getName();

    Optional<T> getValue();
}
