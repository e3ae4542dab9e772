/*
 * Carries the IPsec identifier for a profile tagged Q, the key the Samsung module binds to
 * IkeV2RsaAdminProfileFactory and IpsecIdentifierOnlyReader.
 */
package app.vpn;

public final class IpsecIdentifierProfile extends VpnProfileBase {
	public static final String TAG = "Q";
	
	public static final Companion COMPANION = new Companion();

	private final String ipsecIdentifier;

	public IpsecIdentifierProfile(String ipsecIdentifier) {
		super(TAG);
		this.ipsecIdentifier = ipsecIdentifier;
	}

	public final String getIpsecIdentifier() {
		return this.ipsecIdentifier;
	}

	public static final class Companion {
		private Companion() {
		}
	}
}
