/*
 * Lockdown screen controller that also drives the voice dialer feature. After the parent's start
 * or end handling it applies the stored feature state. When no state is stored, it enables the
 * feature on lockdown start and disables it on lockdown end.
 */
package lockdown;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.lockdown.LockdownSettingsStore;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.featurecontrol.FeatureControlException;
import app.restrictions2.VoiceDialerFeatureBase;
import lockdown.menu.LockdownScreenController;

public class VoiceDialerFeatureController extends LockdownScreenController {

    private static final Logger LOG = LoggerFactory.getLogger(VoiceDialerFeatureController.class);

    private final VoiceDialerFeatureBase featureController;

    @Inject
    VoiceDialerFeatureController(LockdownSettingsStore lockdownSettingsStore, KioskToggle kioskToggle,
                                 VoiceDialerFeatureBase featureController) {
        super(lockdownSettingsStore, kioskToggle);
        this.featureController = featureController;
    }

    @Override
    public void onLockdownStart() {
        super.onLockdownStart();
        applyVoiceDialerState(true);
    }

    @Override
    public void onLockdownEnd() {
        super.onLockdownEnd();
        applyVoiceDialerState(false);
    }

    /**
     * A stored state wins over the lockdown phase: if false is stored, lockdown start still sets
     * false. A FeatureControlException is logged and not rethrown, so lockdown start and end
     * complete anyway.
     */
    private void applyVoiceDialerState(boolean isLockdown) {
        Boolean featureState = featureController.getStoredState();
        if (featureState == null) {
            featureState = isLockdown;
            LOG.debug("DFC Not applied, setting to Lockdown value of: {}", featureState);
        }
        try {
            featureController.setFeatureState(featureState);
        } catch (FeatureControlException e) {
            LOG.error("Error applying Voice Dialer Feature", e);
        }
    }

}
