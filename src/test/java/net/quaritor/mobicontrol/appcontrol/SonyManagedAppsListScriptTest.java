package net.quaritor.mobicontrol.appcontrol;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import com.google.common.base.Optional;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Module;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import agent.storage.DeviceStorageFactory;
import app.logging.LogDispatcher;
import app.logging.LoggingModule;
import app.messagebus.Message2;
import app.messagebus.MessageBus;
import app.modules.ActionBindingsInstaller;
import app.modules.AggregateModule;
import app.modules.AlertBindingsInstaller;
import app.modules.InstanceBindingModule;
import app.modules.ModuleBundle;
import app.modules.ModuleListBuilder;
import app.modules.ModuleSetRegistry;
import app.modules.ModuleVisitor;
import app.policy.AgentConfiguration;
import app.policy.ApiConfiguration;
import app.policy.DeviceModel;
import app.policy.DeviceModel2;
import app.policy.RcApi;
import app.policy.RcConfiguration;
import app.policy.RcStateListener;
import app.policy.Vendor2;
import app.remotecontrol.RcDetectionCounter;
import app.script.ScriptResult;
import app.script.ScriptService;
import app.vpn.AnyConnectVpnModule;
import garvanix.StubApplicationStateWrapper;
import net.quaritor.mobicontrol.InjectorAccess;
import net.quaritor.mobicontrol.ModuleRegistryFactory;
import net.quaritor.mobicontrol.core.AndroidCoreModule;
import net.quaritor.mobicontrol.ds.message.DsMessage;
import wifi.toggle.NoOpToggleSource;
import wifi.toggle.ToggleManager;
import wifi.toggle.ToggleManagerModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * "__list_managed_apps" on a Sony MDM 8 device (SonyMdmV71ApplicationControlModule; the agent can't be
 * started as a Sony device on Robolectric, so the registry's modules for it are built as the provider
 * builds them): the apps the agent installed go to the server's event log as one comma-joined line.
 */
@RunWith(RobolectricTestRunner.class)
public class SonyManagedAppsListScriptTest {
    @Test
    public void theManagedAppsReachTheEventLog() throws Exception {
        Injector injector = sonyInjector();
        List<Message2> reports = new CopyOnWriteArrayList<>();
        injector.getInstance(MessageBus.class).subscribe("net.quaritor.mobicontrol.dsNotification.event_log", m -> {
            // keep the command's entries (the modules post their own too)
            if (String.valueOf(m.getExtras().<ds.message.EventLogMessage>getObject("message").getText()).startsWith("Managed apps:")) {
                reports.add(m);
            }
        });
        // what the agent's installs left in the managed list
        ApplicationInstallationInfoManager installed = injector.getInstance(ApplicationInstallationInfoManager.class);
        installed.addToManagedInstalledList("com.example.one");
        installed.addToManagedInstalledList("com.example.two");
        installed.commitManagedInstalledList();

        assertEquals(ScriptResult.OK, injector.getInstance(ScriptService.class).execute("__list_managed_apps"));
        long deadline = System.currentTimeMillis() + 20_000;
        while (reports.isEmpty() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(1, reports.size());
        assertEquals("Managed apps: com.example.one,com.example.two", reports.get(0).getExtras().<DsMessage>getObject("message").getText());
    }

    private static Injector sonyInjector() {
        // The state that does nothing: this test's application starts no program of its own beside this injector.
        InjectorAccess.setApplicationState(new StubApplicationStateWrapper());
        ToggleManager toggles = new ToggleManager(new NoOpToggleSource());
        EnumSet<DeviceModel2> mdms = EnumSet.of(DeviceModel2.SONY_MDM8);
        ApiConfiguration device = new ApiConfiguration(Vendor2.SONY, 28, true, true, false,
                Optional.<DeviceModel>absent(), mdms, mdms, EnumSet.noneOf(DeviceModel2.class), null);
        ModuleBundle bundle = ModuleSetRegistry.fromModuleMap(
                ModuleRegistryFactory.createRegistryForAgent(toggles).getRegistrations()).buildConfiguration(device);
        List<Module> used = new ArrayList<>(new ModuleListBuilder(bundle).buildModules(RuntimeEnvironment.getApplication(), toggles));
        used.add(new AndroidCoreModule(RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper())));
        used.add(new InstanceBindingModule(new RcStateListener() {
            @Override public void onReset() { }
            @Override public void onConfigurationSet(ApiConfiguration configuration) { }
            @Override public void onMdmEnabled(DeviceModel2 mdm) { }
            @Override public void onMdmDisabled(DeviceModel2 mdm) { }
            @Override public void onRcApiChanged(RcApi rcApi) { }
        }, new AgentConfiguration(device, new RcConfiguration(RcApi.NONE, Collections.<RcApi>emptyList(),
                new RcDetectionCounter(new DeviceStorageFactory(RuntimeEnvironment.getApplication()))))));
        used.add(new ToggleManagerModule(toggles));
        used.add(new LoggingModule(() -> new LogDispatcher(Collections.emptyList())));
        AggregateModule aggregate = new AggregateModule(Arrays.<ModuleVisitor>asList(new AnyConnectVpnModule(), new ActionBindingsInstaller(), new AlertBindingsInstaller()));
        aggregate.addModules(used);
        return Guice.createInjector(aggregate);
    }
}
