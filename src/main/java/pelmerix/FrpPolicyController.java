/*
 * Expresses factory reset protection as application restrictions for Google Play services, then
 * broadcasts a change notice to that package. Each public operation builds a bundle and passes it
 * through applyRestrictions, so storing and notifying always happen together. How the bundle is
 * stored and the intent delivered depends on the injected RestrictionsApplier and
 * IntentBroadcaster.
 */
package pelmerix;

import android.content.Intent;
import android.os.Bundle;

import com.google.inject.Inject;

import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FrpPolicyController implements FrpPolicyOperations {
    private static final Logger logger = LoggerFactory.getLogger(FrpPolicyController.class);

    public static final String GMS_PACKAGE = "com.google.android.gms";
    public static final String FRP_CONFIG_CHANGED_ACTION = "com.google.android.gms.auth.FRP_CONFIG_CHANGED";

    static final String DISABLE_ADMIN_KEY = "disablePelmeRixAdmin";
    static final String FRP_ADMIN_KEY = "pelmeRixAdmin";

    private final IntentBroadcaster broadcaster;
    private final RestrictionsApplier restrictionsApplier;

    @Inject
    public FrpPolicyController(final IntentBroadcaster broadcaster, final RestrictionsApplier restrictionsApplier) {
        this.broadcaster = broadcaster;
        this.restrictionsApplier = restrictionsApplier;
    }

    @Override
    public void clearPolicy() {
        logger.debug("Clearing factory reset protection policy");
        // An empty bundle leaves neither key set, which differs from the explicit true flag
        // written by disablePolicy.
        applyRestrictions(new Bundle());
    }

    @Override
    public void disablePolicy() {
        logger.debug("Disabling factory reset protection");
        final Bundle restrictions = new Bundle();
        restrictions.putBoolean(DISABLE_ADMIN_KEY, true);
        applyRestrictions(restrictions);
    }

    @Override
    public void enablePolicy(Set<String> accountIds) {
        logger.debug("Enable factory reset protection.");

        final Bundle restrictions = new Bundle();
        // Writing false explicitly puts the enabled state in the bundle; an empty set gives an
        // empty array, not a missing key.
        restrictions.putBoolean(DISABLE_ADMIN_KEY, false);
        restrictions.putStringArray(FRP_ADMIN_KEY, accountIds.toArray(new String[0]));

        applyRestrictions(restrictions);
    }

    void applyRestrictions(Bundle bundle) {
        logger.debug("Apply restrictions for the {}", GMS_PACKAGE);
        // Restrictions are written before the broadcast, so the notified package finds the new
        // configuration when it reacts.
        restrictionsApplier.applyRestrictions(GMS_PACKAGE, bundle);
        // Notify Google Play services that the FRP configuration changed
        broadcaster.broadcast(new Intent(FRP_CONFIG_CHANGED_ACTION)
                .setPackage(GMS_PACKAGE)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
