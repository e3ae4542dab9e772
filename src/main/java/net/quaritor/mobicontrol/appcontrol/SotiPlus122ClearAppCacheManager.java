/*
 * Clears one package's cache by passing the call to the security manager that AdminAccess returns
 * for the injected Context.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.content.Context;

import com.google.inject.Inject;

import admin.AdminAccess;

import kotlin.jvm.internal.Intrinsics;

public final class SotiPlus122ClearAppCacheManager implements ClearAppCacheManager {

    private final Context context;

    @Inject
    public SotiPlus122ClearAppCacheManager(Context context) {
        // The Kotlin check rejects a null Context with an exception before the field is set.
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
    }

    @Override
    public void clearAppCache(String packageName) throws ManagerGenericException {
        Intrinsics.checkNotNullParameter(packageName, "packageName");

        try {
            // Any exception from the lookup or from the call itself is rethrown as
            // ManagerGenericException, with the original kept as its cause.
            AdminAccess.getInstance(context).getSecurityManager().clearAppCache(packageName);
        } catch (Exception exception) {
            throw new ManagerGenericException("Insufficient security permissions ", exception);
        }
    }
}
