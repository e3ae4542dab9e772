/*
 * Wraps the non-null context in a weak reference and returns an AfwFinalizeNavigator, whose checks
 * decide on each call between finalize and base navigation.
 */
package app.provisioning.navigation;

import android.content.Context;

import java.lang.ref.WeakReference;

import kotlin.jvm.internal.Intrinsics;

/**
 * Factory for {@link AfwFinalizeNavigator}
 */
public final class AfwFinalizeNavigatorFactory implements NavigatorFactory {
    @Override
    public FlowNavigator create(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        return new AfwFinalizeNavigator(new WeakReference(context));
    }
}
