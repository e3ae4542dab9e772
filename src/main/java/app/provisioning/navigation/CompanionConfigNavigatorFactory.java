/*
 * Rejects a null context, then returns a CompanionConfigNavigator that holds the context only
 * weakly, so the navigator does not keep it alive.
 */
package app.provisioning.navigation;

import android.content.Context;

import java.lang.ref.WeakReference;

import kotlin.jvm.internal.Intrinsics;

/**
 * Factory for {@link CompanionConfigNavigator}
 */
public final class CompanionConfigNavigatorFactory implements NavigatorFactory {
    @Override
    public FlowNavigator create(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        return new CompanionConfigNavigator(new WeakReference(context));
    }
}
