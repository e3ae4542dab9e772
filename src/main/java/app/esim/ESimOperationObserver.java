/*
 * Exposes a Flow of operation results and accepts the result of a profile that is ready.
 */
package app.esim;

import net.quaritor.mobicontrol.esim.ESimOperationResult;
import kotlinx.coroutines.flow.Flow;

public interface ESimOperationObserver {
    Flow<ESimOperationResult> getProfiles();

    void onProfileReady(ESimOperationResult result);
}
