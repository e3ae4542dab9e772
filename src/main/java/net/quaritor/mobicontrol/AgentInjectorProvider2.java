/*
 * Builds the app's Guice injector in two phases. First, createCoreComponent assembles an MDM
 * resolver from the real detectors, package checker, metadata reader and device build data. Its
 * other collaborators are stubs: preference stores that hold nothing, a server-version store that
 * reports an empty version and drops writes, and an asset reader whose streams are empty. get()
 * loads the API configuration from that resolver and uses it to label the log dispatcher and to
 * choose the management modules. Those modules, a system module and the script-command visitor are
 * combined into one aggregate module and handed to Guice.
 */
package net.quaritor.mobicontrol;

import android.annotation.SuppressLint;
import android.app.Application;
import android.os.Build;

import app.logging.LogDispatcher;

import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Provider;
import com.google.inject.Stage;

import app.bootstrap2.DirectBootCommandsModule;
import app.bootstrap2.SystemModule;

import app.remotecontrol.ServerVersionStore;

import app.util2.DeviceInfo2;
import app.util2.NoOpPreferences;
import app.util2.PreferenceStore;
import app.util2.StreamOpener;
import app.util2.ValueLookup;

import app.policy.ApiConfiguration;
import app.policy.AssetReader;
import app.policy.DeviceMdmResolver;
import app.policy.ManagementLabeler;
import app.policy.MdmConfigurationLoader;
import app.policy.RcSettingsStore;

import app.galmerio.MdmDetector;

import app.permission.PermissionChecker;

import app.messagebus.MessageBusModule;

import app.modules.AggregateModule;
import app.modules.BaseDetectorProvider;
import app.modules.ModuleRegistry;
import app.modules.ModuleVisitor;
import app.modules.ScriptCommandInstaller;

import device.control.AdvantechCasioWipeModule;
import device.control.AfwFactoryResetModule;
import device.control.DirectBootFactoryResetModule;
import device.control.DirectBootFactoryResetModule2;
import device.control.DirectBootFactoryResetModule3;
import device.control.DirectBootWipeModule;
import device.control.DirectBootWipeModule2;
import device.control.LgDirectBootModule;
import device.control.SonyDirectBootModule;

import wifi.toggle.ToggleManager;

import app.afw.AfwPackageChecker;
import app.afw.PackageInfoProvider;

import service.ServiceModule;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import net.quaritor.mobicontrol.admin.AfwOompDevicePolicyManagerHandlerModule;
import net.quaritor.mobicontrol.admin.Android110DevicePolicyManagerHandlerModule;
import net.quaritor.mobicontrol.admin.Android140DevicePolicyManagerHandlerModule;
import net.quaritor.mobicontrol.admin.Android50DevicePolicyManagerHandlerModule;
import net.quaritor.mobicontrol.admin.Android80DevicePolicyManagerHandlerModule;
import net.quaritor.mobicontrol.admin.Android90DevicePolicyManagerHandlerModule;
import net.quaritor.mobicontrol.admin.DevicePolicyManagerHandlerModule;
import net.quaritor.mobicontrol.auth.Afw80DirectBootResetPasscodeServiceModule;
import net.quaritor.mobicontrol.auth.GenericDirectBootResetPasscodeServiceModule;

@SuppressWarnings({"squid:S2887", "checkstyle:unchecked", "checkstyle:FinalParameters"})
public class AgentInjectorProvider2 extends BaseDetectorProvider implements Provider<Injector> {
    // Supplies the log dispatcher. get() sets its prefix to the management label, and the same
    // provider is handed to SystemModule so the injector shares it.
    private final Provider<LogDispatcher> agentProvider;

    // The application and toggle manager go to the base class; the context and
    // applicationMetaDataReader used below are inherited fields and are not set here.
    protected AgentInjectorProvider2(
            final Application application,
            final Provider<LogDispatcher> agentProvider,
            final ToggleManager toggleManager) {
        super(application, toggleManager);
        this.agentProvider = agentProvider;
    }

    // Builds a fresh list on each call, holding only the script-command installer, which
    // AggregateModule receives as its visitor list.
    private static List<ModuleVisitor> createModuleVisitors() {
        final List<ModuleVisitor> result = new ArrayList<>();
        result.add(new ScriptCommandInstaller());
        return result;
    }

