/*
 * Maps a settings-backed boolean onto the Knox audio recording restriction, where true means
 * recording is disabled.
 */
package feature.recording;

import app.featurecontrol.FeatureControlException;
import app.logging.LogEntry;
import app.logging.LogRegistry;
import app.settings.SettingsStorage;

import com.google.inject.Inject;
import com.samsung.android.knox.restriction.RestrictionPolicy;

import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;
import net.quaritor.mobicontrol.featurecontrol.SettingsBooleanFeature;

public class AudioRecordingFeature extends SettingsBooleanFeature {
    private final RestrictionPolicy restrictionPolicy;

    @Inject
    public AudioRecordingFeature(SettingsStorage settingsStorage, RestrictionPolicy restrictionPolicy) {
        super(settingsStorage, DeviceFeature.createKey("DisableAudioRecording"));
        this.restrictionPolicy = restrictionPolicy;
    }

    @Override
    protected void setFeatureState(boolean enable) throws FeatureControlException {
        // Both the log entry and the policy receive !enable, so enable true calls
        // allowAudioRecord(false).
        LogRegistry.register(new LogEntry("DisableAudioRecording", !enable));
        this.restrictionPolicy.allowAudioRecord(!enable);
    }

    @Override
    public Boolean currentFeatureState() throws FeatureControlException {
        // Reads the live policy, so after setFeatureState(true), isAudioRecordAllowed is false and
        // this returns true.
        return !this.restrictionPolicy.isAudioRecordAllowed();
    }
}
