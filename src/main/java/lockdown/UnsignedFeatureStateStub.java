/*
 * Fallback toggle that can neither read nor change the feature: the getter logs a warning and
 * reports false, and the setter logs an error and ignores its argument.
 */
package lockdown;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UnsignedFeatureStateStub implements FeatureStateToggle {
    private static final Logger LOG = LoggerFactory.getLogger(UnsignedFeatureStateStub.class);

    @Override
    public boolean isFeatureEnabled() {
        LOG.warn("Can only check if enabled if platform signed.");

        return false;
    }

    @Override
    public void setFeatureEnabled(boolean isFeatureEnabled) {
        LOG.error("Can only set if platform signed.");
    }
}
