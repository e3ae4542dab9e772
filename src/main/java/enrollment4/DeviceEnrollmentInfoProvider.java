package enrollment4;

import android.content.Context;

import com.google.inject.Inject;

import afw.provisioning.AfwGmsAvailabilityChecker;
import app.afw.AfwPackageChecker;
import device.snapshot.SnapshotItemException;
import device.snapshot.SnapshotProvider;
import enrollment5.EnrollmentDeviceInfo;
import kotlin.coroutines.Continuation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The device facts the restful enrolment request carries: whether this agent carries the platform
 * (OEM) signature, whether Google Play services are available (a GMS certified device), and a
 * fresh device snapshot.
 */
public class DeviceEnrollmentInfoProvider implements EnrollmentInfoProvider {
    private static final Logger LOG = LoggerFactory.getLogger(DeviceEnrollmentInfoProvider.class);

    private final Context context;
    private final AfwPackageChecker agentPackage;
    private final SnapshotProvider snapshotProvider;

    @Inject
    public DeviceEnrollmentInfoProvider(Context context, AfwPackageChecker agentPackage, SnapshotProvider snapshotProvider) {
        this.context = context;
        this.agentPackage = agentPackage;
        this.snapshotProvider = snapshotProvider;
    }

    @Override
    public Object getInfo(Continuation<? super EnrollmentDeviceInfo> continuation) {
        try {
            snapshotProvider.update();
        } catch (SnapshotItemException e) {
            LOG.warn("Device snapshot could not be updated; the last one is sent", e);
        }
        return new EnrollmentDeviceInfo(
                agentPackage.isSigned(),
                new AfwGmsAvailabilityChecker().isPlayServicesAvailable(context),
                snapshotProvider.getSnapshot());
    }
}
