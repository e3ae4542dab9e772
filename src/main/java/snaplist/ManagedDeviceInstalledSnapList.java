package snaplist;

import com.google.inject.Inject;

import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import afw.cope.CopeService;
import app.snap.InstalledAppsSource;
import device.snapshot.SnapshotException;

/**
 * The Snap applications of a COPE device: the lines the work profile's agent gives through the
 * COPE service (its Snap apps are installed in the profile).
 */
public class ManagedDeviceInstalledSnapList implements InstalledAppsSource {
    private static final Logger LOGGER = LoggerFactory.getLogger(ManagedDeviceInstalledSnapList.class);

    private final CopeService copeService;

    @Inject
    public ManagedDeviceInstalledSnapList(CopeService copeService) {
        this.copeService = copeService;
    }

    @Override
    public List<String> getInstalledApplicationsInfo() {
        try {
            return copeService.getLabels();
        } catch (SnapshotException exception) {
            LOGGER.error("Could not read the work profile's Snap applications", exception);
        }
        return Collections.emptyList();
    }
}
