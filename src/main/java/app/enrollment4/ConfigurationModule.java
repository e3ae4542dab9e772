/*
 * Guice module shared by the enrollment configuration modules. It binds EnrollmentCoordinator as a
 * singleton and then the lookup tables that drive the configuration steps. One map sends each
 * ConfigurationItemType to its message StringKey, and another pairs AGENT_START with
 * AGENT_ENROLLMENT. A multibound map sends each type to the PipelineFactory that builds its
 * operations, and another sends each download protocol to its request factory. A subclass that
 * overrides configure must call super.configure, or all of these bindings are lost.
 */
package app.enrollment4;

import enrollment2.EnrollmentCoordinator;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;
import com.google.inject.TypeLiteral;
import com.google.inject.multibindings.MapBinder;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import app.download3.DownloadRequestFactory;
import app.download3.FtpRequestFactory;
import app.download3.HttpRequestFactory;
import app.download3.Protocol;
import app.events2.PipelineFactory;
import operations.ApplicationOperationFactory;
import operations.BasicOperationFactory;
import operations.CertificateStoreOperationFactory;
import operations.ConfigurationOperationFactory;
import operations.DeviceAdminOperationFactory;
import operations.ExecutorOperationFactory;
import operations.FullOperationFactory;
import operations.HandlerOperationFactory;
import operations.OptionalOperationFactory;
import operations.ProfileOperationFactory;
import operations.ReportOperationFactory;
import operations.SecureOperationFactory;
import operations.SettingsOperationFactory;
import operations.SourceOperationFactory;
import strings.StringKey;
import apn2.ApnIdMapping;

import static app.download3.Protocol.FTP;
import static app.download3.Protocol.HTTP;
import static app.download3.Protocol.HTTPS;
import static app.enrollment4.ConfigurationItemType.AGENT_ENROLLMENT;
import static app.enrollment4.ConfigurationItemType.AGENT_START;
import static app.enrollment4.ConfigurationItemType.APN;
import static app.enrollment4.ConfigurationItemType.DEVICE_ADMIN;
import static app.enrollment4.ConfigurationItemType.ENROLLMENT_RESOURCE_DOWNLOAD;
import static app.enrollment4.ConfigurationItemType.NETWORK_CONNECTION;
import static app.enrollment4.ConfigurationItemType.RESOURCE_DOWNLOAD;
import static app.enrollment4.ConfigurationItemType.RESOURCE_INSTALL_APK;
import static app.enrollment4.ConfigurationItemType.STATIC_TIME;
import static app.enrollment4.ConfigurationItemType.TIME_SYNCHRONIZATION;
import static app.enrollment4.ConfigurationItemType.TIME_ZONE;
import static app.enrollment4.ConfigurationItemType.UNKNOWN;
import static app.enrollment4.ConfigurationItemType.WIFI;
import static app.enrollment4.ConfigurationItemType.WIFI802D_MOTOROLA;
import static app.enrollment4.ConfigurationItemType.WIFI_ON_OFF;
import static strings.StringKey.ITEM_AGENT_START;
import static strings.StringKey.ITEM_CONFIGURING_APN;
import static strings.StringKey.ITEM_CONFIGURING_STATIC_TIME_SETTING;
import static strings.StringKey.ITEM_CONFIGURING_TIME_SYNCHRONIZATION;
import static strings.StringKey.ITEM_CONFIGURING_TIME_ZONE;
import static strings.StringKey.ITEM_CONFIGURING_WIFI;
import static strings.StringKey.ITEM_CONNECTION;
import static strings.StringKey.ITEM_DEVICE_ADMIN;
import static strings.StringKey.ITEM_ENROLLMENT;
import static strings.StringKey.ITEM_RESOURCE_DOWNLOAD;
import static strings.StringKey.ITEM_RESOURCE_INSTALL_APK;
import static strings.StringKey.ITEM_WIFI_802_D_MOTOROLA;
import static strings.StringKey.ITEM_WIFI_ON_OFF;
import static com.google.inject.multibindings.MapBinder.newMapBinder;
import static java.util.Collections.unmodifiableMap;

/**
 * Package-private and abstract, so it can be installed only through a subclass in this package,
 * such as EnrollmentKickoffModule.
 */
abstract class ConfigurationModule extends AbstractModule {

