package app.featurecontrol;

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
import com.google.inject.TypeLiteral;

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
import app.settings.SettingsStorage;
import app.settings.StorageValue;
import app.vpn.AnyConnectVpnModule;
import net.quaritor.mobicontrol.ModuleRegistryFactory;
import net.quaritor.mobicontrol.core.AndroidCoreModule;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;
import wifi.toggle.NoOpToggleSource;
import wifi.toggle.ToggleManager;
import wifi.toggle.ToggleManagerModule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import net.quaritor.mobicontrol.InjectorAccess;
import garvanix.StubApplicationStateWrapper;

/**
 * A Galmerio MDM 3 device (the agent can't be started as one on Robolectric: the registry's modules
 * for it, as the agent's provider builds them): DisableRoamingSyncing ("disable-roaming-sync-feature",
 * RoamingSyncFeatureModule) is the roaming sync bit of the Galmerio policy's cellular restriction.
 */
@RunWith(RobolectricTestRunner.class)
public class GalmerioRoamingSyncTest {

    @Test
    public void roamingSyncIsTheRoamingSyncBitOfTheCellularRestriction() {
        Injector injector = galmerioInjector();
        // taken once, as FeatureControlPolicy holds it: each step keeps its own policy manager
        Set<PolicyStep> steps = injector.getInstance(Key.get(new TypeLiteral<Set<PolicyStep>>() { }, FeatureSetBinding.class));
        PolicyStep roamingSync = null;
        for (PolicyStep step : steps) {
            if (step instanceof DisableRoamingSyncingFeature) {
                roamingSync = step;
            }
        }

        apply(injector, steps, "1");
        assertTrue(((DisableRoamingSyncingFeature) roamingSync).currentFeatureState());

        apply(injector, steps, "0");
        assertFalse(((DisableRoamingSyncingFeature) roamingSync).currentFeatureState());
    }

    /** The DeviceFeature key written as the server writes it, and the feature set walked as FeatureControlPolicy walks it. */
    private static void apply(Injector injector, Set<PolicyStep> steps, String value) {
        injector.getInstance(SettingsStorage.class).setValue(DeviceFeature.createKey("DisableRoamingSyncing"), StorageValue.fromString(value));
        steps.forEach(injector.getInstance(FeatureStateListener.class)::refreshFeature);
    }

    private static Injector galmerioInjector() {
        // The state that does nothing: this test's application, the first of its JVM or not, starts no
        // program of its own beside the injector built here.
        InjectorAccess.setApplicationState(new StubApplicationStateWrapper());
        ToggleManager toggles = new ToggleManager(new NoOpToggleSource());
        EnumSet<DeviceModel2> mdms = EnumSet.of(DeviceModel2.GALMERIO_MDM3);
        ApiConfiguration device = new ApiConfiguration(Vendor2.GALMERIO, 35, true, true, false,
                Optional.<DeviceModel>absent(), mdms, mdms, EnumSet.noneOf(DeviceModel2.class), null);
        ModuleBundle bundle = ModuleSetRegistry.fromModuleMap(
                ModuleRegistryFactory.createRegistryForAgent(toggles).getRegistrations()).buildConfiguration(device);
        List<Module> used = new ArrayList<>();
        for (Module module : new ModuleListBuilder(bundle).buildModules(RuntimeEnvironment.getApplication(), toggles)) {
            used.add(module);
        }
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
