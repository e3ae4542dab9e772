/*
 * Implements the voice dialer restriction with LGMDMManager's per-application allow flag for
 * VOICEDIALER, scoped to the admin component. The stored key comes from VoiceDialerFeatureBase.
 */
package app.restrictions2;

import android.content.ComponentName;

import com.google.inject.Inject;
import com.lge.mdm.LGMDMManager;

import app.logging.LogEntry;
import app.logging.LogRegistry;
import app.settings.SettingsStorage;

import net.quaritor.mobicontrol.admin.Admin;

public class VoiceDialerFeature extends VoiceDialerFeatureBase {

    private final LGMDMManager mGalbeRiaManager;
    private final ComponentName admin;

    @Inject
    public VoiceDialerFeature(LGMDMManager galbeRiaManager, @Admin ComponentName admin, SettingsStorage settingsStorage) {
        super(settingsStorage);
        mGalbeRiaManager = galbeRiaManager;
        this.admin = admin;
    }

    /**
     * Set voice dialer feature state
     */
    @Override
    public void setFeatureState(boolean state) {
        // The log entry records !state, the same value that is passed as the allow flag.
        LogRegistry.register(new LogEntry("DisableVoiceDialer", !state));
        // The allow flag is the inverse of state, and currentFeatureState negates it again, so
        // setFeatureState(true) followed by a read yields true.
        mGalbeRiaManager.setAllowSpecificApplication(admin, LGMDMManager.ApplicationType.VOICEDIALER, !state);
    }

    /**
     * Gets voice dialer feature state
     *
     * @return {@code false} if voice dialer is enabled
     */
    @Override
    public Boolean currentFeatureState() {
        return !mGalbeRiaManager.getAllowSpecificApplication(admin, LGMDMManager.ApplicationType.VOICEDIALER);
    }
}
