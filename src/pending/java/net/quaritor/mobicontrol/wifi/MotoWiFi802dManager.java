/*
 * Supplies the five identifiers that BaseZebraMotoWiFi802dManager obtains through its abstract
 * hooks: the 802d action name, the configuration action, the configuration class name, the APK
 * file name and the configuration package name. Each hook returns one fixed constant, and the
 * constructor hands every injected dependency to the base class unchanged. The class and its
 * overrides are package-private, so only code in this package, such as AbstractWiFiModule, which
 * binds it as the FileOutputHandler, can use it directly.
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
class MotoWiFi802dManager extends BaseZebraMotoWiFi802dManager {
    /**
     * All five constants are private, so they are reachable only through the overridden hooks
     * below.
     */
    private static final String MOTO_ACTION_802D = "net.quaritor.mobicontrol.moto.wifi.enterprise.802d_ACTION";
    private static final String MOTO_CONFIG_ACTION = "action.motorolasolutions.config.set";
    private static final String MOTO_CONFIG_CLASS = "com.motorolasolutions.wificonfig.WiFiConfig";
    private static final String MOTO_APK_NAME = "WiFiConfig.apk";
    private static final String MOTO_PACKAGE = "com.motorolasolutions.wificonfig";

    @Inject
    MotoWiFi802dManager(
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
        return MOTO_ACTION_802D;
    }

    @Override
    String getConfigAction() {
        return MOTO_CONFIG_ACTION;
    }

    @Override
    String getConfigClassName() {
        return MOTO_CONFIG_CLASS;
    }

    @Override
    String getApkName() {
        return MOTO_APK_NAME;
    }

    @Override
    String getConfigPackageName() {
        return MOTO_PACKAGE;
    }
}
