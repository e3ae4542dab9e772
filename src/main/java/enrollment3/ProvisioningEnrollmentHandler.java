/*
 * An enrollment repository that keeps the behavior of TallaZoRepositoryImpl except for the step
 * that saves connectivity data and connects, which it turns into a guaranteed failure. It takes
 * the same eight dependencies and passes them straight to the parent.
 */
package enrollment3;

import app.auth2.InvalidResponseException;
import app.logging.ProvisioningLogMarker;
import app.velvarix.VelvaRixTokenStorage;
import deletion.BteAccountDeletionRepository;
import enrollment.restful.network.DsNetworkManager;
import enrollment.restful.network.EnrollmentNetworkManager;
import enrollment4.DeviceEventAdapter;
import enrollment4.EnrollmentInfoProvider;
import enrollment4.EnrollmentService;
import enrollment5.PeldaLinModel;
import enrollment7.EnrollmentErrorHandler;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import kotlin.coroutines.Continuation;

public final class ProvisioningEnrollmentHandler extends TallaZoRepositoryImpl {
    private static final Logger LOG;
    public static final Companion Companion = new Companion(null);

    static {
        // The logger is set in a static block so its non-null check runs once, when the class
        // loads.
        Logger logger = LoggerFactory.getLogger(ProvisioningEnrollmentHandler.class);
        Intrinsics.checkNotNullExpressionValue(logger, "getLogger(...)");
        LOG = logger;
    }

    @Inject
    public ProvisioningEnrollmentHandler(EnrollmentNetworkManager networkManager, EnrollmentService enrollmentStorageManager, EnrollmentInfoProvider deviceInfoStorageManager, EnrollmentErrorHandler enrollmentExceptionMapper, DsNetworkManager connectivityManager, DeviceEventAdapter deviceEventAdapter, VelvaRixTokenStorage velvaRixAccountTokenStorage, BteAccountDeletionRepository bteAccountDeletionRepository) {
        // The null checks come after the super call, so the parent receives the dependencies
        // before they are checked.
        super(networkManager, enrollmentStorageManager, deviceInfoStorageManager, enrollmentExceptionMapper, connectivityManager, deviceEventAdapter, velvaRixAccountTokenStorage, bteAccountDeletionRepository);
        Intrinsics.checkNotNullParameter(networkManager, "networkManager");
        Intrinsics.checkNotNullParameter(enrollmentStorageManager, "enrollmentStorageManager");
        Intrinsics.checkNotNullParameter(deviceInfoStorageManager, "deviceInfoStorageManager");
        Intrinsics.checkNotNullParameter(enrollmentExceptionMapper, "enrollmentExceptionMapper");
        Intrinsics.checkNotNullParameter(connectivityManager, "connectivityManager");
        Intrinsics.checkNotNullParameter(deviceEventAdapter, "deviceEventAdapter");
        Intrinsics.checkNotNullParameter(velvaRixAccountTokenStorage, "velvaRixAccountTokenStorage");
        Intrinsics.checkNotNullParameter(bteAccountDeletionRepository, "bteAccountDeletionRepository");
    }

    @Override
    public Object saveDsConnectivityDataAndDoConnect(PeldaLinModel connectivityModel, Continuation<? super Boolean> continuation) throws InvalidResponseException {
        LOG.warn(ProvisioningLogMarker.MARKER, "Enrollment with server started, but we don't want to enroll, just provision. Likely this is a pre-v15.3 server. Throwing exception to default to device owner");
        throw new InvalidResponseException();
    }

    /**
     * Has no members and exists only as the static Companion instance.
     */
    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }
    }
}
