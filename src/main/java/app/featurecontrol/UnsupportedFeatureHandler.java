/*
 * ContactSharingPolicy that performs no restriction: every method logs the same error,
 * isRestrictionActive always reports false, and applying or removing changes nothing.
 */
package app.featurecontrol;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class UnsupportedFeatureHandler implements ContactSharingPolicy {
    public static final Companion Companion = new Companion();
    private static final Logger LOG = LoggerFactory.getLogger(UnsupportedFeatureHandler.class);
    private static final String UNSUPPORTED_MESSAGE = "This feature is not supported";

    @Override
    public boolean isRestrictionActive() {
        LOG.error(UNSUPPORTED_MESSAGE);

        // Callers always see the restriction as inactive, even right after applyRestriction.
        return false;
    }

    @Override
    public void applyRestriction() {
        LOG.error(UNSUPPORTED_MESSAGE);
    }

    @Override
    public void removeRestriction() {
        LOG.error(UNSUPPORTED_MESSAGE);
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
