/*
 * Implements the permission change listener by only logging at debug level on grant and revoke;
 * the listener argument is not used.
 */
package app.permission;

import app.permissions.PermissionListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NoOpPermissionListener implements PermissionChangeListener {
    private static final Logger LOG = LoggerFactory.getLogger(NoOpPermissionListener.class);

    @Override
    public void onPermissionGranted(PermissionListener permissionListener) {
        LOG.debug("don't need this. just return");
    }

    @Override
    public void onPermissionRevoked(PermissionListener permissionListener) {
        LOG.debug("don't need this. just return");
    }
}
