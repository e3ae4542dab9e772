/*
 * Mobile data controller that forwards setMobileData to an EnterpriseService obtained from the
 * connection for the injected context, and returns its result. A missing service or a
 * RemoteException is logged and reported as false; applyMobileData is not supported and always
 * returns false.
 */
package mobiledata2;

import android.content.Context;
import android.os.RemoteException;

import com.google.inject.Inject;

import app.admin.EnterpriseService;
import app.admin.EnterpriseServiceConnection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ServiceMobileDataController implements MobileDataController {
    private static final Logger logger = LoggerFactory.getLogger(ServiceMobileDataController.class);

    private final Context context;

    @Inject
    public ServiceMobileDataController(Context context) {
        this.context = context;
    }

    @Override
    public boolean setMobileData(boolean isEnabled) {
        try {
            // The service is looked up on each call, so whatever the connection holds at call time
            // is used.
            EnterpriseService service = EnterpriseServiceConnection.getInstance(context).getService();

            if (service != null) {
                return service.setMobileData(isEnabled);
            } else {
                logger.error("Service is null, failed to set mobile data.");
                return false;
            }
        } catch (RemoteException e) {
            // The message is joined with the exception's text, so no stack trace is logged.
            logger.error("Failed to set mobile data, " + e);
            return false;
        }
    }

    @Override
    public boolean applyMobileData(boolean isEnabled) {
        return false;
    }

    public static final class Companion {
        private Companion() {}

    }

    public static final Companion Companion = new Companion();
}
