package app.shortcut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.common.base.Optional;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Module;
import com.motorolasolutions.emdk.proxyframework.ISettingsService;

import app.logging.LogDispatcher;
import app.logging.LoggingModule;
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
import garvanix.StubApplicationStateWrapper;
import net.quaritor.mobicontrol.InjectorAccess;
import net.quaritor.mobicontrol.ModuleRegistryFactory;
import net.quaritor.mobicontrol.core.AndroidCoreModule;
import net.quaritor.mobicontrol.start.AndroidImplicitServiceBindShadow;
import wifi.toggle.NoOpToggleSource;
import wifi.toggle.ToggleManager;
import wifi.toggle.ToggleManagerModule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * "bindshortcut KEY [INTENT]" on a Motorola MX device (ShortcutModule; the agent can't be started as a Motorola
 * device on Robolectric, so the registry's modules for it are built as the provider builds them): the key is
 * bound to the intent, or cleared without one, through the maker's settings service; no key fails.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AndroidImplicitServiceBindShadow.class)
public class MotorolaShortcutScriptTest {
    private final List<String> calls = new CopyOnWriteArrayList<>();

    private static void await(String what, BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(what, condition.getAsBoolean());
    }

    @Test
    public void theServerBindsAndClearsAShortcutKey() throws Exception {
        // The state that does nothing: this test's application starts no program beside the injector built here.
        InjectorAccess.setApplicationState(new StubApplicationStateWrapper());
        // Motorola MX devices run Android 4, which binds a service by its action alone (the maker's settings
        // service is found so); the shadow applies Android 5's rule by the app's target SDK.
        RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion = 19;
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(ISettingsService.class.getName()),
                new ComponentName("com.motorolasolutions.emdk.proxyframework", "SettingsService"),
                new SettingsService());
        ScriptService scripts = motorolaInjector().getInstance(ScriptService.class);

        assertEquals(ScriptResult.OK, scripts.execute("bindshortcut c \"#Intent;action=android.intent.action.DIAL;end\""));
        await("bound", () -> calls.equals(List.of("update c android.intent.action.DIAL")));

        assertEquals(ScriptResult.OK, scripts.execute("bindshortcut c"));
        await("cleared", () -> calls.equals(List.of("update c android.intent.action.DIAL", "clear c")));

        assertEquals(ScriptResult.FAILED, scripts.execute("bindshortcut"));
        assertEquals(2, calls.size());
    }

    /** The maker's settings service: records the shortcut calls. */
    private final class SettingsService extends ISettingsService.Stub {
        @Override public void clearShortcut(char shortcut) { calls.add("clear " + shortcut); }
        @Override public void updateShortcut(char shortcut, Intent intent) { calls.add("update " + shortcut + " " + intent.getAction()); }
        @Override public boolean eraseSDCard() { return false; }
        @Override public String getCurrentLocale() { return ""; }
        @Override public boolean mountSDCard() { return false; }
        @Override public void setBackgroundDataSetting(boolean enabled) { }
        @Override public void setBacklightBrightness(int level) { }
        @Override public boolean setCurrentLocale(String locale) { return false; }
        @Override public void setLocationProviderEnabled(String provider, boolean enabled) { }
        @Override public void setTime(long time) { }
        @Override public void setTimeZone(String timeZone) { }
        @Override public boolean unMountSDCard() { return false; }
    }

    /** The injector of the modules that the registry chooses for a Motorola MX 3.2.1 device, as the agent's provider builds it. */
    private static Injector motorolaInjector() {
        ToggleManager toggles = new ToggleManager(new NoOpToggleSource());
        EnumSet<DeviceModel2> mdms = EnumSet.of(DeviceModel2.MOTOROLA_MX321);
        ApiConfiguration device = new ApiConfiguration(Vendor2.MOTOROLA, 28, false, false, false,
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
        used.add(new LoggingModule(() -> new LogDispatcher(Collections.emptyList())));
        AggregateModule aggregate = new AggregateModule(Arrays.<ModuleVisitor>asList(new AnyConnectVpnModule(), new ActionBindingsInstaller(), new AlertBindingsInstaller()));
        aggregate.addModules(used);
        return Guice.createInjector(aggregate);
    }
}
