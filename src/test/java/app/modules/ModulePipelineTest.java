package app.modules;

import app.logging.LogDispatcher;
import app.logging.LoggingModule;
import wifi.toggle.ToggleManagerModule;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.common.base.Optional;
import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Module;

import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.messagebus.MessageBus;
import app.policy.ApiConfiguration;
import app.policy.DeviceModel;
import app.policy.DeviceModel2;
import app.policy.Vendor2;
import garvanix.StubApplicationStateWrapper;
import net.quaritor.mobicontrol.InjectorAccess;
import net.quaritor.mobicontrol.ModuleRegistryFactory;
import net.quaritor.mobicontrol.core.AndroidCoreModule;
import wifi.toggle.NoOpToggleSource;
import wifi.toggle.ToggleManager;

/**
 * The module choice: the registry's classes, their annotations read into configurations, one
 * module chosen per id for the device and built through its public constructor.
 */
@RunWith(RobolectricTestRunner.class)
public class ModulePipelineTest {

    private final ToggleManager toggleManager = new ToggleManager(new NoOpToggleSource());

    @Before
    public void noProgramOfItsOwn() {
        // The state that does nothing: the application of these tests starts no program beside the injectors built here.
        InjectorAccess.setApplicationState(new StubApplicationStateWrapper());
    }

    private static ApiConfiguration device(Vendor2 vendor, int platform, DeviceModel2... active) {
        Set<DeviceModel2> mdms = active.length == 0 ? EnumSet.noneOf(DeviceModel2.class) : EnumSet.of(active[0], active);
        return new ApiConfiguration(vendor, platform, false, false, false, Optional.<DeviceModel>absent(), mdms,
                Collections.<DeviceModel2>emptySet(), Collections.<DeviceModel2>emptySet(), null);
    }

    private static ApiConfiguration signedDevice(Vendor2 vendor, int platform) {
        return new ApiConfiguration(vendor, platform, true, false, false, Optional.<DeviceModel>absent(),
                EnumSet.noneOf(DeviceModel2.class), Collections.<DeviceModel2>emptySet(),
                Collections.<DeviceModel2>emptySet(), null);
    }

    private List<Module> chosen(ModuleRegistry registry, ApiConfiguration device) {
        ModuleBundle bundle = ModuleSetRegistry.fromModuleMap(registry.getRegistrations()).buildConfiguration(device);
        return new ModuleListBuilder(bundle).buildModules(RuntimeEnvironment.getApplication(), toggleManager);
    }

    @Test
    public void theAgentRegistryBuildsAnInjectorForAPlainDevice() {
        Application application = RuntimeEnvironment.getApplication();
        List<Module> modules = chosen(ModuleRegistryFactory.createRegistryForAgent(toggleManager),
                device(Vendor2.GENERIC, 35));

        // The agent's provider adds the core bindings to the chosen modules (AgentInjectorProvider).
        modules.add(new AndroidCoreModule(application, new Handler(Looper.getMainLooper())));
        // As ModuleInjectorProvider does: the detected configuration and its listener (InstanceBindingModule).
        ApiConfiguration plain = device(Vendor2.GENERIC, 35);
        modules.add(new InstanceBindingModule(new app.policy.RcStateListener() {
            @Override public void onReset() { }
            @Override public void onConfigurationSet(ApiConfiguration configuration) { }
            @Override public void onMdmEnabled(DeviceModel2 mdm) { }
            @Override public void onMdmDisabled(DeviceModel2 mdm) { }
            @Override public void onRcApiChanged(app.policy.RcApi rcApi) { }
        }, new app.policy.AgentConfiguration(plain, new app.policy.RcConfiguration(app.policy.RcApi.NONE,
                Collections.<app.policy.RcApi>emptyList(), null))));
        // As ModuleInjectorProvider does: the toggle manager and the shared binders (visitors).
        modules.add(new ToggleManagerModule(toggleManager));
        // the provider's logging bindings (the program's log dispatcher)
        modules.add(new LoggingModule(() -> new LogDispatcher(Collections.emptyList())));
        AggregateModule aggregate = new AggregateModule(java.util.Arrays.<ModuleVisitor>asList(new app.vpn.AnyConnectVpnModule(), new ActionBindingsInstaller(), new app.modules.AlertBindingsInstaller()));
        aggregate.addModules(modules);
        Injector injector = Guice.createInjector(aggregate);
        assertSame(application, injector.getInstance(Context.class));
        assertSame(injector.getInstance(MessageBus.class), injector.getInstance(MessageBus.class));
    }

    @Test
    public void theModuleMatchingTheManagementModeAndPlatformWinsItsId() {
        ModuleRegistry registry = new ModuleRegistry();
        registry.register(PlainModule.class);
        registry.register(ManagedDeviceModule.class);

        assertEquals(ManagedDeviceModule.class,
                chosen(registry, device(Vendor2.GOOGLE, 30, DeviceModel2.AFW_MANAGED_DEVICE)).get(0).getClass());
        assertEquals(PlainModule.class, chosen(registry, device(Vendor2.GOOGLE, 30)).get(0).getClass());
        assertEquals(PlainModule.class,
                chosen(registry, device(Vendor2.GOOGLE, 25, DeviceModel2.AFW_MANAGED_DEVICE)).get(0).getClass());
        assertEquals(PlainModule.class,
                chosen(registry, device(Vendor2.SAMSUNG, 30, DeviceModel2.AFW_MANAGED_DEVICE)).get(0).getClass());
    }

