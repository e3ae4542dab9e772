package enrollment3;

import app.auth2.InvalidResponseException;
import app.logging.ProvisioningLogMarker;
import app.velvarix.VelvaRixTokenStorage;
import bte.BteAccountDeletionRepository;
import enrollment.restful.network.DsNetworkManager;
import enrollment.restful.network.EnrollmentNetworkManager;
import enrollment4.DeviceEventAdapter;
import enrollment4.EnrollmentInfoProvider;
import enrollment4.EnrollmentService;
import enrollment5.PeldaLinModel;
import enrollment7.EnrollmentErrorHandler;

import app.collections.k_2;
import app.collections.t_2;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Inherits the restful enrollment flow but refuses the connect step, so this repository can
 * provision without enrolling.
 */
public final class ProvisioningEnrollmentHandler extends TallaZoRepositoryImpl {
    private static final Logger LOG;
    public static final Companion Companion = new Companion(null);

    static {
        Logger logger = LoggerFactory.getLogger(ProvisioningEnrollmentHandler.class);
        t_2.e(logger, "getLogger(...)");
        LOG = logger;
    }

    @Inject
    public ProvisioningEnrollmentHandler(EnrollmentNetworkManager networkManager, EnrollmentService enrollmentStorageManager, EnrollmentInfoProvider deviceInfoStorageManager, EnrollmentErrorHandler enrollmentExceptionMapper, DsNetworkManager connectivityManager, DeviceEventAdapter deviceEventAdapter, VelvaRixTokenStorage velvaRixAccountTokenStorage, BteAccountDeletionRepository bteAccountDeletionRepository) {
        // Every dependency goes straight to the superclass, and this class keeps no state of its
        // own.
        super(networkManager, enrollmentStorageManager, deviceInfoStorageManager, enrollmentExceptionMapper, connectivityManager, deviceEventAdapter, velvaRixAccountTokenStorage, bteAccountDeletionRepository);
        t_2.f(networkManager, "networkManager");
        t_2.f(enrollmentStorageManager, "enrollmentStorageManager");
        t_2.f(deviceInfoStorageManager, "deviceInfoStorageManager");
        t_2.f(enrollmentExceptionMapper, "enrollmentExceptionMapper");
        t_2.f(connectivityManager, "connectivityManager");
        t_2.f(deviceEventAdapter, "deviceEventAdapter");
        t_2.f(velvaRixAccountTokenStorage, "velvaRixAccountTokenStorage");
        t_2.f(bteAccountDeletionRepository, "bteAccountDeletionRepository");
    }

    /**
     * Always throws and never returns. The exception is what sends the caller back to the device
     * owner path, so returning false instead would change that fallback.
     */
    @Override
    public Object saveDsConnectivityDataAndDoConnect(PeldaLinModel connectivityModel, wh.f_2<? super Boolean> continuation) throws InvalidResponseException {
        LOG.warn(ProvisioningLogMarker.MARKER, "Enrollment with server started, but we don't want to enroll, just provision. Likely this is a pre-v15.3 server. Throwing exception to default to device owner");
        throw new InvalidResponseException();
    }

    public static final class Companion {
        public Companion(k_2 marker) {
            this();
        }

        private Companion() {
        }
    }
}
