/*
 * Changes the system locale by editing the configuration held by an activity manager. setLocale
 * calls applyLocale, which reads the current configuration through fetchConfiguration and the
 * injected provider, compares locales, checks availability, and then hands the edited
 * configuration to the subclass hook applyConfiguration. getLocale is inherited and returns the
 * process default locale, while getCurrentLocale reads the activity manager's configuration.
 */
package locale;

import android.app.IActivityManager;
import android.app.backup.BackupManager;
import android.content.res.Configuration;
import android.os.RemoteException;

import androidx.annotation.Nullable;

import java.util.Locale;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ActivityManagerLocaleSetter extends SystemLocaleManager {

    private static final Logger LOG = LoggerFactory.getLogger(ActivityManagerLocaleSetter.class);

    /**
     * The provider is queried on every fetch and never cached, so each call can get a different
     * manager or null.
     */
    private final ActivityManagerProvider activityManagers;

    public ActivityManagerLocaleSetter(ActivityManagerProvider activityManagerFactory) {
        this.activityManagers = activityManagerFactory;
    }

    protected abstract void applyConfiguration(Configuration config) throws RemoteException;

    /**
     * The equality check runs first, so a locale that already matches is reported as set without
     * any write. With no manager, current is null, and a null desired locale then also returns
     * true.
     */
    private boolean applyLocale(Locale desired) throws RemoteException {
        Configuration cfg = this.fetchConfiguration();
        Locale current;
        if(cfg != null) {
            current = cfg.locale;
        } else {
            current = null;
        }

        LOG.debug("desired = {}, current = {}", desired, current);
        if(Objects.equals(desired, current)) {
            return true;
        } else if(cfg == null) {
            LOG.error("Failed to set locale");
            return false;
        } else if(this.isAvailable(desired)) {
            cfg.locale = desired;
            cfg.userSetLocale = true;
            // The backup notification is sent only after applyConfiguration returns; if it throws,
            // setLocale turns the exception into false and the notification is skipped.
            this.applyConfiguration(cfg);
            BackupManager.dataChanged("com.android.providers.settings");
            return true;
        } else {
            LOG.debug("Desired locale {} is not supported", desired);
            return false;
        }
    }

    /**
     * Returns null when the provider has no manager; a RemoteException from getConfiguration
     * propagates.
     */
    private Configuration fetchConfiguration() throws RemoteException {
        Configuration config;
        config = null;
        IActivityManager man = this.getActivityManager();
        if(man != null) {
            config = man.getConfiguration();
        }

        return config;
    }

    public boolean canChangeLocale() {
        return true;
    }

    @Nullable
    protected final IActivityManager getActivityManager() {
        return this.activityManagers.get();
    }

    public final Locale getCurrentLocale() throws RemoteException {
        Configuration config = this.fetchConfiguration();
        Locale current;
        if(config != null) {
            current = config.locale;
        } else {
            current = null;
        }

        return current;
    }

    /**
     * Catches every Exception, including unchecked ones rethrown by subclasses, and maps it to
     * false.
     */
    public boolean setLocale(Locale locale) {
        try {
            return this.applyLocale(locale);
        } catch (Exception e) {
            LOG.error("Failed to set locale", e);
            return false;
        }
    }
}
