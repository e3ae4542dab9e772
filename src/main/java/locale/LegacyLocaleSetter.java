/*
 * Applies an edited configuration by passing it to IActivityManager.updateConfiguration. When no
 * manager is available it only logs at debug level and returns normally, so applyLocale still goes
 * on to notify backup and return true.
 */
package locale;

import android.os.RemoteException;
import android.app.IActivityManager;
import android.content.res.Configuration;

import androidx.annotation.Nullable;

import com.google.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LegacyLocaleSetter extends ActivityManagerLocaleSetter {

    private static final Logger LOG = LoggerFactory.getLogger(LegacyLocaleSetter.class);

    @Inject
    public LegacyLocaleSetter(ActivityManagerProvider activityManagerFactory) {
        super(activityManagerFactory);
    }

    /**
     * A RemoteException from updateConfiguration propagates to setLocale, which returns false.
     */
    protected void applyConfiguration(Configuration config) throws RemoteException {
        @Nullable IActivityManager man = this.getActivityManager();

        if(man != null) {
            man.updateConfiguration(config);
        } else {
            LOG.debug("Activity manager is null");
        }
    }
}
