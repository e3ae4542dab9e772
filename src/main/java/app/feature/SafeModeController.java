package app.feature;

import app.featurecontrol.FeatureControlException;

/**
 * Whether the device may boot into safe mode (written from its one implementation,
 * {@code app.safemode.SafeModeControllerImpl}).
 */
public interface SafeModeController {
    void setSafeModeDisabled(boolean disabled) throws FeatureControlException;

    boolean isSafeModeDisabled() throws FeatureControlException;
}
