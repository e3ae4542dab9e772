package net.quaritor.mobicontrol.appcontrol;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import app.logging.LogDispatcher;
import app.logging.LoggingModule;
import android.os.Handler;
import android.os.Looper;
import com.google.common.base.Optional;
import com.google.inject.Guice;
import com.google.inject.Injector;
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
import net.quaritor.mobicontrol.core.AndroidCoreModule;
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
import app.zebra.ZebraMxFrameworkClient;
import packager.PackageFileMover;
import packager.PackageFileStore;
import static org.junit.Assert.assertEquals;

/**
 * Clearing an app's data on a Zebra EMDK device on Android 8.1 (the agent can't be started as one on
 * Robolectric: the registry's modules for it, as the agent's provider builds them): the application
 * service's data wipe, which the kiosk's sign-out and the JavaScript app namespace call, goes to the
 * MX framework as an AppMgr ClearApplicationUserData request for the package, and the framework's
 * answer decides the result.
 */
@RunWith(RobolectricTestRunner.class)
public class ZebraEmdkAppDataWipeTest {
    private final List<String> sent = new ArrayList<>();
    private String answer;

    @Test
    public void theAppsDataIsClearedThroughTheMxFramework() throws Exception {
        ApplicationService service = emdkInjector().getInstance(ApplicationService.class);
        answer = "<wap-provisioningdoc><characteristic type=\"AppMgr\"/></wap-provisioningdoc>";
        assertTrue(service.wipeApplicationData("com.example.mail"));
        assertEquals(1, sent.size());
        assertTrue(sent.get(0), sent.get(0).contains("<parm name=\"Action\" value=\"ClearApplicationUserData\"/>")
                && sent.get(0).contains("<parm name=\"Package\" value=\"com.example.mail\"/>"));

        answer = "<wap-provisioningdoc><characteristic-error type=\"AppMgr\" desc=\"failed\"/></wap-provisioningdoc>";
        assertFalse(service.wipeApplicationData("com.example.mail"));
    }

    private Injector emdkInjector() {
        // The state that does nothing: this test's application, the first of its JVM or not, starts no
        // program of its own beside the injector built here.
        InjectorAccess.setApplicationState(new StubApplicationStateWrapper());
        ToggleManager toggles = new ToggleManager(new NoOpToggleSource());
        EnumSet<DeviceModel2> mdms = EnumSet.of(DeviceModel2.ZEBRA_EMDK);
        ApiConfiguration device = new ApiConfiguration(Vendor2.GOOGLE, 27, true, true, false,
                Optional.<DeviceModel>absent(), mdms, mdms, EnumSet.noneOf(DeviceModel2.class), null);
        ModuleBundle bundle = ModuleSetRegistry.fromModuleMap(
                ModuleRegistryFactory.createRegistryForAgent(toggles).getRegistrations()).buildConfiguration(device);
        List<Module> used = new ArrayList<>();
        for (Module module : new ModuleListBuilder(bundle).buildModules(RuntimeEnvironment.getApplication(), toggles)) {
            used.add(module);
        }
        // the package file store that this job does not use, bound for this device by no registered module
        used.add(binder -> binder.bind(PackageFileMover.class).to(PackageFileStore.class));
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
        // the device's MX framework service
        Module mx = binder -> binder.bind(ZebraMxFrameworkClient.class).toInstance(new ZebraMxFrameworkClient() {
            @Override
            public String processXML(String xml) {
                sent.add(xml);
                return answer;
            }

            @Override
            public String getValue(String attributeId) {
                return "";
            }
        });
        return Guice.createInjector(Stage.PRODUCTION, com.google.inject.util.Modules.override(aggregate).with(mx));
    }
}
