/*
 * Guice module for the COPE managed profile model from Android O, under the "cope" module id. It
 * replaces the plugin installer with PluginInstallerBridge, which reaches the device owner through
 * CopeAgent, here bound to DeviceOwnerServiceWrapper. The profile controller stays the unsupported
 * default, and the message, state and event callbacks go to implementations that dispatch, apply
 * or forward them.
 */
package afw.cope;

import android.os.Build;

import com.google.inject.Singleton;

import agent.messaging.BooleanCallback;
import agent.messaging.CopeMessageHandler;
import agent.messaging.CopeEventFilter;
import agent.messaging.DebugReportManager;
import agent.messaging.DeviceAdminServiceBinder;
import agent.messaging.DeviceOwnerConnector;
import agent.messaging.DeviceOwnerDpmBinder;
import agent.messaging.DeviceOwnerServiceWrapper;
import agent.messaging.EventMessageForwarder;
import agent.messaging.MessageDispatcher;
import agent.messaging.MessageHandler;
import agent.messaging.NamedBytesCallback;

import app.cope.CopeStateHandler;
import app.cope.StateApplier;

import app.policy.DeviceModel2;
import app.policy.Vendor2;

import device.policy.DeviceDpmWrapper;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;

@RecipeGroup(DeviceModel2.AFW_COPE_MANAGED_PROFILE)
@VersionRange(min = Build.VERSION_CODES.O)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("cope")
public class CopeProfileModule extends CopeModuleBase {

    /**
     * PluginInstallerBridge needs a CopeAgent, which configure binds below.
     */
    @Override
    void bindPluginInstaller() {
        bind(PluginInstaller.class).to(PluginInstallerBridge.class).in(Singleton.class);
    }

    @Override
    protected void configure() {
        super.configure();

        // DeviceOwnerConnector is a singleton, so DeviceAdminServiceBinder, linked to it on the
        // next line, resolves to that same instance.
        bind(DeviceOwnerConnector.class).in(Singleton.class);
        bind(DeviceAdminServiceBinder.class).to(DeviceOwnerConnector.class);
        bind(CopeAgent.class).to(DeviceOwnerServiceWrapper.class).in(Singleton.class);

        bind(NamedBytesCallback.class).to(CopeMessageHandler.class);
        bind(MessageHandler.class).to(MessageDispatcher.class);
        bind(BooleanCallback.class).to(DebugReportManager.class);
        bind(CopeStateHandler.class).to(StateApplier.class).in(Singleton.class);
        bind(CopeEventFilter.class).to(EventMessageForwarder.class);

        // Both DPM helpers are singletons, so each key gives one shared instance across the
        // profile injector.
        bind(DeviceOwnerDpmBinder.class).in(Singleton.class);
        bind(DeviceDpmWrapper.class).in(Singleton.class);
    }

}
