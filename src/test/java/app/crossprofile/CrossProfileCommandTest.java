package app.crossprofile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.UserManager;

import afw.amapi.ProvisioningController;
import agent.storage.DeviceStorageFactory;
import afw.provisioning.ManagedProfileProvisioner;
import app.logging.LogDispatcher;
import app.logging.LoggingModule;
import app.featurecontrol.RestrictionController;
import app.featurecontrol.UserRestrictionFeature;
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

import com.google.common.base.Optional;
import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.inject.Module;

import net.quaritor.mobicontrol.ds.message.DsMessage;
import garvanix.StubApplicationStateWrapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import net.quaritor.mobicontrol.InjectorAccess;
import net.quaritor.mobicontrol.ModuleRegistryFactory;
import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.core.AndroidCoreModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import wifi.toggle.NoOpToggleSource;
import wifi.toggle.ToggleManager;
import wifi.toggle.ToggleManagerModule;

/**
 * "crosprofilecomm" on an Android 11 work profile (CrossProfileCommModule, the registry's choice there): "add" lets
 * the packages talk across the profiles (the profile owner's cross-profile packages), "remove" takes one away,
 * "list" reports the platform's set to the event log, "reset" empties it; no argument fails.
 */
@RunWith(RobolectricTestRunner.class)
public class CrossProfileCommandTest {
    @Test
    public void theScriptSetsThePackagesThatTalkAcrossTheProfiles() throws Exception {
        Injector injector = workProfileInjector();
        ComponentName admin = injector.getInstance(Key.get(ComponentName.class, Admin.class));
        DevicePolicyManager dpm = (DevicePolicyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.DEVICE_POLICY_SERVICE);
        shadowOf(dpm).setProfileOwner(admin);
        ScriptService scripts = injector.getInstance(ScriptService.class);

        assertEquals(ScriptResult.OK, scripts.execute("crosprofilecomm add com.example.one com.example.two"));
        assertEquals(Set.of("com.example.one", "com.example.two"), dpm.getCrossProfilePackages(admin));
        assertEquals(ScriptResult.OK, scripts.execute("crosprofilecomm REMOVE com.example.one"));
        assertEquals(Set.of("com.example.two"), dpm.getCrossProfilePackages(admin));

        List<String> listed = new CopyOnWriteArrayList<>();
        injector.getInstance(MessageBus.class).subscribe("net.quaritor.mobicontrol.dsNotification.event_log", message -> {
            String text = ((DsMessage) message.getExtras().getObject("message")).getText();
            if (text.startsWith("Cross-profile communication packages")) {
                listed.add(text);
            }
        });
        assertEquals(ScriptResult.OK, scripts.execute("crosprofilecomm list"));
        long deadline = System.currentTimeMillis() + 20_000;
        while (listed.isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertEquals(List.of("Cross-profile communication packages: com.example.two"), listed);

        assertEquals(ScriptResult.OK, scripts.execute("crosprofilecomm reset"));
        assertTrue(dpm.getCrossProfilePackages(admin).isEmpty());
        assertEquals(ScriptResult.FAILED, scripts.execute("crosprofilecomm"));
    }

    /**
     * The injector of the modules that the registry chooses for an Android 11 work profile, as the agent's provider
     * builds it (Robolectric's work profile is not detected as one), the agent running in that profile.
     */
    public static Injector workProfileInjector() {
        return workProfileInjector(DeviceModel2.AFW_MANAGED_PROFILE);
    }

    /** The same, for a work profile of the given kind (an organisation-owned one, for one). */
    public static Injector workProfileInjector(DeviceModel2 profile) {
        // The state that does nothing: this test's application starts no program of its own beside this injector.
        InjectorAccess.setApplicationState(new StubApplicationStateWrapper());
        return profileInjector(profile);
    }

    /**
     * The same beside a program that the test started (a COPE device owner agent, the other side of the profile):
     * InjectorAccess keeps that program's injector; extra modules bind what no registered module binds there yet.
     */
    public static Injector profileInjector(DeviceModel2 profile, Module... extras) {
        // the agent runs in the work profile (its parent profile is the personal one)
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(UserManager.class)).setManagedProfile(true);
        ToggleManager toggles = new ToggleManager(new NoOpToggleSource());
        EnumSet<DeviceModel2> mdms = EnumSet.of(profile);
        ApiConfiguration device = new ApiConfiguration(Vendor2.GOOGLE, 30, false, false, false,
                Optional.<DeviceModel>absent(), mdms, mdms, EnumSet.noneOf(DeviceModel2.class), null);
        ModuleBundle bundle = ModuleSetRegistry.fromModuleMap(
                ModuleRegistryFactory.createRegistryForAgent(toggles).getRegistrations()).buildConfiguration(device);
        List<Module> used = new ArrayList<>();
        for (Module module : new ModuleListBuilder(bundle).buildModules(RuntimeEnvironment.getApplication(), toggles)) {
            used.add(module);
        }
        // Bindings that these jobs do not use and that no registered module binds on a work profile yet: the AMAPI
        // provisioning, and (on an organisation-owned profile) the user restrictions' controller of the factory reset
        // feature.
        used.add(new AbstractModule() {
            @Override
            protected void configure() {
                bind(ProvisioningController.class).to(ManagedProfileProvisioner.class);
                bind(RestrictionController.class).to(UserRestrictionFeature.class);
            }
        });
        used.add(new AndroidCoreModule(RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper())));
        used.add(new InstanceBindingModule(new RcStateListener() {
            @Override public void onReset() { }
            @Override public void onConfigurationSet(ApiConfiguration configuration) { }
            @Override public void onMdmEnabled(DeviceModel2 mdm) { }
            @Override public void onMdmDisabled(DeviceModel2 mdm) { }
            @Override public void onRcApiChanged(RcApi rcApi) { }
        }, new AgentConfiguration(device, new RcConfiguration(RcApi.NONE, Collections.<RcApi>emptyList(),
                new RcDetectionCounter(new DeviceStorageFactory(RuntimeEnvironment.getApplication()))))));
        used.addAll(Arrays.asList(extras));
        used.add(new ToggleManagerModule(toggles));
        used.add(new LoggingModule(() -> new LogDispatcher(Collections.emptyList())));
        AggregateModule aggregate = new AggregateModule(Arrays.<ModuleVisitor>asList(new AnyConnectVpnModule(),
                new ActionBindingsInstaller(), new AlertBindingsInstaller()));
        aggregate.addModules(used);
        return Guice.createInjector(aggregate);
    }
}
