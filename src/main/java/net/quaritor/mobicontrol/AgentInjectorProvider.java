/*
 * Supplies the agent's dependency injector by extending ModuleInjectorProvider and overriding its
 * factory hooks. It appends an Android core module to the parent's management modules, supplies
 * three module visitors and an agent module registry, and builds remote-control resolvers that
 * send every match to one remote-control module. A DeviceOwnerStartupGate, built from the
 * application context, both builds the enforced remote-control module and decides whether get()
 * first calls waitForDeviceOwner before delegating to the parent.
 */
package net.quaritor.mobicontrol;

import android.annotation.SuppressLint;
import android.app.Application;
import android.os.Handler;

import app.logging.LogDispatcher;

import com.google.inject.Injector;
import com.google.inject.Module;
import com.google.inject.Provider;

import app.remotecontrol.RcMatchers;
import app.remotecontrol.RcModuleResolver;
import app.remotecontrol.ServerVersionStore;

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
    /**
     * Built once in the constructor and shared by enforceRcModule and get, so both consult the
     * same gate state.
     */
    private final DeviceOwnerStartupGate injectorProviderHelper;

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
        this.injectorProviderHelper = new DeviceOwnerStartupGate(context);
    }

    @Override
    protected List<Module> createManagementModules(ApiConfiguration apiConfiguration) {
        // Extends the parent's list rather than replacing it, so the parent's modules stay ahead
        // of the core module; the returned list must accept add.
        List<Module> modules = super.createManagementModules(apiConfiguration);
        // The handler passed to the constructor is used only here.
        modules.add(new AndroidCoreModule(getContext(), handler));

        return modules;
    }

    @Override
    protected List<ModuleVisitor> createModuleVisitors() {
        List<ModuleVisitor> moduleVisitors = new ArrayList<>();
        moduleVisitors.add(new AnyConnectVpnModule());
        moduleVisitors.add(new ActionBindingsInstaller());
        moduleVisitors.add(new AlertBindingsInstaller());

        return moduleVisitors;
    }

    @Override
    protected ModuleRegistry createModulesRegistry() {
        // toggleRouter is a field inherited from the parent class, not one set in this class.
        return ModuleRegistryFactory.createRegistryForAgent(toggleRouter);
    }

    @Override
    protected RcModuleResolver createRcInputSimulatorModuleFactory() {
        // With the always-matching matcher, every configuration resolves to the single
        // RemoteControlModule; each call builds a fresh resolver and module.
        return new RcModuleResolver()
                .register(RcMatchers.alwaysMatcher(), new app.modules.RemoteControlModule());
    }

    @SuppressLint("NewApi")
    @Override
    protected RcModuleResolver createRcModuleFactory() {
        // Built the same way as the input-simulator resolver, so both hooks resolve to a
        // RemoteControlModule.
        return new RcModuleResolver()
                .register(RcMatchers.alwaysMatcher(), new app.modules.RemoteControlModule());
    }

    @Override
    @SuppressLint("NewApi")
    public Module enforceRcModule(final RcConfiguration rcConfig, final ApiConfiguration apiConfig) {
        return injectorProviderHelper.createModule(rcConfig, apiConfig);
    }

    @Override
    public Injector get() {
        // Waits only while the gate reports waiting; otherwise the parent's injector is returned
        // directly.
        if (injectorProviderHelper.isWaiting()) injectorProviderHelper.waitForDeviceOwner();
        return super.get();
    }
}
