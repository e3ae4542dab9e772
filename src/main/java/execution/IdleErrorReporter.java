/*
 * Error handler that logs pipeline errors at error level, with stack trace, on an enrolled or
 * work-managed device, and only the message at debug level otherwise.
 */
package execution;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.DeviceOwnerStateRetriever;
import net.quaritor.mobicontrol.admin.EnrollmentStatusRetriever;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IdleErrorReporter implements ErrorHandler {

    private static final Logger logger = LoggerFactory.getLogger(IdleErrorReporter.class);

    private final EnrollmentStatusRetriever enrollmentStatus;

    private final DeviceOwnerStateRetriever deviceOwnerState;

    @Inject
    public IdleErrorReporter(EnrollmentStatusRetriever enrollmentStatus, DeviceOwnerStateRetriever deviceOwnerState) {
        this.enrollmentStatus = enrollmentStatus;
        this.deviceOwnerState = deviceOwnerState;
    }

    private boolean isManagedDevice() {
        // Either condition alone is enough; the device owner retriever is asked only when the
        // agent is not enrolled.
        return enrollmentStatus.isAgentEnrolled() || deviceOwnerState.isWorkManagedDevice();
    }

    @Override
    public void handleError(Throwable error) {
        if (isManagedDevice()) {
            logger.error("- pipeline unhandled exception", error);
        } else {
            // Only the message is logged here, with no stack trace.
            logger.debug(error.getMessage());
        }
    }
}
