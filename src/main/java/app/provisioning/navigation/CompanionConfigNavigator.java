/*
 * Sends navigateBack to the companion configuration activity using the enrollment flags inherited
 * from ActivityNavigator. navigateBackWithExtras and navigateToMain are not overridden and still
 * go to the enrollment and main activities.
 */
package app.provisioning.navigation;

import android.content.Context;

import java.lang.ref.WeakReference;

import kotlin.collections.MapsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Navigator for companion screens
 */
public final class CompanionConfigNavigator extends ActivityNavigator {
    public static final Companion companion;
    private static final String companionConfigActivityClassName = "net.quaritor.mobicontrol.configure.ui.CompanionConfigurationActivity";

    public CompanionConfigNavigator(WeakReference<Context> contextReference) {
        super(contextReference);
        Intrinsics.checkNotNullParameter(contextReference, "contextWeakReference");
    }

    @Override
    public void navigateBack() {
        // No extras are passed, so nothing from the caller reaches the companion activity on this
        // path.
        startActivity(companionConfigActivityClassName, enrollmentFlags, MapsKt.emptyMap());
    }

    /**
     * Static members and methods holder
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }

    static {
        companion = new Companion(null);
    }
}
