/*
 * Gives static access to a LocalCommandClient. create wires the Context into a zzgv together with
 * a value from zzzz.zza, a zzaai and the default coroutine dispatcher. The service it targets is
 * fixed by a ComponentName written into the code.
 */
package com.google.android.managementapi.commands;

import android.content.ComponentName;
import android.content.Context;

import com.google.android.gms.internal.amapi.zzaai;
import com.google.android.gms.internal.amapi.zzgv;
import com.google.android.gms.internal.amapi.zzzz;

import kotlinx.coroutines.Dispatchers;

public final class LocalCommandClientFactory {
    public static final LocalCommandClientFactory INSTANCE = new LocalCommandClientFactory();

    /**
     * Every call returns a new client; the service package and class names are fixed in this call,
     * so a caller cannot point the client at another service.
     */
    public static final LocalCommandClient create(Context context) {
        int ignored = zzzz.zza;
        return new zzgv(context, zzzz.zza(context, new ComponentName("com.google.android.apps.work.clouddpc", "com.google.android.apps.work.clouddpc.vanilla.command.services.LocalCommandExtensionService"), null), new zzaai(context, null, 2, null), Dispatchers.getDefault());
    }

    /**
     * Private, so the only instance is INSTANCE.
     */
    private LocalCommandClientFactory() {
    }
}
