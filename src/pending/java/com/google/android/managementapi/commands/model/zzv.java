/*
 * Builder for ClearAppsDataStatus around one status map; the package-private zza setter rejects
 * null, and build() wraps the map in a new zzx.
 */
package com.google.android.managementapi.commands.model;

import com.google.common.collect.ImmutableMap;

final class zzv extends Command.ClearAppsDataStatus.Builder {
    private ImmutableMap zza; // status map

    zzv(Command.ClearAppsDataStatus source) {
        this.zza = source.getStatusMap();
    }

    zzv() {
    }

    // Sets the status map.
    @Override
    Command.ClearAppsDataStatus.Builder zza(ImmutableMap statusMap) {
        if (statusMap == null) {
            throw new NullPointerException("Null statusMap");
        }
        this.zza = statusMap;
        return this;
    }

    @Override
    public Command.ClearAppsDataStatus build() {
        // A builder made with the no-argument constructor fails here until zza has been given a
        // map.
        if (this.zza != null) {
            return new zzx(this.zza, null);
        }
        throw new IllegalStateException("Missing required properties: statusMap");
    }
}
