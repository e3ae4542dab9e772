/*
 * Final class with no members of its own; everything comes from AppOpsPermissionHelper.
 */
package kotlin.text;

public final class RegexHolder extends AppOpsPermissionHelper {
}
