/*
 * Lets scripts set the device time and time zone, and read the time zone, through the injected
 * TimeSyncManager. Both setters first check isSupported and raise a NOT_SUPPORTED error if it
 * fails. After that they treat a false result and a thrown RuntimeException alike: they log any
 * exception at debug level and raise an UNKNOWN error with the matching message. Reading the time
 * zone has no support check, and any RuntimeException there becomes an UNKNOWN error.
 */
package net.quaritor.mobicontrol.script.javascriptengine.hostobject.time;

import com.google.inject.Inject;
import com.google.inject.Provider;

import java.util.Map;

import net.quaritor.mobicontrol.script.javascriptengine.hostobject.AndroidStatusCode;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.BaseInjectableHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.HostObjects;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.JavaScriptFunction;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.NativeDateHostObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.timesync.TimeSyncManager;

public final class TimeHostObject extends BaseInjectableHostObject {

    public static final String JAVASCRIPT_CLASS_NAME = "time";
    /**
     * Each message serves both as the error text given to scripts and as the debug log message for
     * the matching failure.
     */
    public static final String SET_TIME_NOT_SUPPORTED_MESSAGE = "Setting device time is not supported.";
    public static final String SET_TIME_ZONE_NOT_SUPPORTED_MESSAGE = "Setting device time zone is not supported.";
    public static final String SET_TIME_UNKNOWN_ERROR_MESSAGE = "Setting device time failed.";
    public static final String SET_TIME_ZONE_UNKNOWN_ERROR_MESSAGE = "Setting device time zone failed.";
    public static final String GET_TIME_ZONE_UNKNOWN_ERROR_MESSAGE = "Getting device time zone failed.";

    private static final Logger LOGGER = LoggerFactory.getLogger(TimeHostObject.class);

    private final TimeSyncManager timeSyncManager;

    @Inject
    public TimeHostObject(
            @HostObjects Map<String, Provider<BaseInjectableHostObject>> hostObjects,
            TimeSyncManager timeSyncManager
    ) {
        super(JAVASCRIPT_CLASS_NAME, hostObjects);
        this.timeSyncManager = timeSyncManager;
    }

    @JavaScriptFunction(minimumArguments = 1)
    public void setTime(NativeDateHostObject date) {
        if (!timeSyncManager.isSupported()) {
            throw createAndroidError(AndroidStatusCode.NOT_SUPPORTED, SET_TIME_NOT_SUPPORTED_MESSAGE, this);
        }
        boolean status;
        try {
            // The value is cast to long before use; if it carries a fractional part, the cast
            // truncates it toward zero, so 1500.9 becomes 1500.
            status = timeSyncManager.setTime((long) date.getTime());
        } catch (RuntimeException e) {
            LOGGER.debug(SET_TIME_UNKNOWN_ERROR_MESSAGE, e);
            // Turning the exception into false sends it down the same path as a rejected call, so
            // scripts see one UNKNOWN error for both.
            status = false;
        }
        if (!status) {
            throw createAndroidError(AndroidStatusCode.UNKNOWN, SET_TIME_UNKNOWN_ERROR_MESSAGE, this);
        }
    }

    @JavaScriptFunction
    public String getTimeZone() {
        try {
            // A null zone or ID surfaces here as a NullPointerException and is reported as the
            // same UNKNOWN error.
            return timeSyncManager.getTimeZone().getID().toString();
        } catch (RuntimeException e) {
            LOGGER.debug(GET_TIME_ZONE_UNKNOWN_ERROR_MESSAGE, e);
            throw createAndroidError(AndroidStatusCode.UNKNOWN, GET_TIME_ZONE_UNKNOWN_ERROR_MESSAGE, this);
        }
    }

    @JavaScriptFunction(minimumArguments = 1)
    public void setTimeZone(final String timeZone) {
        if(!timeSyncManager.isSupported()) {
            throw createAndroidError(AndroidStatusCode.NOT_SUPPORTED, SET_TIME_ZONE_NOT_SUPPORTED_MESSAGE, this);
        }
        boolean status;
        try {
            // The zone string reaches the manager unchecked; the manager's boolean result alone
            // decides whether it is accepted.
            status = timeSyncManager.setTimeZone(timeZone);
        } catch (RuntimeException e) {
            LOGGER.debug(SET_TIME_ZONE_UNKNOWN_ERROR_MESSAGE, e);
            status = false;
        }
        if (!status) {
            throw createAndroidError(AndroidStatusCode.UNKNOWN, SET_TIME_ZONE_UNKNOWN_ERROR_MESSAGE, this);
        }
    }
}
