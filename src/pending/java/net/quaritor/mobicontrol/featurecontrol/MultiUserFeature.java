/*
 * Enforces a multi-user restriction through two system properties. When the stored flag is on, the
 * multi-user UI is hidden and the user limit is set to one; when it is off, the UI is shown and
 * the limit is set to four. The current state is judged only from the UI property. The restricting
 * pair is written again on boot completion while the stored flag is on.
 */
package net.quaritor.mobicontrol.featurecontrol;

import android.os.RemoteException;

import app.featurecontrol.FeatureControlException;
import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;
import app.settings.SettingsStorage;

import com.google.inject.Inject;

import system.SystemSettingsManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Subscriber
public class MultiUserFeature extends SettingsBooleanFeature {
    private static final String MAX_USERS_KEY = "fw.max_users";
    private static final String SHOW_MULTIUSER_UI_KEY = "fw.show_multiuserui";

    private static final String FALSE_VALUE = "false";
    private static final String TRUE_VALUE = "true";
    private static final String ONE_VALUE = "1";
    private static final String FOUR_VALUE = "4";

    private static final String MULTIUSER_WARNING = "Multiuser is not supported,";

    private static final Logger LOGGER = LoggerFactory.getLogger(MultiUserFeature.class);

    private final SystemSettingsManager systemSettings;

    @Inject
    public MultiUserFeature(
            final SettingsStorage settingsStorage,
            final SystemSettingsManager systemSettings) {
        super(settingsStorage, DeviceFeature.createKey("DisableMultiUser"));
        this.systemSettings = systemSettings;
    }

    @Subscriptions(@Subscription("net.quaritor.mobicontrol.BroadcastReceiver.BOOT_COMPLETE"))
    public void onBootCompleted() {
        // Errors here are only logged, since this callback declares no checked exception.
        if (shouldFeatureBeEnabled()) {
            try {
                systemSettings.setProperty(SHOW_MULTIUSER_UI_KEY, FALSE_VALUE);
                systemSettings.setProperty(MAX_USERS_KEY, ONE_VALUE);
            } catch (final RemoteException e) {
                LOGGER.warn(MULTIUSER_WARNING, e);
            }
        }
    }

    @Override
    protected void setFeatureState(final boolean featureEnabled) throws FeatureControlException {
        try {
            if (featureEnabled) {
                // The UI property is written first, so a RemoteException on it leaves the user
                // limit untouched; either failure becomes a FeatureControlException.
                systemSettings.setProperty(SHOW_MULTIUSER_UI_KEY, FALSE_VALUE);
                systemSettings.setProperty(MAX_USERS_KEY, ONE_VALUE);
            } else {
                systemSettings.setProperty(SHOW_MULTIUSER_UI_KEY, TRUE_VALUE);
                systemSettings.setProperty(MAX_USERS_KEY, FOUR_VALUE);
            }
        } catch (final RemoteException e) {
            LOGGER.warn(MULTIUSER_WARNING, e);
            throw new FeatureControlException(e);
        }
    }

    @Override
    public Boolean currentFeatureState() throws FeatureControlException {
        try {
            // Any value other than "false", including null, reads as not restricted, and the user
            // limit is not checked.
            return FALSE_VALUE.equals(systemSettings.getProperty(SHOW_MULTIUSER_UI_KEY));
        } catch (final RemoteException e) {
            LOGGER.warn(MULTIUSER_WARNING, e);
            throw new FeatureControlException(e);
        }
    }
}
