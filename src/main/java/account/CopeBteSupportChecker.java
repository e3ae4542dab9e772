/*
 * Support policy that always reports BTE as unsupported and logs a debug message on each check.
 */
package account;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class CopeBteSupportChecker implements BteSupportPolicy {
    private static final Logger LOG = LoggerFactory.getLogger(CopeBteSupportChecker.class);

    @Override
    public boolean isSupported() {
        LOG.debug("[BTE] Not supported on COPE.");
        return false;
    }
}
