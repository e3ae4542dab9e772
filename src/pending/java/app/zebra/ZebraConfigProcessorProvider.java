/*
 * Supplies the PersistencyTask to run, choosing its type on each call to get. When the framework
 * status helper reports ready, the task is a ZebraProfileCleaner built on the MX client, parser
 * and settings. Otherwise it is an AirbeamInstaller working from the stream opener. Because
 * readiness is checked per call, this singleton can return different task types over time.
 */
package app.zebra;

import com.google.inject.Inject;
import com.google.inject.Provider;

import app.control.CommandSender;
import app.util2.ApplicationInfoAccessor;
import app.util2.StreamOpener;

import javax.inject.Singleton;

import device.control.AdminWipeBinding;
import device.control.AirbeamInstaller;
import device.control.ApkPersistor;
import device.control.PersistencyTask;
import device.control.ZebraProfileCleaner;

@Singleton
public class ZebraConfigProcessorProvider implements Provider<PersistencyTask> {

    private final ZebraMxFrameworkClient client;
    private final CommandSender sender;
    private final ApkPersistor store;
    private final String rootPath;
    private final StreamOpener legacyProcessor;
    private final ZebraXmlParser xmlParser;
    private final ApplicationInfoAccessor settings;
    private final ZebraMxFrameworkStatusHelper featureFlags;

    @Inject
    public ZebraConfigProcessorProvider(@AdminWipeBinding String rootPath, ZebraMxFrameworkClient client, CommandSender sender,
                                        ApkPersistor store, StreamOpener legacyProcessor, ZebraXmlParser xmlParser, ApplicationInfoAccessor settings,
                                        ZebraMxFrameworkStatusHelper featureFlags) {

        this.client = client;
        this.sender = sender;
        this.store = store;
        this.rootPath = rootPath;
        this.legacyProcessor = legacyProcessor;
        this.xmlParser = xmlParser;
        this.settings = settings;
        this.featureFlags = featureFlags;
    }

    @Override
    public PersistencyTask get() {
        // A new task is built on every call; nothing is cached between calls.
        if (this.featureFlags.isReady()) {
            return new ZebraProfileCleaner(this.rootPath, this.sender, this.client, this.store, this.xmlParser, this.settings);
        } else {
            return new AirbeamInstaller(this.legacyProcessor, this.sender, this.store);
        }
    }
}
