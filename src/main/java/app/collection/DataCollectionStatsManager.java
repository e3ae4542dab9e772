/*
 * Extends the base controller so that each restart also pushes the repository's configuration to
 * CopeService. After the schedules are rebuilt, the data collection settings and the TEM settings
 * are replaced under their own keys.
 */
package app.collection;

import com.google.inject.Inject;

import app.messagebus.Subscriber;

import app.telemetry.CollectorDispatcher;

import afw.cope.CopeService;
import afw.cope.SettingsUtils;

@Subscriber
public class DataCollectionStatsManager extends DataCollectionControllerImpl {
    private final CollectionRepository collectionRepository;
    private final CopeService statsRecorder;

    @Inject
    public DataCollectionStatsManager(final CollectionRepository collectorConfig,
                                      final CollectionScheduler scheduler,
                                      final DataCollectionStorage storage,
                                      final CollectorDispatcher collectorFactory,
                                      final CopeService statsRecorder) {
        super(collectorConfig, scheduler, storage, collectorFactory);

        this.collectionRepository = collectorConfig;
        this.statsRecorder = statsRecorder;
    }

    @Override
    public void restart() {
        // The schedules are rebuilt first, and the settings are replaced only after that. If
        // super.restart throws, the settings are not touched.
        super.restart();
        // The two section names, "DataCollection" and "TEM", are used as keys in CopeService, so
        // changing them leaves the old settings in place.
        SettingsUtils.replaceSettings(statsRecorder, "DataCollection", collectionRepository.getDataCollectionConfig());
        SettingsUtils.replaceSettings(statsRecorder, "TEM", collectionRepository.getTemConfig());
    }
}
