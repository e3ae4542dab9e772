/*
 * Mobile data controller that sets the state directly through TelephonyManager, while
 * applyMobileData passes the request to the injected ToggleControl and returns its result.
 */
package mobiledata2;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.google.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.agent2.ToggleControl;

/**
 * Controller to disable/enable mobile data using system APIs.
 */
public class TelephonyMobileDataController implements MobileDataController {
    private static final Logger logger = LoggerFactory.getLogger(TelephonyMobileDataController.class);

    private final TelephonyManager telephonyManager;
    private final ToggleControl fallback;

    @Inject
    public TelephonyMobileDataController(final Context context, ToggleControl fallback) {
        // Looked up once at construction, so a null value stays null for the life of this
        // instance.
        this.telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        this.fallback = fallback;
    }

    @Override
    public boolean setMobileData(boolean isEnabled) {
        logger.debug("enable: {}", isEnabled);

        // Unable to get telephonyManager, return failure.
        if (telephonyManager == null) {
            return false;
        }

        telephonyManager.setDataEnabled(isEnabled);
        // Reports success once setDataEnabled returns without throwing; the resulting state is
        // never read back.
        return true;
    }

    @Override
    public boolean applyMobileData(boolean isEnabled) {
        logger.debug("enable: {}", isEnabled);
        return fallback.setEnabled(isEnabled);
    }
}
