/*
 * Adapts MotorolaVersionProvider to MxVersionSource, turning any runtime failure into an absent
 * result.
 */
package app.policy;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MotorolaMxVersionSource implements MxVersionSource {

    private static final Logger logger = LoggerFactory.getLogger(MotorolaMxVersionSource.class);

    private final MotorolaVersionProvider delegate;

    @Inject
    public MotorolaMxVersionSource(MotorolaVersionProvider delegate) {
        this.delegate = delegate;
    }

    @Override
    public Optional<String> getMxVersion() {
        try {
            return delegate.getMxVersion();
        } catch (RuntimeException e) {
            logger.error("Failed to read MX version info", e);
            return Optional.absent();
        }
    }
}
