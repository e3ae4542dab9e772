/*
 * From API level Q, supplies the Settings device-admin activity name, in package/class short form,
 * as the AgentQualifier string. This configure does not call the parent's configure, so this one
 * binding is all the module installs.
 */
package app.featurecontrol;

import android.os.Build;

import app.agent.AgentQualifier;
import app.modules.ModuleId;
import app.modules.ServiceMarker;
import app.modules.VersionRange;

@ServiceMarker
@VersionRange(min = Build.VERSION_CODES.Q)
@ModuleId("disable-agent-remove")
public class DeviceAdminActivityModule extends DisableAgentRemoveModule {
    public static final String DEVICE_ADMIN_ACTIVITY_NAME =
            "com.android.settings/.applications.specialaccess.deviceadmin.DeviceAdminAdd";

    @Override
    protected void configure() {
        bind(String.class).annotatedWith(AgentQualifier.class).toInstance(DEVICE_ADMIN_ACTIVITY_NAME);
    }
}
