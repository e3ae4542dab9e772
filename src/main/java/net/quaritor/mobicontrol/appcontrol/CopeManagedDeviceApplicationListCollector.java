/*
 * Supplies the installed-application list for COPE managed devices by asking CopeService for its
 * certificates on every call. Initialization and refresh do nothing, since this class holds no
 * cached list.
 */
package net.quaritor.mobicontrol.appcontrol;

import com.google.inject.Inject;

import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import device.snapshot.SnapshotException;

import afw.cope.CopeService;

public class CopeManagedDeviceApplicationListCollector implements ApplicationListCollector {
    private static final Logger LOGGER = LoggerFactory.getLogger(CopeManagedDeviceApplicationListCollector.class);

    private final CopeService copeManagedDeviceProfileService;

    @Inject
    public CopeManagedDeviceApplicationListCollector(CopeService copeManagedDeviceProfileService) {
        this.copeManagedDeviceProfileService = copeManagedDeviceProfileService;
    }

    @Override
    public void initializeApplicationList() {

    }

    @Override
    public void refreshAllInstalledApplications() {

    }

    @Override
    public List<String> getInstalledApplicationsInfo() {
        // A SnapshotException is logged and turned into an empty, immutable list. Callers get no
        // entries rather than an exception, and never null on that path.
        try {
            return copeManagedDeviceProfileService.getCertificates();
        } catch (SnapshotException exception) {
            LOGGER.error("", exception);
        }
        return Collections.emptyList();
    }
}
