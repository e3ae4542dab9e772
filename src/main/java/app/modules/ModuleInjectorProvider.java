/*
 * Builds the Guice injector of the application when get is called. get reads the stored settings
 * and the API configuration, then picks the two remote-control modules either from a stored RcApi
 * or through the resolver factories. It then puts those together with the logging, toggle and
 * management modules into one AggregateModule. Subclasses supply the visitors, the enforced-module
 * path and both resolvers.
 */
package app.modules;

import android.app.Application;

import com.google.common.base.Optional;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Provider;
import com.google.inject.Stage;

import agent.storage.DeviceStorageFactory;
import app.logging.LogDispatcher;
import app.logging.LoggingModule;
import app.permission.PermissionActions;
import app.policy.AgentConfiguration;
import app.policy.ApiConfiguration;
import app.policy.ManagementLabeler;
import app.policy.RcApi;
import app.policy.RcConfiguration;
import app.policy.RcSettingsStore;
import app.policy.SamsungCompatibleProvider;
import app.remotecontrol.RcDetectionCounter;
import app.remotecontrol.RcModuleResolver;
import app.remotecontrol.ServerVersionStore;
import app.util2.StreamOpener;
import app.util2.ValueLookup;
import wifi.toggle.ToggleManager;
import wifi.toggle.ToggleManagerModule;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ModuleInjectorProvider extends BaseAgentModule implements Provider<Injector> {

  private static final Logger LOGGER = LoggerFactory.getLogger(ModuleInjectorProvider.class);
  private final Provider<LogDispatcher> loggerProvider;

  protected ModuleInjectorProvider(final Application application, final ServerVersionStore serverVersionStore,
      final ValueLookup valueLookup, final Provider<LogDispatcher> loggerProvider, final ToggleManager toggleManager,
      final StreamOpener streamOpener, final PermissionActions permissionActions) {
    super(application, serverVersionStore, valueLookup, toggleManager, streamOpener, permissionActions);
    this.loggerProvider = loggerProvider;
  }

  @Override
  public Injector get() {
    // The counter and the settings store each get their own DeviceStorageFactory over the same
    // context.
    final DeviceStorageFactory storageFactory = new DeviceStorageFactory(context);
    final RcDetectionCounter rcDetectionCounter = new RcDetectionCounter(storageFactory);

    final RcSettingsStore rcSettingsStore = new RcSettingsStore(new DeviceStorageFactory(context));
    final SamsungCompatibleProvider provider =
        createAgentConfigurationManager(rcSettingsStore);
    final ApiConfiguration apiConfiguration = provider.loadConfiguration();

    RcConfiguration rcConfiguration =
        provider.buildResult(apiConfiguration, rcDetectionCounter);

    final ManagementLabeler managementLabeler = new ManagementLabeler(apiConfiguration);
    // Sets the log prefix from the management label before any module is built.
    loggerProvider.get().setPrefix(managementLabeler.getLabel());

    com.google.inject.Module rcModule;
    com.google.inject.Module rcInputSimulatorModule;

    // A stored RcApi wins over the resolvers: it replaces the computed RcApi but keeps the
    // compatible list, and enforceRcModule supplies both modules.
    final Optional<RcApi> rcApiOpt = rcSettingsStore.getRcApi();
    if (rcApiOpt.isPresent()) {
      rcConfiguration = new RcConfiguration(rcApiOpt.get(),
          rcConfiguration.getCompatibleRcApis(),
          rcDetectionCounter);
      LOGGER.debug("rcConfiguration RcApi {}", rcConfiguration.getRcApi());
      rcModule = enforceRcModule(rcConfiguration, apiConfiguration);
      rcInputSimulatorModule = enforceRcModule(rcConfiguration, apiConfiguration);

    } else {
      LOGGER.debug("rcConfiguration RcApi {}", rcConfiguration.getRcApi());
      // Without a stored RcApi, each module comes from its own resolver over the same two
      // configurations.
      rcModule = createRcModuleFactory().resolve(rcConfiguration, apiConfiguration);
      rcInputSimulatorModule = createRcInputSimulatorModuleFactory().resolve(rcConfiguration, apiConfiguration);
    }

    // When the chosen rcModule is a RemoteControlModule, the configuration handed to the injector
    // reports RcApi.NONE, but keeps the compatible APIs and the counter.
    if (rcModule instanceof RemoteControlModule) {
      LOGGER.debug("rcModule instanceof RemoteControlModule");
      rcConfiguration =
          new RcConfiguration(RcApi.NONE,
              rcConfiguration.getCompatibleRcApis(),
              rcDetectionCounter);
    }

    final AgentConfiguration agentConfiguration = new AgentConfiguration(
        apiConfiguration,
        rcConfiguration
    );
    LOGGER.info("agent configuration: {}", agentConfiguration);
    LOGGER.info("package: {}", context.getPackageName());
    LOGGER.info("version: {}.{}.{}",
        2026,
        10,
        1250);

    // Modules are added in the order in which AggregateModule configures them, and the two
    // remote-control modules come last.
    final AggregateModule aggregateModule = new AggregateModule(createModuleVisitors());
    aggregateModule.addModule(new InstanceBindingModule(
        provider,
        agentConfiguration));
    aggregateModule.addModule(new LoggingModule(loggerProvider));
    aggregateModule.addModule(new ToggleManagerModule(toggleRouter));
    aggregateModule.addModules(createManagementModules(agentConfiguration.getApiConfiguration()));
    aggregateModule.addModule(rcModule);
    aggregateModule.addModule(rcInputSimulatorModule);

    // Stage.PRODUCTION makes Guice create singletons eagerly, so binding errors and singleton
    // construction surface during this call.
    return Guice.createInjector(Stage.PRODUCTION, aggregateModule);
  }

  /**
   * These visitors go to AggregateModule, which shows them the binder and each module before that
   * module configures.
   */
  protected abstract List<ModuleVisitor> createModuleVisitors();

  /**
   * Called twice when a stored RcApi exists, once for each remote-control module.
   */
  protected abstract com.google.inject.Module enforceRcModule(final RcConfiguration rcConfiguration,
      final ApiConfiguration apiConfiguration);

  /**
   * Used only when no RcApi is stored, to resolve the main remote-control module.
   */
  protected abstract RcModuleResolver createRcModuleFactory();

  protected abstract RcModuleResolver createRcInputSimulatorModuleFactory();
}
