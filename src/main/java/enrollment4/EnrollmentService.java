package enrollment4;

import enrollment5.PeldaLinModel;

import kotlin.coroutines.Continuation;

public interface EnrollmentService {

    /**
     * Counts only the servers stored under the primary connection type.
     */
    Object getServerCount(Continuation<? super Integer> continuation);

    /**
     * True only when certificates, primary servers and the connection configuration are all
     * present.
     */
    Object isDeviceConfigured(Continuation<? super Boolean> continuation);

    Object resetEnrollment(Continuation<? super Boolean> continuation);

    /**
     * Stores the device connectivity info, imports its certificates and checks the resulting configuration.
     *
     * @return             true if the device is configured
     */
    Object enroll(PeldaLinModel connectivityInfo, Continuation<? super Boolean> continuation);
}
