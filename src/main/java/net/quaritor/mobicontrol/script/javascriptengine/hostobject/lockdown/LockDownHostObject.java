/*
 * Gives scripts a "lockdown" object that turns kiosk lockdown on and off through the lockdown
 * controller and reports whether it is active. Both disable and enable first require the
 * controller to have a kiosk section, and return false without one. In admin mode, enable only
 * sets the kiosk flag and does not call enableLockdown. A FeatureException from the controller is
 * logged and reported to the script as false, never rethrown.
 */
package net.quaritor.mobicontrol.script.javascriptengine.hostobject.lockdown;

import app.feature.FeatureException;

import com.google.inject.Inject;
import com.google.inject.Provider;

import lockdown.LockdownController4;

import java.util.Map;

import net.quaritor.mobicontrol.admin.AdminModeManager;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.BaseInjectableHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.HostObjects;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.JavaScriptFunction;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.JavaScriptGetter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LockDownHostObject extends BaseInjectableHostObject {
    public static final String JAVASCRIPT_CLASS_NAME = "lockdown";
    private static final Logger LOGGER = LoggerFactory.getLogger(LockDownHostObject.class);

    private final LockdownController4 kioskHelper;

    private final AdminModeManager adminModeManager;

    /**
     * Injectable constructor.
     * 
     * @param hostObjects
     *            hostObjects
     * @param kioskHelper
     *            kioskHelper
     * @param adminModeManager
     *            adminModeManager
     */
    @Inject
    public LockDownHostObject(@HostObjects final Map<String, Provider<BaseInjectableHostObject>> hostObjects,
            final LockdownController4 kioskHelper, final AdminModeManager adminModeManager) {
        super(JAVASCRIPT_CLASS_NAME, hostObjects);
        this.kioskHelper = kioskHelper;
        this.adminModeManager = adminModeManager;
    }

    /**
     * Disables lockdown
     * 
     * @return true, if lockdown is disabled
     */
    @JavaScriptFunction
    public boolean disable() {
        // With no kiosk section there is nothing to change, so scripts get false rather than an
        // error.
        if (!kioskHelper.hasKioskSection()) {
            return false;
        }

        // If lockdown is already inactive, the method calls nothing and reports true.
        if (kioskHelper.isKioskActive()) {
            try {
                // The flag is cleared before unlock is tried, so it stays false even when unlock
                // returns false or throws.
                kioskHelper.setKioskFlag(false);
                return kioskHelper.unlock();
            } catch (FeatureException e) {
                LOGGER.error("Disable Lockdown feature is not supported", e);
                return false;
            }
        }
        return true;
    }

    /**
     * Enables lockdown
     * 
     * @return true, if lockdown is enabled
     */
    @JavaScriptFunction
    public boolean enable() {
        if (!kioskHelper.hasKioskSection()) {
            return false;
        }

        // If lockdown is already active, the method reports true without touching the flag or
        // calling enableLockdown.
        if (kioskHelper.isKioskActive()) {
            return true;
        }

        // In admin mode only the flag is set, and the result is true whatever the controller would
        // do.
        if (adminModeManager.isAdminMode() && !kioskHelper.isKioskActive()) {
            kioskHelper.setKioskFlag(true);
            return true;
        }

        // Outside admin mode, the result is whatever enableLockdown reports.
        try {
            return kioskHelper.enableLockdown();
        } catch (FeatureException e) {
            LOGGER.error("Enable Lockdown feature is not supported", e);
            return false;
        }

    }

    /**
     * Add isEnabled getter
     *
     * @return isEnabled
     */
    @JavaScriptGetter("isEnabled")
    public Boolean isEnabled() {
        // Returns the controller's active state, boxed as a Boolean for the script getter.
        return kioskHelper.isKioskActive();
    }
}
