/*
 * Exposes safe mode as a "disabled" flag by inverting the remote service's enabled flag in both
 * directions. Any RemoteException is logged with its message and rethrown wrapped in
 * FeatureControlException, so callers only ever handle the feature-control exception type.
 */
package app.safemode;

import android.os.RemoteException;

import com.google.inject.Inject;

import app.remoteservice.SafeModeService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.feature.SafeModeController;

import app.featurecontrol.FeatureControlException;

/**
 * Implementation of {@link SafeModeController} backed by the remote {@link SafeModeService}.
 */
public class SafeModeControllerImpl implements SafeModeController {

    private static final Logger logger = LoggerFactory.getLogger(SafeModeControllerImpl.class);

    private final SafeModeService safeModeService;

    @Inject
    public SafeModeControllerImpl(SafeModeService safeModeService) {
        this.safeModeService = safeModeService;
    }

    @Override
    public void setSafeModeDisabled(boolean disabled) throws FeatureControlException {
        try {
            // The value is inverted: setSafeModeDisabled(true) becomes setSafeModeEnabled(false)
            // on the service, and false turns safe mode back on.
            safeModeService.setSafeModeEnabled(!disabled);
        } catch (RemoteException e) {
            logger.error("DisableSafeMode is not supported {}", e.getMessage());
            throw new FeatureControlException(e);
        }
    }

    @Override
    public boolean isSafeModeDisabled() throws FeatureControlException {
        try {
            // The reported state is the negation of the service value, so a service that reports
            // enabled reads here as not disabled.
            return !safeModeService.isSafeModeEnabled();
        } catch (RemoteException e) {
            logger.error("DisableSafeMode is not supported {}", e.getMessage());
            throw new FeatureControlException(e);
        }
    }
}
