/*
 * Reports the MDM version read from the injected LGMDMManager.
 */
package app.policy;

import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.lge.mdm.LGMDMManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LgVersionProvider implements MxVersionSource {

    private static final Logger log = LoggerFactory.getLogger(LgVersionProvider.class);

    private final LGMDMManager lgManager;

    @Inject
    public LgVersionProvider(LGMDMManager lgManager) {
        this.lgManager = lgManager;
    }

    @Override
    public Optional<String> getMxVersion() {
        try {
            // fromNullable turns a null version into absent; any RuntimeException from the manager
            // is logged and also gives absent.
            return Optional.fromNullable(lgManager.getMDMVersion());
        } catch (RuntimeException e) {
            log.error("- failed to read MDM version", e);
            return Optional.absent();
        }
    }
}
