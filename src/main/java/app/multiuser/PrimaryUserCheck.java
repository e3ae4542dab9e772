package app.multiuser;

import android.content.Context;
import android.os.UserManager;

import com.google.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Checks if the current user is the primary user.
 */
public class PrimaryUserCheck implements MultiUserCheck {
    /**
     * Failures of the user lookup are logged here, and the check then reports true.
     */
    private static final Logger LOG = LoggerFactory.getLogger(PrimaryUserCheck.class);

    private final Context context;

    @Inject
    public PrimaryUserCheck(final Context context) {
        this.context = context;
    }

    /**
     * Determine if current user is primary user.
     *
     * @return true if the current user is the primary user, or true if the check fails
     */

    @Override
    public boolean isMultiUser() {
        try {
            // A null service or a failed lookup throws, and the catch blocks below handle it.
            final UserManager um = (UserManager) context.getSystemService(Context.USER_SERVICE);
            final boolean currentUserIsPrimary = um.getUserInfo(um.getUserHandle()).isPrimary();

            LOG.debug("is current user a primary? {}", currentUserIsPrimary);
            return currentUserIsPrimary;
        } catch (SecurityException e) {
            LOG.error("Exception", e);
        } catch (Exception e) {
            LOG.error("Exception", e);
        }
        // Any failed lookup is treated as multi-user, the same answer the unconditional check
        // gives.
        return true;
    }
}
