/*
 * Callback contract that receives one location fix together with the fences it should be checked
 * against.
 */
package geofence;

import java.util.List;

public interface FenceHandler {
    void onLocationUpdate(final LocationFix newLocation, final List<Fence> activeFences);
}
