/*
 * Registers a VPN client class in a Guice string-keyed map of SubscriberFix bindings under
 * "net.quaritor.vpn". Subclasses change the bound class by overriding getClientClass, which
 * configure reads when the injector is built.
 */
package app.vpn;

import app.alwayson.AlwaysOnVpnService;
import app.modules.ModuleId;
import comm.messages.SubscriberFix;

import com.google.inject.AbstractModule;
import com.google.inject.multibindings.MapBinder;

@ModuleId("soti-vpn-client")
public class BaseVpnClientModule extends AbstractModule {

    protected Class<? extends SubscriberFix> getClientClass() {
        return AlwaysOnVpnService.class;
    }

    @Override
    protected void configure() {
        MapBinder<String, SubscriberFix> binder = MapBinder.newMapBinder(binder(), String.class,
                SubscriberFix.class);
        binder.addBinding("net.quaritor.vpn").to(getClientClass());
    }
}
