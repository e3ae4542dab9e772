/*
 * Mutable builder for InstallCustomApp: its setters reject null, and build() requires both the
 * package name and the package URI before passing them to a new zzay.
 */
package com.google.android.managementapi.commands.model;

final class zzaw extends IssueCommandRequest.InstallCustomApp.Builder {
    private String zza; // package name
    private String zzb; // package URI

    /**
     * Copies both values from an existing instance, so toBuilder() can start from that instance's
     * current state.
     */
    zzaw(IssueCommandRequest.InstallCustomApp source) {
        this.zza = source.getPackageName();
        this.zzb = source.getPackageUri();
    }

    zzaw() {
    }

    @Override
    public IssueCommandRequest.InstallCustomApp.Builder setPackageName(String packageName) {
        if (packageName == null) {
            throw new NullPointerException("Null packageName");
        }
        this.zza = packageName;
        return this;
    }

    @Override
    public IssueCommandRequest.InstallCustomApp.Builder setPackageUri(String packageUri) {
        if (packageUri == null) {
            throw new NullPointerException("Null packageUri");
        }
        this.zzb = packageUri;
        return this;
    }

    @Override
    public IssueCommandRequest.InstallCustomApp build() {
        // Names of unset fields are collected with a leading space each, so with neither set the
        // error reads "Missing required properties: packageName packageUri".
        String missing = this.zza == null ? " packageName" : "";
        if (this.zzb == null) {
            missing = missing + " packageUri";
        }
        if (missing.isEmpty()) {
            return new zzay(this.zza, this.zzb, null);
        }
        throw new IllegalStateException("Missing required properties:" + missing);
    }
}
