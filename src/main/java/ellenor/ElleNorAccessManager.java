/*
 * Enable, disable and query contract for access control, bound by Guice to
 * PlayStoreAccessController by default.
 */
package ellenor;

import com.google.inject.ImplementedBy;

import app.featurecontrol.PlayStoreAccessController;

@ImplementedBy(PlayStoreAccessController.class)
public interface ElleNorAccessManager {
    void enable();
    void disable();
    boolean isEnabled();
}
