/*
 * Contract for checking again a request stored in a Bundle. It reports either that settings
 * already satisfy the request or an intent the user must act on.
 */
package app.location;

import android.app.PendingIntent;
import android.os.Bundle;

public interface LocationSettingsResolver {

    interface ResolutionCallback {
        void onSettingsSatisfied();
        void onResolutionRequired(PendingIntent intent);
    }

    boolean resolveRequest(Bundle extras, ResolutionCallback callback);
}
