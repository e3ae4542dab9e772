/*
 * Version source that always reports absent; DefaultVersionModule binds it.
 */
package app.policy;

import com.google.common.base.Optional;

public class NullVersionProvider implements MxVersionSource {
    @Override
    public Optional<String> getMxVersion() {
        return Optional.absent();
    }
}
