package app.migration;

import static org.junit.Assert.assertEquals;

import app.logging.LogDispatcher;
import app.logging.LoggingModule;
import android.os.Handler;
import android.os.Looper;

import com.google.common.base.Optional;
import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Module;
import com.google.inject.Stage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import net.quaritor.mobicontrol.InjectorAccess;
import garvanix.StubApplicationStateWrapper;

import app.modules.ActionBindingsInstaller;
import app.modules.AggregateModule;
import app.modules.AlertBindingsInstaller;
import app.modules.InstanceBindingModule;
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
import net.quaritor.mobicontrol.appcontrol.NoopPackageManagerAdapter;
import net.quaritor.mobicontrol.appcontrol.PackageManagerAdapter;
import net.quaritor.mobicontrol.appcontrol.PlusApplicationInstallationModule;
import net.quaritor.mobicontrol.core.AndroidCoreModule;
import wifi.toggle.NoOpToggleSource;
import wifi.toggle.ToggleManager;
import wifi.toggle.ToggleManagerModule;

/**
 * The server re-triggers the migration to the Android Enterprise agent on a Zebra device (the agent can't
 * be started as one on Robolectric: the registry's modules for it, as the agent's provider builds them,
 * as ZebraPersistentStorageTest does): with the Android Enterprise agent not device owner, the command
 * reports that and succeeds; a delay over 50 seconds is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class ZebraRetriggerMigrationTest {

    @Test
    public void theRetriggeredMigrationWaitsForTheDeviceOwnerAndRefusesALongDelay() {
        ScriptService scripts = zebraInjector().getInstance(ScriptService.class);
        assertEquals(ScriptResult.OK, scripts.execute("retriggermigration 5"));
        assertEquals(ScriptResult.FAILED, scripts.execute("retriggermigration 51"));
    }

    private static Injector zebraInjector() {
        // The state that does nothing: this test's application, the first of its JVM or not, starts no
        // program of its own beside the injector built here.
        InjectorAccess.setApplicationState(new StubApplicationStateWrapper());
        ToggleManager toggles = new ToggleManager(new NoOpToggleSource());
        EnumSet<DeviceModel2> mdms = EnumSet.of(DeviceModel2.ZEBRA_MX321);
        ApiConfiguration device = new ApiConfiguration(Vendor2.ZEBRA, 29, true, true, false,
                Optional.<DeviceModel>absent(), mdms, mdms, EnumSet.noneOf(DeviceModel2.class), null);
        List<Module> used = new ArrayList<>();
        for (Module module : new ModuleListBuilder(ModuleSetRegistry.fromModuleMap(
                ModuleRegistryFactory.createRegistryForAgent(toggles).getRegistrations()).buildConfiguration(device))
                .buildModules(RuntimeEnvironment.getApplication(), toggles)) {
            // as ZebraPersistentStorageTest: the Zebra Plus install module is left out, with no package adapter
            if (!(module instanceof PlusApplicationInstallationModule)) {
                used.add(module);
            }
        }
        used.add(new AbstractModule() {
            @Override
            protected void configure() {
                bind(PackageManagerAdapter.class).to(NoopPackageManagerAdapter.class);
            }
        });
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
        AggregateModule aggregate = new AggregateModule(Arrays.<ModuleVisitor>asList(new AnyConnectVpnModule(),
                new ActionBindingsInstaller(), new AlertBindingsInstaller()));
        aggregate.addModules(used);
        return Guice.createInjector(Stage.PRODUCTION, aggregate);
    }
}
