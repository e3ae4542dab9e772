package app.vpn;

import com.samsung.android.knox.net.vpn.VpnAdminProfile;

public interface VpnProfileFilter {

	/**
	 * Creates the given Knox admin profile on the device; returns true when it was created.
	 */
	boolean createProfile(VpnAdminProfile profile);
}
