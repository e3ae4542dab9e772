package app.esim;

import java.util.Set;

import net.quaritor.mobicontrol.esim.ESimOperationResult;

/**
 * Listens to changes of the eSIM profiles.
 */
public interface ESimProfileListener {
    /**
     * Delivers one operation result along with the current set of profiles.
     */
    void onProfilesChanged(ESimOperationResult result, Set<EmbeddedSubscription> currentProfileList);
}
