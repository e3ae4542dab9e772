/*
 * Capture restriction for the DeviceFeature/DisableMicrophone setting. It passes the value 1 to
 * CaptureRestriction along with the injected policy manager, admin component and settings storage.
 */
package app.featurecontrol;

import android.content.ComponentName;

import com.google.inject.Inject;
import com.galmerio.mdm.MdmPolicyManager;

import mdm.restriction.CaptureRestriction;
import net.quaritor.mobicontrol.admin.Admin;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;

public class DisableMicrophoneFeature extends CaptureRestriction {

    /**
     * Public constant, so any code that reads this key sees the same stored setting this feature
     * is built with.
     */
    public static final SettingsKey DISABLE_MICROPHONE_KEY = SettingsKey.of("DeviceFeature", "DisableMicrophone");


    @Inject
    public DisableMicrophoneFeature(final MdmPolicyManager mdmPolicyManager, @Admin ComponentName adminName, SettingsStorage settingsStorage) {
        super(mdmPolicyManager, adminName, settingsStorage, DISABLE_MICROPHONE_KEY, 1);
    }
}
