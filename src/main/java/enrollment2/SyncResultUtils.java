/*
 * Sorts SyncResult values into authentication groups by identity comparison. The plain and simple
 * groups cover required or failed; the SSO group covers SSO, SSO-or-LDAP and refused. isAuthResult
 * is true for any of these seven values.
 */
package enrollment2;

import comm.messages.SyncResult;

public final class SyncResultUtils {
	private SyncResultUtils() {
		// hidden
	}

	public static boolean isAuthResult(SyncResult syncResult) {
		return isAuthRequiredResult(syncResult) || isSsoAuthResult(syncResult);
	}

	public static boolean isAuthRequiredResult(SyncResult syncResult) {
		return isAuthRequiredOnly(syncResult) || isSimpleAuthResult(syncResult);
	}

	private static boolean isAuthRequiredOnly(SyncResult syncResult) {
		return syncResult == SyncResult.SYNC_RESULT_AUTH_REQUIRED || syncResult == SyncResult.SYNC_RESULT_AUTH_FAIL;
	}

	private static boolean isSimpleAuthResult(SyncResult syncResult) {
		return syncResult == SyncResult.SYNC_RESULT_AUTH_SIMPLE_REQUIRED || syncResult == SyncResult.SYNC_RESULT_AUTH_SIMPLE_FAIL;
	}

	private static boolean isSsoAuthResult(SyncResult syncResult) {
		// Refused counts as SSO here, but AuthMessageReceiver gives it no pending action, only a
		// toast.
		return syncResult == SyncResult.SYNC_RESULT_AUTH_SSO_REQUIRED || syncResult == SyncResult.SYNC_RESULT_AUTH_REFUSED ||
				syncResult == SyncResult.SYNC_RESULT_AUTH_SSO_OR_LDAP_REQUIRED;
	}
}
