package app.vpn;

import app.alwayson.AlwaysOnVpnService;
import app.modules.ManagedModes;
import app.modules.ModuleId;
import comm.messages.SubscriberFix;

@ManagedModes
@ModuleId("soti-vpn-client")
public class AlwaysOnVpnClientModule extends BaseVpnClientModule {
    /**
     * Overrides only the bound class, so the "net.quaritor.vpn" key now maps to AlwaysOnVpnService.
     */
    @Override
    protected Class<? extends SubscriberFix> getClientClass() {
        return AlwaysOnVpnService.class;
    }
}
