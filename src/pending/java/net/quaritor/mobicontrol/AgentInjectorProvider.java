package net.quaritor.mobicontrol;

import android.annotation.SuppressLint;
import android.app.Application;
import android.os.Handler;

import app.logging.LogDispatcher;

import com.google.inject.Injector;
import com.google.inject.Module;
import com.google.inject.Provider;

import app.remotecontrol.AppInfoModule;
import app.remotecontrol.ApplicationModule;
import app.remotecontrol.AppControlModule;
import app.remotecontrol.ControlModule;
import app.remotecontrol.DeviceControlBindingsModule;
import app.remotecontrol.Enterprise80Module;
import app.remotecontrol.ExternalDisplayModule;
import app.remotecontrol.InputSimulatorModule;
import app.remotecontrol.OreoAppInfoModule;
import app.remotecontrol.RcMatchers;
import app.remotecontrol.RcModuleResolver;
import app.remotecontrol.RemoteControlApi30Module;
import app.remotecontrol.RemoteControlApi80Module;
import app.remotecontrol.RemoteControlBaseModule;
import app.remotecontrol.RemoteControlModule;
import app.remotecontrol.RemoteControlModule2;
import app.remotecontrol.RemoteControlModule4;
import app.remotecontrol.RemoteControlModule5;
import app.remotecontrol.ScreenBindingsModule;
import app.remotecontrol.ScreenEngineModule;
import app.remotecontrol.ScreenEngineModule2;
import app.remotecontrol.ScreenServicesModule;
import app.remotecontrol.ServerVersionStore;
import app.remotecontrol.SonyDeviceModule;

import app.util2.StreamOpener;
import app.util2.ValueLookup;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.mobicontrol.core.AndroidCoreModule;

import app.permission.PermissionActions;

import app.vpn.AnyConnectVpnModule;

import wifi.toggle.ToggleManager;

import garvanix.DeviceOwnerStartupGate;

import app.modules.ActionBindingsInstaller;
import app.modules.AlertBindingsInstaller;
import app.modules.ModuleInjectorProvider;
import app.modules.ModuleRegistry;
import app.modules.ModuleVisitor;

import app.policy.ApiConfiguration;
import app.policy.RcConfiguration;

/**
 * Injector provider implementation for Agent.
 */
public class AgentInjectorProvider extends ModuleInjectorProvider {

    private final Handler handler;
    private final DeviceOwnerStartupGate injectorProviderHelper;

    /**
     * The handler is kept for AndroidCoreModule; the other arguments go to the base provider.
     */
    public AgentInjectorProvider(
            Application context,
            ServerVersionStore serverVersionRepository,
            ValueLookup propAccess,
            Provider<LogDispatcher> loggerProvider,
            Handler handler,
            ToggleManager toggleManager,
            StreamOpener streamOpener,
            PermissionActions permActions) {
        super(
                context,
                serverVersionRepository,
                propAccess,
                loggerProvider,
                toggleManager,
                streamOpener,
                permActions);

        this.handler = handler;
        // Built from the application context. get() consults it before every injector request.
        this.injectorProviderHelper = new DeviceOwnerStartupGate(context);
    }

    @Override
    protected List<Module> createManagementModules(ApiConfiguration apiConfiguration) {
        List<Module> modules = super.createManagementModules(apiConfiguration);
        // AndroidCoreModule is appended after the base management modules and receives the stored
        // handler.
        modules.add(new AndroidCoreModule(getContext(), handler));

        return modules;
    }

    @Override
    protected List<ModuleVisitor> createModuleVisitors() {
        // A fresh list is built on each call, in the order the visitors are added.
        List<ModuleVisitor> moduleVisitors = new ArrayList<>();
        moduleVisitors.add(new AnyConnectVpnModule());
        moduleVisitors.add(new ActionBindingsInstaller());
        moduleVisitors.add(new AlertBindingsInstaller());

        return moduleVisitors;
    }

    @Override
    protected ModuleRegistry createModulesRegistry() {
        // toggleRouter is inherited from the base provider.
        return ModuleRegistryFactory.createRegistryForAgent(toggleRouter);
    }

    @Override
    protected RcModuleResolver createRcInputSimulatorModuleFactory() {
        // Registration order is kept as written, with the alwaysMatcher entry last.
        return new RcModuleResolver()
                .register(RcMatchers.mdmNonDefaultMatcher(), new InputSimulatorModule())
                .register(RcMatchers.nonDefaultMatcher(), new ScreenServicesModule())
                .register(RcMatchers.lollipopMatcher(), new ScreenBindingsModule())
                .register(RcMatchers.alwaysMatcher(), new app.modules.RemoteControlModule());
    }

    /**
     * Suppresses only lint's NewApi check; nothing in this method tests the API level at run time.
     */
    @SuppressLint("NewApi")
    @Override
    protected RcModuleResolver createRcModuleFactory() {
        // Two different RemoteControlModule classes are used here. The imported app.remotecontrol
        // one serves the lenovoThinkShieldMatcher entry, and the fully qualified app.modules one
        // serves the final alwaysMatcher entry. Keep both qualified names as they are.
        return new RcModuleResolver()
                .register(RcMatchers.sonyMdm8OreoMatcher(), new SonyDeviceModule())
                .register(RcMatchers.sonyMdm8Matcher(), new DeviceControlBindingsModule())
                .register(RcMatchers.android10Matcher(), new ScreenEngineModule())
                .register(RcMatchers.sonyOrDeviceAndroid10Matcher(), new ScreenEngineModule2())
                .register(RcMatchers.oreoMatcher(), new AppControlModule())
                .register(RcMatchers.lollipopMatcher(), new ApplicationModule())
                .register(RcMatchers.samsungV1Android10Matcher(), new RemoteControlModule2())
                .register(RcMatchers.samsungV1OreoMatcher(), new OreoAppInfoModule())
                .register(RcMatchers.samsungV1Matcher(), new AppInfoModule())
                .register(RcMatchers.managedAndroid10Matcher(), new RemoteControlApi30Module(getContext()))
                .register(RcMatchers.managedOreoMatcher(), new RemoteControlApi80Module(getContext()))
                .register(RcMatchers.managedNougatMatcher(), new RemoteControlBaseModule(getContext()))
                .register(RcMatchers.lenovoThinkShieldMatcher(), new RemoteControlModule())
                .register(RcMatchers.rcPlusOrVirtualOreoMatcher(), new Enterprise80Module())
                .register(RcMatchers.rcPlusOrVirtualMatcher(), new RemoteControlModule4())
                .register(RcMatchers.zebraAndroid11Matcher(), new ExternalDisplayModule())
                .register(RcMatchers.zebraAndroid10Matcher(), new RemoteControlModule5())
                .register(RcMatchers.zebraOreoMatcher(), new ControlModule())
                .register(RcMatchers.alwaysMatcher(), new app.modules.RemoteControlModule());
    }

    @Override
    @SuppressLint("NewApi")
    public Module enforceRcModule(final RcConfiguration rcConfig, final ApiConfiguration apiConfig) {
        // The choice of remote-control module is left entirely to DeviceOwnerStartupGate.
        return injectorProviderHelper.createModule(rcConfig, apiConfig);
    }

    @Override
    public Injector get() {
        // While the gate is waiting, waitForDeviceOwner is called first. The base injector is
        // returned only after that call returns.
        if (injectorProviderHelper.isWaiting()) injectorProviderHelper.waitForDeviceOwner();
        return super.get();
    }
}
