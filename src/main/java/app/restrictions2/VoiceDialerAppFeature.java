/*
 * Disables the voice dialer by blocking launch of the com.android.voicedialer package through
 * ApplicationControlManager. A true state means launch is blocked: true disables launch, false
 * re-enables it, and currentFeatureState reports the negated launch flag. The injector creates one
 * shared instance.
 */
package app.restrictions2;

import android.annotation.SuppressLint;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import net.quaritor.mobicontrol.appcontrol.ApplicationControlManager;
import net.quaritor.mobicontrol.appcontrol.ApplicationControlManagerException;

import app.featurecontrol.FeatureControlException;
import app.logging.LogEntry;
import app.logging.LogRegistry;
import app.settings.SettingsStorage;

@Singleton
public class VoiceDialerAppFeature extends VoiceDialerFeatureBase {

    private static final String VOICE_DIALER_PACKAGE = "com.android.voicedialer";

    private final ApplicationControlManager appControlManager;

    @Inject
    public VoiceDialerAppFeature(ApplicationControlManager appControlManager, SettingsStorage settingsStorage) {
        super(settingsStorage);

        this.appControlManager = appControlManager;
    }

    @Override
    @SuppressLint("VisibleForTests")
    public void setFeatureState(boolean enabled) throws FeatureControlException {
        try {
            LogRegistry.register(new LogEntry("DisableVoiceDialer", !enabled));
            if (enabled) {
                appControlManager.disableApplicationLaunch(VOICE_DIALER_PACKAGE);
            } else {
                appControlManager.enableApplicationLaunch(VOICE_DIALER_PACKAGE);
            }
        } catch (ApplicationControlManagerException e) {
            throw new FeatureControlException(e);
        }
    }

    /**
     * For example, when launch is enabled this returns false, meaning the dialer is not blocked.
     */
    @Override
    @SuppressLint("VisibleForTests")
    public Boolean currentFeatureState() {
        return !appControlManager.isApplicationLaunchEnabled(VOICE_DIALER_PACKAGE);
    }
}
