/*
 * Immutable pair of package name and URI; zzaw's build() creates it only after checking both are
 * non-null, and equals, hashCode and toString rely on that.
 */
package com.google.android.managementapi.commands.model;

final class zzay extends IssueCommandRequest.InstallCustomApp {
    private final String zza; // package name
    private final String zzb; // package URI

    // The last parameter only tags the constructor and is always null.
    zzay(String packageName, String packageUri, zzax marker) {
        this.zza = packageName;
        this.zzb = packageUri;
    }

    @Override
    public String getPackageName() {
        return this.zza;
    }

    @Override
    public String getPackageUri() {
        return this.zzb;
    }

    public String toString() {
        return "InstallCustomApp{packageName=" + this.zza + ", packageUri=" + this.zzb + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Any InstallCustomApp implementation can compare equal, because the other side is read
        // through its getters rather than its fields.
        if (o instanceof IssueCommandRequest.InstallCustomApp) {
            IssueCommandRequest.InstallCustomApp that = (IssueCommandRequest.InstallCustomApp) o;
            if (this.zza.equals(that.getPackageName()) && this.zzb.equals(that.getPackageUri())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Each step XORs with or multiplies by 1000003 in int arithmetic, so overflow wraps
        // silently; it uses the same two fields as equals(), so equal instances hash alike.
        return ((this.zza.hashCode() ^ 1000003) * 1000003) ^ this.zzb.hashCode();
    }

    @Override
    public IssueCommandRequest.InstallCustomApp.Builder toBuilder() {
        return new zzaw(this);
    }
}
