/*
 * Profile type tagged O, the key the Samsung module binds to IkeV2PskAdminProfileFactory and
 * IpsecCredentialsReader.
 */
package app.vpn;

public final class IpsecPskProfile extends IpsecPskVpnType {
	public static final String TAG = "O";
	
	public static final Companion COMPANION = new Companion();

	public IpsecPskProfile(String ipsecIdentifier, String ipsecPsk) {
		super(TAG, ipsecIdentifier, ipsecPsk);
	}

	public static final class Companion {
		private Companion() {
		}
	}
}
