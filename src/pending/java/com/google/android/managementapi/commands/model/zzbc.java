/*
 * Builder for UninstallCustomApp holding only the package name, which the setter refuses as null
 * and build() requires before creating a zzbe.
 */
package com.google.android.managementapi.commands.model;

final class zzbc extends IssueCommandRequest.UninstallCustomApp.Builder {
    private String zza; // package name

    zzbc(IssueCommandRequest.UninstallCustomApp source) {
        this.zza = source.getPackageName();
    }

    zzbc() {
    }

    @Override
    public IssueCommandRequest.UninstallCustomApp.Builder setPackageName(String packageName) {
        if (packageName == null) {
            throw new NullPointerException("Null packageName");
        }
        this.zza = packageName;
        return this;
    }

    @Override
    public IssueCommandRequest.UninstallCustomApp build() {
        // A fresh builder throws IllegalStateException here unless setPackageName ran first; the
        // copy constructor starts from the source's name.
        if (this.zza != null) {
            return new zzbe(this.zza, null);
        }
        throw new IllegalStateException("Missing required properties: packageName");
    }
}
