/*
 * Contract for a VPN profile backend: a support check, applying a profile, listing admin profile
 * names and deleting a profile by name.
 */
package app.vpn;

import java.util.Collection;

import app.feature.FeatureException;

public interface VpnProfileManager {
    boolean isSupported();

    boolean applyProfile(VpnProfile vpnProfile) throws FeatureException;

    Collection<String> getAdminProfileNames();

    void deleteProfile2(String pVpnProfile);
}
