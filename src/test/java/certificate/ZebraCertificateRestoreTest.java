package certificate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;

import android.os.Handler;
import android.os.Looper;
import android.security.keystore.AndroidKeyStoreStandIn;

import com.google.common.base.Optional;
import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Module;
import com.google.inject.Stage;
import com.symbol.proxyapi.bridge.CertInstaller;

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
import app.script.ScriptResult;
import app.script.ScriptService;
import app.vpn.AnyConnectVpnModule;
import garvanix.StubApplicationStateWrapper;
import net.quaritor.mobicontrol.InjectorAccess;
import net.quaritor.mobicontrol.ModuleRegistryFactory;
import net.quaritor.mobicontrol.ServerCheckInTest;
import net.quaritor.mobicontrol.appcontrol.NoopPackageManagerAdapter;
import net.quaritor.mobicontrol.appcontrol.PackageManagerAdapter;
import net.quaritor.mobicontrol.appcontrol.PlusApplicationInstallationModule;
import net.quaritor.mobicontrol.core.AndroidCoreModule;
import wifi.toggle.NoOpToggleSource;
import wifi.toggle.ToggleManager;
import wifi.toggle.ToggleManagerModule;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * A Zebra MX 3.2.1 device (the agent can't be started as one on Robolectric: the registry's modules
 * for it, as the agent's provider builds them), its certificates held by Zebra's certificate
 * installer: when the installer's stores were reset (the agent's master certificate is gone), the
 * user unlocking the device (USER_PRESENT) puts the certificates the agent imported back into them
 * (CertificateRestorer).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ZebraCertificateRestoreTest.CertInstallerShadow.class,
        instrumentedPackages = "com.symbol.proxyapi.bridge")
public class ZebraCertificateRestoreTest {

    /** Zebra's certificate installer service, ready, with its stores. */
    @Implements(CertInstaller.class)
    public static class CertInstallerShadow {
        static final Map<String, byte[]> STORES = new ConcurrentHashMap<>();

        @Implementation
        protected boolean isServiceReady() {
            return true;
        }

        @Implementation
        protected byte[] getCACertificateInfo(String alias, String store) {
            return STORES.get(store + "/" + alias);
        }

        @Implementation
        protected byte[] getClientCertificateInfo(String alias) {
            return null;
        }

        @Implementation
        protected boolean installCACertificate(String alias, byte[] certificate, String store) {
            STORES.put(store + "/" + alias, certificate);
            return true;
        }

        @Implementation
        protected boolean installClientCertificate(String alias, byte[] certificate) {
            return false;
        }
    }

    @Test
    public void theImportedCertificateGoesBackWhenTheUserUnlocksTheDeviceAfterAReset() throws Exception {
        CertInstallerShadow.STORES.clear();
        // The device's key store, which Android gives every app process and Robolectric lacks.
        AndroidKeyStoreStandIn.install();
        Injector injector = zebraInjector();
        byte[] ca = Base64.getDecoder().decode(CertImportTest.CA);
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "root.cer");
        Files.write(file.toPath(), ca);
        String trusted = "TrustedStore/TestRootCA17DD4F43514F1ABE9BA73E1F9860947F63649141";
        String keyStore = "KeyStore/TestRootCA17DD4F43514F1ABE9BA73E1F9860947F63649141";

        assertEquals(ScriptResult.OK, injector.getInstance(ScriptService.class)
                .execute("certimport -cert \"" + file.getPath() + "\" -ctype cert"));
        assertEquals(Set.of(trusted, keyStore), CertInstallerShadow.STORES.keySet());

        // The installer's stores are reset; the user unlocks the device.
        CertInstallerShadow.STORES.clear();
        injector.getInstance(MessageBus.class).sendMessage(
                Message2.forDestination("net.quaritor.mobicontrol.BroadcastReceiver.USER_PRESENT"));
        ServerCheckInTest.await(() -> CertInstallerShadow.STORES.size() == 2);
        assertArrayEquals(ca, CertInstallerShadow.STORES.get(trusted));
        assertArrayEquals(ca, CertInstallerShadow.STORES.get(keyStore));
    }

    private static Injector zebraInjector() {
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
            // as in agent.storage.ZebraPersistentStorageTest: the Zebra 7.0 install module is kept, with no adapter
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
        used.add(new LoggingModule(() -> new LogDispatcher(Collections.emptyList())));
        AggregateModule aggregate = new AggregateModule(Arrays.<ModuleVisitor>asList(new AnyConnectVpnModule(), new ActionBindingsInstaller(), new AlertBindingsInstaller()));
        aggregate.addModules(used);
        return Guice.createInjector(Stage.PRODUCTION, aggregate);
    }
}
