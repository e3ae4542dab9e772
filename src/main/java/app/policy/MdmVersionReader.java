/*
 * Reads the enterprise API level from the Knox SDK and reports it as text.
 */
package app.policy;

import com.google.common.base.Optional;
import com.samsung.android.knox.EnterpriseDeviceManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class MdmVersionReader implements MxVersionSource {
    private static final Logger logger = LoggerFactory.getLogger(MdmVersionReader.class);

    @Override
    public Optional<String> getMxVersion() {
        try {
            // For example, level 30 gives "API level 30"; a RuntimeException is logged and absent
            // is returned.
            return Optional.of("API level " + EnterpriseDeviceManager.getAPILevel());
        } catch (RuntimeException e) {
            logger.error("failed to read MDM version", e);
            return Optional.absent();
        }
    }
}
