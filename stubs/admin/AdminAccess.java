// Stand-in for the platform administration service that signed device builds expose to the agent
// (admin.AdminAccess), which no registry serves: only the members the agent calls. The service is
// not on this device, so every request through it is refused.
package admin;

import android.content.Context;

public final class AdminAccess {
    private final SecurityManager securityManager = new SecurityManager();

    private AdminAccess() {
    }

    public static AdminAccess getInstance(Context context) {
        return new AdminAccess();
    }

    public SecurityManager getSecurityManager() {
        return securityManager;
    }

    /** The service's security calls. */
    public static final class SecurityManager {
        /** Clearing another application's cache needs the platform service: refused. */
        public void clearAppCache(String packageName) {
            throw new SecurityException("The platform administration service is not on this device: cannot clear the cache of "
                    + packageName);
        }
    }
}
