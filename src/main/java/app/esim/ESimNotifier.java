/*
 * Callback for a deleted-profile result and for error messages.
 */
package app.esim;

import net.quaritor.mobicontrol.esim.ESimOperationResult;

public interface ESimNotifier {
    void onProfileDeleted(ESimOperationResult result);

    void onError(String message);
}