    /**
     * Of the modules of one id that fit the device, the maker's wins over the platform-wide ones, then one that
     * needs the platform signature, then the one with the higher lowest version; a bounded highest version wins
     * over none; a bound the device is outside of leaves the module out.
     */
    @Test
    public void theMostSpecificFittingModuleWinsItsId() {
        ModuleRegistry registry = new ModuleRegistry();
        registry.register(PlainModule.class);
        registry.register(FromApi26Module.class);
        registry.register(UpToApi24Module.class);
        registry.register(SignedModule.class);
        registry.register(SamsungModule.class);

        assertEquals(PlainModule.class, chosen(registry, device(Vendor2.GOOGLE, 25)).get(0).getClass());
        assertEquals(FromApi26Module.class, chosen(registry, device(Vendor2.GOOGLE, 30)).get(0).getClass());
        assertEquals(UpToApi24Module.class, chosen(registry, device(Vendor2.GOOGLE, 23)).get(0).getClass());
        assertEquals(SignedModule.class, chosen(registry, signedDevice(Vendor2.GOOGLE, 30)).get(0).getClass());
        assertEquals(SamsungModule.class, chosen(registry, signedDevice(Vendor2.SAMSUNG, 30)).get(0).getClass());
        assertEquals(SamsungModule.class, chosen(registry, device(Vendor2.SAMSUNG, 23)).get(0).getClass());
    }

    /**
     * A module fits an Android Enterprise device only through its managed modes, the narrowest that names the
     * device's mode winning; on a device under no such mode the one with no managed modes wins.
     */
    @Test
    public void aManagedDeviceGetsTheModuleOfItsManagementMode() {
        ModuleRegistry registry = new ModuleRegistry();
        registry.register(LegacyModule.class);
        registry.register(AnyManagedModeModule.class);
        registry.register(ManagedProfileOnlyModule.class);
        registry.register(ManagedDeviceOnlyModule.class);

        assertEquals(ManagedDeviceOnlyModule.class,
                chosen(registry, device(Vendor2.GOOGLE, 30, DeviceModel2.AFW_MANAGED_DEVICE)).get(0).getClass());
        assertEquals(ManagedProfileOnlyModule.class,
                chosen(registry, device(Vendor2.GOOGLE, 30, DeviceModel2.AFW_MANAGED_PROFILE)).get(0).getClass());
        assertEquals(AnyManagedModeModule.class,
                chosen(registry, device(Vendor2.GOOGLE, 30, DeviceModel2.AFW_COPE_MANAGED_DEVICE)).get(0).getClass());
        assertEquals(LegacyModule.class, chosen(registry, device(Vendor2.GOOGLE, 30)).get(0).getClass());
    }

    @Test(expected = IllegalStateException.class)
    public void twoModulesWithTheSameAnnotationsCollide() {
        ModuleRegistry registry = new ModuleRegistry();
        registry.register(PlainModule.class);
        registry.register(PlainTwinModule.class);
    }

    @ModuleId("sample")
    @ManagedModes
    public static class PlainModule extends AbstractModule {
    }

    @ModuleId("sample")
    @ManagedModes
    public static class PlainTwinModule extends AbstractModule {
    }

    @ModuleId("sample")
    @ManagedModes
    @VersionRange(min = 26)
    public static class FromApi26Module extends AbstractModule {
    }

    @ModuleId("sample")
    @ManagedModes
    @VersionRange(max = 24)
    public static class UpToApi24Module extends AbstractModule {
    }

    @ModuleId("sample")
    @ManagedModes
    @ModuleMarker
    public static class SignedModule extends AbstractModule {
    }

    @ModuleId("sample")
    @ManagedModes
    @DetectorGroup(Vendor2.SAMSUNG)
    public static class SamsungModule extends AbstractModule {
    }

    @ModuleId("modes")
    public static class LegacyModule extends AbstractModule {
    }

    @ModuleId("modes")
    @ManagedModes
    public static class AnyManagedModeModule extends AbstractModule {
    }

    @ModuleId("modes")
    @ManagedModes(DeviceModel2.AFW_MANAGED_PROFILE)
    public static class ManagedProfileOnlyModule extends AbstractModule {
    }

    @ModuleId("modes")
    @ManagedModes(DeviceModel2.AFW_MANAGED_DEVICE)
    public static class ManagedDeviceOnlyModule extends AbstractModule {
    }

    @ModuleId("sample")
    @RecipeGroup(DeviceModel2.AFW_MANAGED_DEVICE)
    @DetectorGroup(Vendor2.GOOGLE)
    @VersionRange(min = 26)
    public static class ManagedDeviceModule extends AbstractModule {
        public ManagedDeviceModule(Context context) {
        }
    }
}
