/*
 * Implements UnknownSourcesManager on Sony DevicePolicies. That API already works in "disabled"
 * terms, so the flag goes through unchanged in both directions. Only the log entry is negated,
 * matching what the other unknown-source controls record.
 */
package app.restrictions2;

import android.content.ComponentName;

import com.google.inject.Inject;
import com.sonymobile.enterprise.DevicePolicies;

import net.quaritor.mobicontrol.admin.Admin;

import app.logging.LogEntry;
import app.logging.LogRegistry;

public class SonyUnknownSourcesControl implements UnknownSourcesManager {

    private final DevicePolicies devicePolicies;
    private final ComponentName adminComponent;

    @Inject
    public SonyUnknownSourcesControl(DevicePolicies devicePolicies,
                                     @Admin ComponentName adminComponent) {
        this.devicePolicies = devicePolicies;
        this.adminComponent = adminComponent;
    }

    /**
     * For example, disabled=true calls setNonMarketAppsDisabled(admin, true) and logs false.
     */
    @Override
    public void setAllowed(boolean disabled) {
        LogRegistry.register(new LogEntry("DisableUnknownSources", !disabled));
        devicePolicies.setNonMarketAppsDisabled(adminComponent, disabled);
    }

    @Override
    public boolean isAllowed() {
        return devicePolicies.isNonMarketAppsDisabled(adminComponent);
    }
}
