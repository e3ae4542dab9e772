/*
 * Binds a fixed flattened component name, package "/" class, as the String qualified by
 * AgentQualifier. Consumers receive it by injection rather than reading the constant.
 */
package app.featurecontrol;

import app.agent.AgentQualifier;
import app.modules.BaseBindingsModule;
import app.modules.ModuleId;
import app.modules.ServiceMarker;

@ServiceMarker
@ModuleId("disable-agent-remove")
public class DisableAgentRemoveModule extends BaseBindingsModule {
    public static final String deviceAdminComponent = "com.android.settings/.DeviceAdminAdd";

    @Override
    protected void configure() {
        bind(String.class).annotatedWith(AgentQualifier.class).toInstance(deviceAdminComponent);
    }
}
