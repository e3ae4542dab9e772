/*
 * Builder for PerAppStatus with one required clear status value, which its setter rejects as null
 * and build() passes to a new zzaa.
 */
package com.google.android.managementapi.commands.model;

final class zzy extends Command.ClearAppsDataStatus.PerAppStatus.Builder {
    private Command.ClearAppsDataStatus.PerAppStatus.ClearStatus zza; // clear status

    /**
     * Copies the source's clear status so the builder can edit a copy; build() still throws if
     * that getter returned null.
     */
    zzy(Command.ClearAppsDataStatus.PerAppStatus source) {
        this.zza = source.getClearStatus();
    }

    zzy() {
    }

    @Override
    public Command.ClearAppsDataStatus.PerAppStatus.Builder setClearStatus(Command.ClearAppsDataStatus.PerAppStatus.ClearStatus clearStatus) {
        if (clearStatus == null) {
            throw new NullPointerException("Null clearStatus");
        }
        this.zza = clearStatus;
        return this;
    }

    @Override
    public Command.ClearAppsDataStatus.PerAppStatus build() {
        if (this.zza != null) {
            return new zzaa(this.zza, null);
        }
        throw new IllegalStateException("Missing required properties: clearStatus");
    }
}
