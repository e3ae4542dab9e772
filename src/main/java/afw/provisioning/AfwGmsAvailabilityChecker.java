/*
 * Reports whether Google Play services is usable by checking its availability code against a fixed
 * set of accepted results.
 */
package afw.provisioning;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.common.collect.ImmutableSet;

import java.util.Set;

public class AfwGmsAvailabilityChecker {

    /**
     * Besides SUCCESS, a service that is updating or needs a version update counts as available.
     * Any other code, such as SERVICE_MISSING or SERVICE_DISABLED, gives false.
     */
    private final static Set<Integer> okCodes = ImmutableSet.of(
            ConnectionResult.SUCCESS,
            ConnectionResult.SERVICE_UPDATING,
            ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED
    );

    public boolean isPlayServicesAvailable(Context context) {
        return okCodes.contains(
                GoogleApiAvailability
                        .getInstance()
                        .isGooglePlayServicesAvailable(context));
    }
}