    // Each call builds a new resolver graph; nothing is cached between calls. The package checker
    // is initialized before it is passed to the resolver, so the resolver only ever receives an
    // initialized checker.
    protected MdmConfigurationLoader createCoreComponent() {
        List<MdmDetector> mdmDetectors = getMdmDetectors();
        // Because the lookup is a NoOpStoreFactory, every store this settings object resolves is a
        // NoOpPreferences. A second, separate NoOpStoreFactory is passed to the resolver below.
        RcSettingsStore rcSettingsStore = new RcSettingsStore(new NoOpStoreFactory());

        PackageInfoProvider packageDataProvider = new PackageInfoProvider(context.getPackageManager(), context.getPackageName());
        PermissionChecker permissionChecker = new PermissionChecker(context);
        AfwPackageChecker afwPackageChecker = new AfwPackageChecker(context.getPackageName(), packageDataProvider, permissionChecker);
        afwPackageChecker.initialize();
        // The SDK level, manufacturer and model are read at call time and passed by value, so the
        // resolver sees the device as it is when get() runs.
        DeviceMdmResolver deviceMdmResolver = new DeviceMdmResolver(context,
                new NoOpCallbacks(),
                new NoOpStoreFactory(),
                new AssetReader(new EmptyResourceLoader()),
                mdmDetectors,
                afwPackageChecker,
                rcSettingsStore,
                applicationMetaDataReader,
                Build.VERSION.SDK_INT,
                DeviceInfo2.getManufacturer(),
                DeviceInfo2.getModel());
        return new MdmConfigurationLoader(deviceMdmResolver);
    }

    // Registers module classes one by one into a new registry; the registry is returned as built.
    // The NewApi lint suppression covers the whole method.
    @Override
    @SuppressLint("NewApi")
    protected ModuleRegistry createModulesRegistry() {
        ModuleRegistry modules = new ModuleRegistry();
        modules.register(firebase.FirebaseModule.class);
        modules.register(MessageBusModule.class);
        modules.register(DirectBootCommandsModule.class);
        modules.register(DevicePolicyManagerHandlerModule.class);
        modules.register(Android50DevicePolicyManagerHandlerModule.class);
        modules.register(Android80DevicePolicyManagerHandlerModule.class);
        modules.register(Android90DevicePolicyManagerHandlerModule.class);

        modules.register(Android110DevicePolicyManagerHandlerModule.class);
        modules.register(Android140DevicePolicyManagerHandlerModule.class);

        modules.register(AfwOompDevicePolicyManagerHandlerModule.class);
        modules.register(ServiceModule.class);
        modules.register(AdvantechCasioWipeModule.class);
        modules.register(AfwFactoryResetModule.class);

        modules.register(DirectBootFactoryResetModule2.class);
        modules.register(DirectBootWipeModule2.class);
        modules.register(DirectBootFactoryResetModule.class);
        modules.register(DirectBootWipeModule.class);
        modules.register(LgDirectBootModule.class);

        modules.register(DirectBootFactoryResetModule3.class);

        modules.register(SonyDirectBootModule.class);

        // Direct boot passcode reset modules are registered last.
        modules.register(Afw80DirectBootResetPasscodeServiceModule.class);
        modules.register(GenericDirectBootResetPasscodeServiceModule.class);
        return modules;
    }

    // The steps must run in this order, because both the label and the management modules are
    // derived from the loaded apiConfiguration. Every call repeats the resolver work and returns a
    // new, independent injector.
    @Override
    public Injector get() {
        MdmConfigurationLoader mdmConfLoader = createCoreComponent();
        ApiConfiguration apiConfiguration = mdmConfLoader.loadConfiguration();

        final AggregateModule aggregateModule = new AggregateModule(createModuleVisitors());

        ManagementLabeler pm = new ManagementLabeler(apiConfiguration);
        // The prefix is set on the dispatcher before Guice.createInjector runs, and the same
        // dispatcher instance comes from agentProvider.
        agentProvider.get().setPrefix(pm.getLabel());

        final SystemModule systemModule = new SystemModule(context, agentProvider);

        aggregateModule.addModule(systemModule);

        aggregateModule.addModules(createManagementModules(apiConfiguration));

        // In PRODUCTION stage Guice creates singletons eagerly, so binding errors and failures in
        // singleton constructors are thrown from this call.
        return Guice.createInjector(Stage.PRODUCTION, aggregateModule);
    }

    // Each resolve method ignores its argument and returns a new NoOpPreferences, so two calls
    // never share a store instance.
    private static class NoOpStoreFactory implements ValueLookup {

        @Override
        public PreferenceStore resolveLocal(String key) {
            return new NoOpPreferences();
        }

        @Override
        public PreferenceStore resolveRemote(final String remoteSettings) {
            return new NoOpPreferences();
        }

        @Override
        public PreferenceStore resolveDefault(final String userId) {
            return new NoOpPreferences();
        }

        @Override
        public PreferenceStore resolveCurrent() {
            return new NoOpPreferences();
        }
    }

    // Reports the server version as an empty string and ignores both clear and set, so a value set
    // here is never read back.
    private static class NoOpCallbacks implements ServerVersionStore {
        @Override
        public String getServerVersion() {
            return "";
        }

        @Override
        public void clearServerVersion() {
            // do nothing
        }

        @Override
        public void setServerVersion(String version) {
            // do nothing
        }
    }

    // Returns a zero-length stream for any path, so the first read of any asset reaches end of
    // stream.
    private static class EmptyResourceLoader implements StreamOpener {

        @Override
        public InputStream open(String assetPath) {
            return new ByteArrayInputStream(new byte[0]);
        }
    }
}
