package app.persistence;

import static org.junit.Assert.assertEquals;

import app.logging.LogDispatcher;
import app.logging.LoggingModule;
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
import app.script.ScriptResult;
import app.script.ScriptService;
import app.vpn.AnyConnectVpnModule;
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
import net.quaritor.mobicontrol.InjectorAccess;
import garvanix.StubApplicationStateWrapper;
import org.robolectric.shadows.ShadowLooper;

/**
 * "app_persist" on a Huawei device with the vendor's MDM (HuaweiPersistentAppModule; the agent can't be
 * started as a Huawei device on Robolectric, so the registry's modules for it are built as the
 * provider builds them): 1 adds packages to the vendor's persistent apps, 2 removes them, 3 reports
 * the list to the server's event log.
 */
@RunWith(RobolectricTestRunner.class)
public class AppPersistScriptTest {
    @Test
    public void thePersistentAppsAreAddedRemovedAndReported() throws Exception {
        Injector injector = huaweiInjector();
        ScriptService scripts = injector.getInstance(ScriptService.class);
        // Only the notices of the persistent apps: other parts of the injector may post to the event log at any time.
        List<String> notices = new CopyOnWriteArrayList<>();
        injector.getInstance(MessageBus.class).subscribe("net.quaritor.mobicontrol.dsNotification.event_log", m -> {
            String text = ((DsMessage) m.getExtras().getObject("message")).getText();
            if (text.contains("persistent apps") || text.startsWith("Persistent apps")) {
                notices.add(text);
            }
        });

        assertEquals(ScriptResult.OK, scripts.execute("app_persist 1 com.example.a,com.example.b"));
        assertEquals(ScriptResult.OK, scripts.execute("app_persist 2 com.example.a"));
        assertEquals(ScriptResult.OK, scripts.execute("app_persist 3"));
        assertEquals("no package list", ScriptResult.FAILED, scripts.execute("app_persist 1"));
        List<String> expected = Arrays.asList("Added to the persistent apps: com.example.a,com.example.b",
                "Removed from the persistent apps: com.example.a", "Persistent apps: com.example.b");
        long end = System.currentTimeMillis() + 20_000;
        while (!notices.equals(expected) && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertEquals(expected, notices);
    }

    private static Injector huaweiInjector() {
        // The state that does nothing: this test's application, the first of its JVM or not, starts no
        // program of its own beside the injector built here.
        InjectorAccess.setApplicationState(new StubApplicationStateWrapper());
        ToggleManager toggles = new ToggleManager(new NoOpToggleSource());
        EnumSet<DeviceModel2> mdms = EnumSet.of(DeviceModel2.HUAWEI_MDM1);
        ApiConfiguration device = new ApiConfiguration(Vendor2.HUAWEI, 30, true, true, false,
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
        }, new AgentConfiguration(device, new RcConfiguration(RcApi.NONE, Collections.<RcApi>emptyList(), null))));
        used.add(new ToggleManagerModule(toggles));
        // the provider's logging bindings (the program's log dispatcher)
        used.add(new LoggingModule(() -> new LogDispatcher(Collections.emptyList())));
        AggregateModule aggregate = new AggregateModule(Arrays.<ModuleVisitor>asList(new AnyConnectVpnModule(), new ActionBindingsInstaller(), new AlertBindingsInstaller()));
        aggregate.addModules(used);
        return Guice.createInjector(aggregate);
    }
}
