/*
 * Creates an ActivityNavigator over a weak reference to the given context, after Kotlin's null
 * check rejects a null context with an exception.
 */
package app.provisioning.navigation;

import android.content.Context;

import java.lang.ref.WeakReference;

import kotlin.jvm.internal.Intrinsics;

/**
 * Factory for {@link ActivityNavigator}
 */
public final class ActivityNavigatorFactory implements NavigatorFactory {
    @Override
    public FlowNavigator create(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        return new ActivityNavigator(new WeakReference(context));
    }
}
