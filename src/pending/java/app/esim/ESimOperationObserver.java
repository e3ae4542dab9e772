package app.esim;

import net.quaritor.mobicontrol.esim.ESimOperationResult;

/**
 * Pairs a source of operation results with a callback for each ready result.
 */
public interface ESimOperationObserver {
    xi.f_2<ESimOperationResult> getProfiles();

    void onProfileReady(ESimOperationResult result);
}
