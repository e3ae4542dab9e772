/*
 * Builds the Guice injector using the splash-screen module registry. get() loads the API
 * configuration from device storage and pairs it with a remote-control configuration built from
 * RcApi.NONE and RcApi.all(). It logs the result, then gathers toggle, splash-screen context and
 * management modules into an AggregateModule and creates the injector in Stage.PRODUCTION. The
 * factory overrides return fixed choices: an empty visitor list, new RcModuleResolver instances
 * and a plain RemoteControlModule. Each get() call builds a new injector.
 */
package garvanix;

import android.app.Application;
import android.content.Context;

import app.logging.LogDispatcher;

import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Module;
import com.google.inject.Provider;
import com.google.inject.Stage;

import app.remotecontrol.RcDetectionCounter;
import app.remotecontrol.RcModuleResolver;
import app.remotecontrol.ServerVersionStore;

import app.permission.PermissionActions;

import app.policy.AgentConfiguration;
import app.policy.ApiConfiguration;
import app.policy.RcApi;
import app.policy.RcConfiguration;
import app.policy.RcSettingsStore;

import agent.storage.DeviceStorageFactory;

import wifi.toggle.ToggleManager;
import wifi.toggle.ToggleManagerModule;

import app.util2.StreamOpener;
import app.util2.ValueLookup;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.mobicontrol.ModuleRegistryFactory;

import app.kiosk.SplashScreenContextModule;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.modules.AggregateModule;
import app.modules.ModuleInjectorProvider;
import app.modules.ModuleRegistry;
import app.modules.ModuleVisitor;
import app.modules.RemoteControlModule;

public class AgentInjectorProvider extends ModuleInjectorProvider {
    private static final Logger LOG = LoggerFactory.getLogger(AgentInjectorProvider.class);
    /**
     * Kept for the application context and the package name used in get().
     */
    private final Application application;
    /**
     * This feeds the RcDetectionCounter built in get().
     */
    private final ValueLookup settings;

    public AgentInjectorProvider(Application application,
                                 ServerVersionStore serverVersionStore,
                                 ValueLookup settings,
                                 Provider<LogDispatcher> logDispatcherProvider,
                                 ToggleManager toggleManager,
                                 StreamOpener streamOpener,
                                 PermissionActions permissionActions) {
        super(
                application,
                serverVersionStore,
                settings,
                logDispatcherProvider,
                toggleManager,
                streamOpener,
                permissionActions
        );
        this.application = application;
        this.settings = settings;
    }

    @Override
    protected List<ModuleVisitor> createModuleVisitors() {
        // An empty list means the AggregateModule built in get() receives no visitors.
        return new ArrayList<>();
    }

    @Override
    protected ModuleRegistry createModulesRegistry() {
        return ModuleRegistryFactory.createRegistryForSplashScreen();
    }

    @Override
    protected RcModuleResolver createRcInputSimulatorModuleFactory() {
        return new RcModuleResolver();
    }

    @Override
    protected RcModuleResolver createRcModuleFactory() {
        return new RcModuleResolver();
    }

    @Override
    public Module enforceRcModule(RcConfiguration rcConfiguration, ApiConfiguration apiConfiguration) {
        // Both arguments are ignored, and every call returns a new RemoteControlModule.
        return new RemoteControlModule();
    }

    @Override
    public Injector get() {
        Context applicationContext = application.getApplicationContext();
        // Each call builds a fresh RcSettingsStore over a new DeviceStorageFactory and reads the
        // configuration from it before anything is logged.
        ApiConfiguration apiConfiguration = createAgentConfigurationManager(new RcSettingsStore(new DeviceStorageFactory(application))).loadConfiguration();

        // The detection counter reads from the same settings lookup that was passed to the
        // constructor.
        AgentConfiguration agent = new AgentConfiguration(
                apiConfiguration,
                new RcConfiguration(RcApi.NONE, RcApi.all(), new RcDetectionCounter(settings))
        );

        LOG.info("agent configuration: {}", agent);
        LOG.info("package: {}", application.getPackageName());
        LOG.info("version: {}.{}.{}", 2026, 10, 1250);

        AggregateModule module = new AggregateModule(createModuleVisitors());

        module.addModule(new ToggleManagerModule(toggleRouter));
        module.addModule(new SplashScreenContextModule(applicationContext));
        // Management modules come from createManagementModules() for the loaded configuration and
        // are added after the two fixed modules.
        module.addModules(createManagementModules(agent.getConfiguration()));

        // Stage.PRODUCTION creates singletons eagerly. A failing singleton constructor or a
        // binding conflict, such as a duplicate MapBinder key, makes this call throw instead of
        // failing later.
        return Guice.createInjector(Stage.PRODUCTION, module);
    }
}
