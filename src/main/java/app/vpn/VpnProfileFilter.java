package app.vpn;

import com.samsung.android.knox.net.vpn.VpnAdminProfile;

public interface VpnProfileFilter {

	/**
	 * Returns true when the given Knox admin profile passes this filter.
	 */
	boolean accepts(VpnAdminProfile profile);
}
