/*
 * Setter whose applyConfiguration fails loudly. A missing manager, or updateConfiguration
 * returning false, raises a RemoteException that is rethrown unchecked.
 * ActivityManagerLocaleSetter.setLocale catches it and returns false, so backup is not notified.
 */
package locale;

import android.app.IActivityManager;
import android.content.res.Configuration;
import android.os.RemoteException;

import androidx.annotation.Nullable;

import com.google.inject.Inject;

public final class ThrowingLocaleSetter extends ActivityManagerLocaleSetter {

    @Inject
    public ThrowingLocaleSetter(ActivityManagerProvider activityManagerFactory) {
        super(activityManagerFactory);
    }

    protected void applyConfiguration(Configuration config) {
        try {
            @Nullable IActivityManager man = this.getActivityManager();
            //noinspection ConstantConditions
            if( (man == null) || !man.updateConfiguration(config)) {
                throw new RemoteException("Unable to update locale configuration");
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T { throw (T)thrown; }
}
