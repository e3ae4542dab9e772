/*
 * Blocks or allows sending SMS through the LG MDM manager, passing the injected device admin
 * component with each call. The parameter is named enable, yet the value is stored under
 * DisableOutgoingSms and inverted before setAllowSendingSms. So true means sending is blocked, and
 * the read inverts getAllowSendingSms to match.
 */
package device.restriction;

import android.content.ComponentName;

import com.google.inject.Inject;
import com.lge.mdm.LGMDMManager;

import app.logging.LogEntry;
import app.logging.LogRegistry;
import app.settings.SettingsStorage;

import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;
import net.quaritor.mobicontrol.featurecontrol.SettingsBooleanFeature;

/**
 * Controls outgoing SMS restriction on LG devices.
 */
public class OutgoingSmsFeature extends SettingsBooleanFeature {

    private final LGMDMManager lgManager;
    private final ComponentName adminComponent;

    @Inject
    public OutgoingSmsFeature(LGMDMManager lgManager,
                              @Admin ComponentName adminComponent,
                              SettingsStorage profileSettings) {
        super(profileSettings, DeviceFeature.createKey("DisableOutgoingSms"));
        this.lgManager = lgManager;
        this.adminComponent = adminComponent;
    }

    @Override
    protected void setFeatureState(boolean enable) {
        LogRegistry.register(new LogEntry("DisableOutgoingSms", !enable));
        // No exception is caught, and the call returns nothing that is checked here.
        lgManager.setAllowSendingSms(adminComponent, !enable);
    }

    @Override
    public Boolean currentFeatureState() {
        return !lgManager.getAllowSendingSms(adminComponent);
    }
}
