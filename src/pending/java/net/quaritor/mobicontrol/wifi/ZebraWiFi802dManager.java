/*
 * Supplies BaseZebraMotoWiFi802dManager with its five identifiers: the 802d action name, the
 * configuration action, the configuration class name, the APK file name and the configuration
 * package name. Each overridden hook returns one fixed constant, and the constructor passes every
 * injected dependency through to the base class unchanged. ZebraWiFiModule binds this class as the
 * FileOutputHandler.
 */
package net.quaritor.mobicontrol.wifi;

import android.content.Context;

import com.google.inject.Inject;

import app.broadcast.ReceiverRegistrar;
import app.messagebus.MessageBus;
import app.messagebus.Subscriber;
import app.storage2.FileOperationsApi;
import app.storage2.FilePermissionsApi;
import app.storage2.PathProvider;
import app.util2.StreamOpener;
import app.util2.TimeOutFactory;

import net.quaritor.mobicontrol.appcontrol.ApplicationInstallationService;

@Subscriber
class ZebraWiFi802dManager extends BaseZebraMotoWiFi802dManager {
    /**
     * Package-private rather than private, so other classes in this package can read the package
     * and class names directly.
     */
    static final String SYMBOL_PACKAGE = "com.symbol.wificonfig";
    static final String SYMBOL_CONFIG_CLASS = "com.symbol.wificonfig.WiFiConfig";
    private static final String SYMBOL_ACTION_802D = "net.quaritor.mobicontrol.symbol.wifi.enterprise.802d_ACTION";
    private static final String SYMBOL_CONFIG_ACTION = "action.symbol.config.set";
    private static final String SYMBOL_APK_NAME = "ZebraWiFiConfig.apk";

    @Inject
    ZebraWiFi802dManager(
            final Context context,
            final StreamOpener streamOpener,
            final MessageBus messageBus,
            final PathProvider pathProvider,
            final FileOperationsApi fileOperationsFactory,
            final FilePermissionsApi filePermissionsApi,
            final ApplicationInstallationService applicationInstallationService,
            final TimeOutFactory waiterFactory,
            final ReceiverRegistrar broadcastReceiverRegistrar) {
        super(context, streamOpener, messageBus, pathProvider, fileOperationsFactory, filePermissionsApi,
                applicationInstallationService, waiterFactory, broadcastReceiverRegistrar);
    }

    @Override
    String getAction802dName() {
        return SYMBOL_ACTION_802D;
    }

    @Override
    String getConfigAction() {
        return SYMBOL_CONFIG_ACTION;
    }

    @Override
    String getConfigClassName() {
        return SYMBOL_CONFIG_CLASS;
    }

    @Override
    String getApkName() {
        return SYMBOL_APK_NAME;
    }

    @Override
    String getConfigPackageName() {
        return SYMBOL_PACKAGE;
    }
}
