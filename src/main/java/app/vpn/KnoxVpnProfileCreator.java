/*
 * Profile filter that passes a built admin profile straight to the Knox VpnPolicy and returns
 * whether the policy created it, with no filtering of its own.
 */
package app.vpn;

import com.google.inject.Inject;
import com.samsung.android.knox.net.vpn.VpnAdminProfile;
import com.samsung.android.knox.net.vpn.VpnPolicy;

public class KnoxVpnProfileCreator implements VpnProfileFilter {

    private final VpnPolicy vpnPolicy;

    @Inject
    public KnoxVpnProfileCreator(final VpnPolicy vpnPolicy) {
        this.vpnPolicy = vpnPolicy;
    }

    @Override
    public boolean createProfile(final VpnAdminProfile profile) {
        return vpnPolicy.createProfile(profile);
    }
}
