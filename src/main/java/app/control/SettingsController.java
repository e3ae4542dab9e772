package app.control;

import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;

import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.symbol.proxyapi.bridge.Settings;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Each method fetches Settings anew and catches RemoteException itself. Callers get false, an
 * absent value or nothing, never that exception.
 */
public class SettingsController {

    /* LOGGER (static) */
    private static final Logger LOGGER = LoggerFactory.getLogger(SettingsController.class);

    /* Variables (static) */
    private static final String REMOTE_EXCEPTION_TAG = "RemoteException";

    /* Variables (instance) */
    private final Context context;

    @Inject
    public SettingsController(Context context) {
        this.context = context;
    }

    /**
     * A service that is not ready becomes a RemoteException, so every method takes its usual
     * failure path.
     */
    private Settings getSettings() throws RemoteException {
        Settings settings = Settings.getInstanceBlocking(context, 1000L);
        if (!settings.isServiceReady()) {
            LOGGER.error("Failing in initializing service");
            throw new RemoteException();
        }

        return settings;
    }

    /**
     * Updates the shortcut for given key
     *
     * @param id     key id you want to update
     * @param action intent to assign to the key
     * @return true if successful else false
     */
    public boolean updateShortcut2(final char id, final Intent action) {
        try {
            getSettings().updateShortcut(id, action);
        } catch (RemoteException e) {
            LOGGER.error(REMOTE_EXCEPTION_TAG, e);
            return false;
        }
        return true;
    }
    /**
     * Clears shortcut for a given key
     *
     * @param id key id you want to clear
     * @return true if successful else false
     */
    public boolean clearShortcut2(final char id) {
        try {
            getSettings().clearShortcut(id);
        } catch (RemoteException e) {
            LOGGER.error(REMOTE_EXCEPTION_TAG, e);
            return false;
        }
        return true;
    }
    /**
     * Sets true/false for selected location provider in android system settings.
     *
     * @param provider location provider name
     * @param enabled  true to enable or false to disable location provider
     * @return true if successful else false
     */
    public boolean setLocationProviderEnabled2(final String provider,
                                               final boolean enabled) {
        try {
            getSettings().setLocationProviderEnabled(provider, enabled);
        } catch (RemoteException e) {
            LOGGER.error("Remote Exception", e);
            return false;
        }
        return true;
    }

    /**
     * Sets the device time
     *
     * @param epochTime time to set
     * @return true if successful else false
     */
    public boolean setTime2(final long epochTime) {
        try {
            // The time is logged only after the service call returns without error.
            getSettings().setTime(epochTime);
            LOGGER.debug("set time to:{}", epochTime);
        } catch (RemoteException e) {
            LOGGER.error("set time failed", e);
            return false;
        }
        return true;
    }

    /**
     * Returns the current locale
     *
     * @return current locale
     */
    public Optional<String> getCurrentLocale2() {
        // A null locale from the service becomes absent, the same as a failed call, so callers
        // cannot tell the two apart.
        try {
            return Optional.fromNullable(getSettings()
                    .getCurrentLocale());
        } catch (RemoteException e) {
            LOGGER.error("set locale return false", e);
            return Optional.absent();
        }
    }

    /**
     * Sets the current locale
     *
     * @param locale locale to be set
     * @return true if current locale changed to new locale else false
     */
    public boolean setCurrentLocale2(final String locale) {
        // False covers both a failed call and the service reporting that the locale did not
        // change.
        boolean result = false;
        try {
            result = getSettings().setCurrentLocale(locale);
            LOGGER.debug("local has been updated");
        } catch (RemoteException e) {
            LOGGER.error("set locale return false", e);
        }
        return result;
    }

    /**
     * Sets the system time zone
     *
     * @param timeZone time zone to set
     */
    public void setTimeZone2(final String timeZone) {
        // Returns nothing, so a failed change shows only in the log. The same holds for
        // setBackgroundData and setBacklightBrightness2.
        try {
            getSettings().setTimeZone(timeZone);
            LOGGER.debug("set time zone to:{}", timeZone);
        } catch (RemoteException e) {
            LOGGER.error("set time zone failed", e);
        }

    }

    /**
     * Set the background data setting for the system
     *
     * @param enable set true to enable or set to false to disable it
     */
    public void setBackgroundData(final boolean enable) {
        try {
            getSettings().setBackgroundDataSetting(enable);
        } catch (RemoteException e) {
            LOGGER.error(REMOTE_EXCEPTION_TAG, e);
        }
    }

    /**
     * Set the backlight brightness of the device
     *
     * @param level brightness level
     */
    public void setBacklightBrightness2(final int level) {
        try {
            getSettings().setBacklightBrightness(level);
            LOGGER.debug("set to {}", level);
        } catch (RemoteException e) {
            LOGGER.error(REMOTE_EXCEPTION_TAG, e);
        }

    }

    /**
     * Unmount the SD card of the device
     *
     * @return true if successful else false
     */
    public boolean unmountSdCard() {
        try {
            // Returns the service's own result. A failed call also gives false, so the two cases
            // look the same to callers.
            return getSettings().unMountSDCard();
        } catch (RemoteException e) {
            LOGGER.error(REMOTE_EXCEPTION_TAG, e);
        }
        return false;
    }

    /**
     * Mount the SD card of the device
     *
     * @return true if successful else false
     */
    public boolean mountSdCard() {
        try {
            return getSettings().mountSDCard();
        } catch (RemoteException e) {
            LOGGER.error("Remote Exception", e);
        }
        return false;
    }

    /**
     * Erase the SD card of the device
     *
     * @return true if successful else false
     */
    public boolean eraseSdCard() {
        try {
            return getSettings().eraseSDCard();
        } catch (RemoteException e) {
            LOGGER.error(REMOTE_EXCEPTION_TAG, e);
        }
        return false;
    }
}
