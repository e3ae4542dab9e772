package agent.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.logging.LogDispatcher;
import app.logging.LoggingModule;
import android.os.Handler;
import android.os.Looper;

import com.google.common.base.Optional;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.inject.Module;
import com.google.inject.Stage;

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
import app.vpn.AnyConnectVpnModule;
import net.quaritor.mobicontrol.ModuleRegistryFactory;
import net.quaritor.mobicontrol.appcontrol.NoopPackageManagerAdapter;
import net.quaritor.mobicontrol.appcontrol.PackageManagerAdapter;
import net.quaritor.mobicontrol.appcontrol.PlusApplicationInstallationModule;
import com.google.inject.AbstractModule;
import net.quaritor.mobicontrol.core.AndroidCoreModule;
import packager.PackageFileMover;
import packager.PackageFileStore;
import wifi.toggle.NoOpToggleSource;
import wifi.toggle.ToggleManager;
import wifi.toggle.ToggleManagerModule;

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

/**
 * A Zebra MX 3.2.1 device (the agent can't be started as one on Robolectric: the registry's modules
 * for it, as the agent's provider builds them): the Zebra storage module keeps the agent's data and
 * package backups in the persistent enterprise folder, where the data is still to be persisted on a
 * first start.
 */
@RunWith(RobolectricTestRunner.class)
public class ZebraPersistentStorageTest {

    @Test
    public void theZebraDeviceKeepsItsDataInThePersistentFolder() {
        Injector injector = zebraInjector();
        assertEquals("/enterprise/usr/mobicontrol", injector.getInstance(Key.get(String.class, StorageDirectory.class)));
        assertTrue(injector.getInstance(PackageFileMover.class) instanceof PackageFileStore);

        PersistenceFeature persistence = injector.getInstance(PersistenceFeature.class);
        assertTrue(persistence instanceof DefaultPersistenceFeature);
        assertTrue(persistence.needsPersistence());
        assertFalse(persistence.needsReinforcement());
    }

    /** The injector the agent's provider builds on a Zebra MX 3.2.1 device, from the registry's modules for it. */
    public static Injector zebraInjector() {
        // The state that does nothing: this test's application, the first of its JVM or not, starts no
        // program of its own beside the injector built here.
        InjectorAccess.setApplicationState(new StubApplicationStateWrapper());
        ToggleManager toggles = new ToggleManager(new NoOpToggleSource());
        EnumSet<DeviceModel2> mdms = EnumSet.of(DeviceModel2.ZEBRA_MX321);
        ApiConfiguration device = new ApiConfiguration(Vendor2.ZEBRA, 35, true, true, false,
                Optional.<DeviceModel>absent(), mdms, mdms, EnumSet.noneOf(DeviceModel2.class), null);
        ModuleBundle bundle = ModuleSetRegistry.fromModuleMap(
                ModuleRegistryFactory.createRegistryForAgent(toggles).getRegistrations()).buildConfiguration(device);
        List<Module> used = new ArrayList<>();
        for (Module module : new ModuleListBuilder(bundle).buildModules(RuntimeEnvironment.getApplication(), toggles)) {
            // appcontrol's Zebra 7.0 module and the Zebra Plus install module are both chosen for this
            // device and bind the installation managers twice; the 7.0 one's package manager adapter
            // is bound nowhere for it (appcontrol's, left): the 7.0 one is kept, with no adapter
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
        AggregateModule aggregate = new AggregateModule(Arrays.<ModuleVisitor>asList(new AnyConnectVpnModule(), new ActionBindingsInstaller(), new AlertBindingsInstaller()));
        aggregate.addModules(used);
        return Guice.createInjector(Stage.PRODUCTION, aggregate);
    }
}
