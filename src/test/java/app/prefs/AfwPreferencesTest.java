package app.prefs;

import app.logging.LogDispatcher;
import app.logging.LoggingModule;
import wifi.toggle.ToggleManagerModule;
import app.modules.ModuleVisitor;
import app.modules.AggregateModule;
import app.modules.ActionBindingsInstaller;
import android.os.Handler;
import android.os.Looper;

import com.google.inject.Module;
import java.util.List;
import net.quaritor.mobicontrol.core.AndroidCoreModule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.common.base.Optional;
import com.google.inject.Guice;
import com.google.inject.Injector;

import java.util.Collections;
import java.util.EnumSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import net.quaritor.mobicontrol.InjectorAccess;
import garvanix.StubApplicationStateWrapper;

import app.modules.ModuleListBuilder;
import app.modules.ModuleSetRegistry;
import app.policy.ApiConfiguration;
import app.policy.DeviceModel;
import app.policy.DeviceModel2;
import app.policy.Vendor2;
import app.util2.PreferenceEditor;
import app.util2.PreferenceStore;
import app.util2.ValueLookup;
import net.quaritor.mobicontrol.ModuleRegistryFactory;
import wifi.toggle.NoOpToggleSource;
import wifi.toggle.ToggleManager;

/**
 * The preference stores as the agent's injector hands them out: what a store holds outlives the
 * injector that wrote it, and an editor built to clear replaces the whole store.
 */
@RunWith(RobolectricTestRunner.class)
public class AfwPreferencesTest {

    private static Injector startAgent() {
        // The state that does nothing: this test's application, the first of its JVM or not, starts no
        // program of its own beside the injector built here.
        InjectorAccess.setApplicationState(new StubApplicationStateWrapper());
        ToggleManager toggleManager = new ToggleManager(new NoOpToggleSource());
        ApiConfiguration device = new ApiConfiguration(Vendor2.GOOGLE, 30, false, false, false,
                Optional.<DeviceModel>absent(), EnumSet.of(DeviceModel2.AFW_MANAGED_DEVICE),
                Collections.<DeviceModel2>emptySet(), Collections.<DeviceModel2>emptySet(), null);
        List<Module> modules = new ModuleListBuilder(ModuleSetRegistry
                .fromModuleMap(ModuleRegistryFactory.createRegistryForAgent(toggleManager).getRegistrations())
                .buildConfiguration(device)).buildModules(RuntimeEnvironment.getApplication(), toggleManager);
        // The agent's provider adds the core bindings to the chosen modules (AgentInjectorProvider).
        modules.add(new AndroidCoreModule(RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper())));
        // As ModuleInjectorProvider does: the toggle manager and the shared binders (visitors).
        modules.add(new ToggleManagerModule(toggleManager));
        // the provider's logging bindings (the program's log dispatcher)
        modules.add(new LoggingModule(() -> new LogDispatcher(Collections.emptyList())));
        // and the detected configuration with its listener (InstanceBindingModule)
        modules.add(new app.modules.InstanceBindingModule(new app.policy.RcStateListener() {
            @Override public void onReset() { }
            @Override public void onConfigurationSet(ApiConfiguration configuration) { }
            @Override public void onMdmEnabled(DeviceModel2 mdm) { }
            @Override public void onMdmDisabled(DeviceModel2 mdm) { }
            @Override public void onRcApiChanged(app.policy.RcApi rcApi) { }
        }, new app.policy.AgentConfiguration(device, new app.policy.RcConfiguration(app.policy.RcApi.NONE,
                Collections.<app.policy.RcApi>emptyList(), null))));
        AggregateModule aggregate = new AggregateModule(java.util.Arrays.<ModuleVisitor>asList(new app.vpn.AnyConnectVpnModule(), new ActionBindingsInstaller(), new app.modules.AlertBindingsInstaller()));
        aggregate.addModules(modules);
        return Guice.createInjector(aggregate);
    }

    @Test
    public void provisioningStateOutlivesARestart() {
        AfwPreferences preferences = startAgent().getInstance(AfwPreferences.class);
        assertEquals(ProvisionStage.NOT_PROVISION, preferences.getProvisionState());
        assertFalse(preferences.isProvisioned());
        assertFalse(preferences.isCopeDevice());

        preferences.setProvisionStage(ProvisionStage.COMPLETED_PROVISION);
        preferences.setCope(true);

        AfwPreferences afterRestart = startAgent().getInstance(AfwPreferences.class);
        assertTrue(afterRestart.isProvisioned());
        assertEquals(ProvisionStage.COMPLETED_PROVISION.getStage(), afterRestart.getStage());
        assertTrue(afterRestart.isCopeEnabled());
    }

    @Test
    public void aClearingEditorReplacesTheStoreAndAPlainOneChangesOnlyItsKeys() {
        PreferenceStore store = startAgent().getInstance(ValueLookup.class).resolveDefault("rules");
        assertTrue(store.apply(new PreferenceEditor(false).putString("a", "1").putInt("b", 2)));
        assertTrue(store.apply(new PreferenceEditor(false).putBoolean("c", true).remove("a")));
        assertEquals(null, store.getString("a", null));
        assertEquals(2, store.getInt("b", 0));
        assertTrue(store.getBoolean("c", false));

        store.apply(new PreferenceEditor(true).putLong("d", 4L));
        assertEquals(Collections.singleton("d"), store.keys());
        assertEquals(4L, store.getLong("d", 0L));
    }
}
