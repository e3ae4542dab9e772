/*
 * Singleton boolean setting under the DisableSDCard key that controls the external memory slot
 * through the LG MDM manager. Each call passes the injected admin component, and the enabled flag
 * (SD card disabled) is inverted when written and when read.
 */
package featurecontrol.restrictions;

import android.content.ComponentName;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.lge.mdm.LGMDMManager;

import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.featurecontrol.SettingsBooleanFeature;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;

import app.logging.LogEntry;
import app.logging.LogRegistry;
import app.settings.SettingsStorage;

@Singleton
public class LgSdCardFeature extends SettingsBooleanFeature {
    /**
     * Manager for the LG device policy; it is paired with the admin component on every call.
     */
    private final LGMDMManager galbeRiaManager;
    private final ComponentName adminComponent;

    @Inject
    public LgSdCardFeature(
            final LGMDMManager galbeRiaManager,
            @Admin final ComponentName adminComponent,
            final SettingsStorage settingsStorage) {
        super(settingsStorage, DeviceFeature.createKey("DisableSDCard"));
        this.galbeRiaManager = galbeRiaManager;
        this.adminComponent = adminComponent;
    }

    @Override
    public void setFeatureState(final boolean enabled) {
        // Logs the requested restriction before the manager call, so the log entry exists even if
        // that call throws.
        LogRegistry.register(
                new LogEntry("DisableSDCard", !enabled)
        );
        // Example: enabled true passes false, which blocks the external memory slot.
        galbeRiaManager.setAllowExternalMemorySlot(adminComponent, !enabled);
    }

    @Override
    public Boolean currentFeatureState() {
        // True when the slot is not allowed, the same sense as enabled.
        return !galbeRiaManager.getAllowExternalMemorySlot(adminComponent);
    }
}