    private void bindConfigurationMaps() {
        // Every ConfigurationItemType, UNKNOWN included, gets a key here, and RESOURCE_DOWNLOAD
        // and ENROLLMENT_RESOURCE_DOWNLOAD share ITEM_RESOURCE_DOWNLOAD. A type added to the enum
        // needs an entry here too, or lookups for it find no message key.
        final Map<ConfigurationItemType, StringKey> configurationItemMessages = new HashMap<>();
        configurationItemMessages.put(UNKNOWN, StringKey.ITEM_UNKNOWN);
        configurationItemMessages.put(WIFI802D_MOTOROLA, ITEM_WIFI_802_D_MOTOROLA);
        configurationItemMessages.put(WIFI, ITEM_CONFIGURING_WIFI);
        configurationItemMessages.put(WIFI_ON_OFF, ITEM_WIFI_ON_OFF);
        configurationItemMessages.put(APN, ITEM_CONFIGURING_APN);
        configurationItemMessages.put(DEVICE_ADMIN, ITEM_DEVICE_ADMIN);
        configurationItemMessages.put(RESOURCE_DOWNLOAD, ITEM_RESOURCE_DOWNLOAD);
        configurationItemMessages.put(ENROLLMENT_RESOURCE_DOWNLOAD, ITEM_RESOURCE_DOWNLOAD);
        configurationItemMessages.put(RESOURCE_INSTALL_APK, ITEM_RESOURCE_INSTALL_APK);
        configurationItemMessages.put(NETWORK_CONNECTION, ITEM_CONNECTION);
        configurationItemMessages.put(AGENT_ENROLLMENT, ITEM_ENROLLMENT);
        configurationItemMessages.put(AGENT_START, ITEM_AGENT_START);
        configurationItemMessages.put(TIME_SYNCHRONIZATION, ITEM_CONFIGURING_TIME_SYNCHRONIZATION);
        configurationItemMessages.put(TIME_ZONE, ITEM_CONFIGURING_TIME_ZONE);
        configurationItemMessages.put(STATIC_TIME, ITEM_CONFIGURING_STATIC_TIME_SETTING);
        // The anonymous TypeLiteral subclass keeps the generic type arguments, so Guice can key
        // the binding on Map<ConfigurationItemType, StringKey>; consumers receive a read-only
        // view.
        bind(new TypeLiteral<Map<ConfigurationItemType, StringKey>>() {}).toInstance(unmodifiableMap(configurationItemMessages));

        // Only AGENT_START has an entry, pointing at AGENT_ENROLLMENT, so a lookup for any other
        // type finds nothing. It is bound under a different generic key than the message map, so
        // the two bindings do not clash.
        final Map<ConfigurationItemType, ConfigurationItemType> parentWithDependencies = new EnumMap<>(ConfigurationItemType.class);
        parentWithDependencies.put(AGENT_START, AGENT_ENROLLMENT);
        bind(new TypeLiteral<Map<ConfigurationItemType, ConfigurationItemType>>() {}).toInstance(unmodifiableMap(parentWithDependencies));

        // MapBinder lets other modules add entries to the same injected Map<ConfigurationItemType,
        // PipelineFactory>. A second binding for a key already bound here makes injector creation
        // fail unless duplicates are permitted. UNKNOWN gets no factory, so a lookup for it
        // returns null.
        final MapBinder<ConfigurationItemType, PipelineFactory> pipelineFactories =
                newMapBinder(binder(), ConfigurationItemType.class, PipelineFactory.class);
        // Every type except UNKNOWN gets exactly one factory below, and each entry is
        // singleton-scoped, so repeated lookups share one instance.
        pipelineFactories.addBinding(APN).to(ConfigurationOperationFactory.class).in(Singleton.class);
        pipelineFactories.addBinding(WIFI802D_MOTOROLA).to(OptionalOperationFactory.class).in(Singleton.class);
        pipelineFactories.addBinding(WIFI_ON_OFF).to(BasicOperationFactory.class).in(Singleton.class);
        pipelineFactories.addBinding(WIFI).to(FullOperationFactory.class).in(Singleton.class);
        pipelineFactories.addBinding(DEVICE_ADMIN).to(DeviceAdminOperationFactory.class).in(Singleton.class);
        pipelineFactories.addBinding(AGENT_ENROLLMENT).to(SecureOperationFactory.class).in(Singleton.class);
        pipelineFactories.addBinding(RESOURCE_DOWNLOAD).to(HandlerOperationFactory.class).in(Singleton.class);
        pipelineFactories.addBinding(ENROLLMENT_RESOURCE_DOWNLOAD).to(CertificateStoreOperationFactory.class).in(Singleton.class);
        pipelineFactories.addBinding(RESOURCE_INSTALL_APK).to(ApplicationOperationFactory.class).in(Singleton.class);
        pipelineFactories.addBinding(NETWORK_CONNECTION).to(SettingsOperationFactory.class).in(Singleton.class);
        pipelineFactories.addBinding(TIME_SYNCHRONIZATION).to(ExecutorOperationFactory.class).in(Singleton.class);
        pipelineFactories.addBinding(TIME_ZONE).to(SourceOperationFactory.class).in(Singleton.class);
        pipelineFactories.addBinding(AGENT_START).to(ProfileOperationFactory.class).in(Singleton.class);
        pipelineFactories.addBinding(STATIC_TIME).to(ReportOperationFactory.class).in(Singleton.class);

        final MapBinder<Protocol, DownloadRequestFactory> downloadRequestFactories =
                newMapBinder(binder(), Protocol.class, DownloadRequestFactory.class);
        // HttpRequestFactory is bound directly as a singleton, and the HTTPS and HTTP entries link
        // to that binding. Both protocols therefore resolve to the same instance, which can also
        // be injected on its own.
        bind(HttpRequestFactory.class).in(Singleton.class);
        downloadRequestFactories.addBinding(HTTPS).to(HttpRequestFactory.class).in(Singleton.class);
        downloadRequestFactories.addBinding(HTTP).to(HttpRequestFactory.class).in(Singleton.class);
        // Only HTTPS, HTTP and FTP get request factories from this module.
        downloadRequestFactories.addBinding(FTP).to(FtpRequestFactory.class).in(Singleton.class);

        // Singleton, so every injection point shares one ApnIdMapping instance.
        bind(ApnIdMapping.class).in(Singleton.class);
    }

    @Override
    protected void configure() {
        bind(EnrollmentCoordinator.class).in(Singleton.class);
        bindConfigurationMaps();
    }
}
