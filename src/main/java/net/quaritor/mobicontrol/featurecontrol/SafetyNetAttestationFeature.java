/*
 * Schedules or cancels daily attestation checks from a boolean in the DeviceFeatureManualOverride
 * section, defaulting to true, through the inherited DefaultableBooleanFeature flow. The Companion
 * exposes the same key to other code.
 */
package net.quaritor.mobicontrol.featurecontrol;

import com.google.inject.Inject;

import app.settings.SettingsKey;
import app.settings.SettingsStorage;

import net.quaritor.mobicontrol.attestation.AfwAttestationChecksEventsProcessor;

public final class SafetyNetAttestationFeature extends DefaultableBooleanFeature {
    /**
     * Created before the static block assigns the key. This works because getKey reads the field
     * only when it is called.
     */
    public static final Companion Companion = new Companion();
    private static final SettingsKey SAFETY_NET_CHECKIN_KEY;
    private final AfwAttestationChecksEventsProcessor attestationEventsProcessor;

    @Inject
    public SafetyNetAttestationFeature(AfwAttestationChecksEventsProcessor afwAttestationChecksEventsProcessor, SettingsStorage settingsStorage) {
        super(settingsStorage, SAFETY_NET_CHECKIN_KEY, true);
        this.attestationEventsProcessor = afwAttestationChecksEventsProcessor;
    }

    @Override
    protected void setFeatureState(boolean apply) {
        if (apply) {
            this.attestationEventsProcessor.scheduleDailyChecks();
        } else {
            this.attestationEventsProcessor.cancelDailyChecks();
        }

    }

    static {
        SAFETY_NET_CHECKIN_KEY = SettingsKey.forSectionAndKey("DeviceFeatureManualOverride", "EnableSafetyNetOnCheckIn");
    }

    public static final class Companion {
        public final SettingsKey getKey() {
            return SafetyNetAttestationFeature.SAFETY_NET_CHECKIN_KEY;
        }

        private Companion() {
        }
    }
}
