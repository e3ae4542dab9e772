/*
 * Immutable value holding an app ID, a signature and a permission mask, as built by
 * AllowedAppsRepository.getAllowedApps. The constructor and copy reject a null ID or signature,
 * and equals and hashCode use all three fields.
 */
package allowedapps;

import kotlin.jvm.internal.Intrinsics;

public final class AllowedAppRecord {
	private final String appId;
	private final String signature;
	private final long permissions;

	public AllowedAppRecord(String appId, String signature, long permissions) {
		Intrinsics.checkNotNullParameter(appId, "appId");
		Intrinsics.checkNotNullParameter(signature, "signature");
		this.appId = appId;
		this.signature = signature;
		this.permissions = permissions;
	}

	// Each set bit of mask takes the matching value from record instead of the argument.
	public static AllowedAppRecord copyWithDefaults(AllowedAppRecord record, String appId, String signature, long permissions, int mask, Object marker) {
		// With mask 5 (bits 1 and 4), the result keeps this record's appId and permissions but
		// takes the given signature.
		int m = mask;
		if ((m & 1) != 0) {
			appId = record.appId;
		}
		if ((m & 2) != 0) {
			signature = record.signature;
		}
		if ((m & 4) != 0) {
			permissions = record.permissions;
		}
		return record.copy(appId, signature, permissions);
	}

	public final String getAppId() {
		return appId;
	}

	public final String getSignature() {
		return signature;
	}

	public final long getPermissions() {
		return permissions;
	}

	/**
	 * Builds through the constructor, so the same null checks apply to the new values.
	 */
	public final AllowedAppRecord copy(String appId, String signature, long permissions) {
		Intrinsics.checkNotNullParameter(appId, "appId");
		Intrinsics.checkNotNullParameter(signature, "signature");
		return new AllowedAppRecord(appId, signature, permissions);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof AllowedAppRecord)) {
			return false;
		}
		AllowedAppRecord other = (AllowedAppRecord) obj;
		if (!Intrinsics.areEqual(appId, other.appId)) {
			return false;
		}
		if (!Intrinsics.areEqual(signature, other.signature)) {
			return false;
		}
		return permissions == other.permissions;
	}

	/**
	 * Returns the same field as getAppId; getPermissionMask and getSignatureValue likewise mirror
	 * getPermissions and getSignature.
	 */
	public final String getAppIdentifier() {
		return appId;
	}

	public final long getPermissionMask() {
		return permissions;
	}

	public final String getSignatureValue() {
		return signature;
	}

	@Override
	public int hashCode() {
		// No null guard is needed because the constructor refuses a null appId or signature.
		int result = appId.hashCode();
		result = 31 * result + signature.hashCode();
		return 31 * result + Long.hashCode(permissions);
	}

	@Override
	public String toString() {
		return "AllowedAppRecord(appId=" + appId + ", signature=" + signature + ", permissions=" + permissions + ")";
	}
}
