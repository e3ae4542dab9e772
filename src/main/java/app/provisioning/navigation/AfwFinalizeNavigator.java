/*
 * While ProvisioningHelper reports the admin compliance window for a live context, both back
 * navigations go to the AFW finalize activity and navigateToMain is suppressed. Outside the
 * window, or once the context is gone, each call falls back to ActivityNavigator. The finalize
 * activity is started with CLEAR_TOP and SINGLE_TOP rather than NEW_TASK. The logger, the flags
 * and the empty Companion holder are set in the static initializer.
 */
package app.provisioning.navigation;

import android.content.Context;
import android.content.Intent;

import app.logging.ProvisioningLogMarker;

import com.google.common.collect.ImmutableSet;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.Set;

import kotlin.collections.MapsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import net.quaritor.mobicontrol.startup.ProvisioningHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Navigator for AFW finalization screens
 */
public final class AfwFinalizeNavigator extends ActivityNavigator {
    public static final Companion Companion;
    private static final String afwFinalizeActivityClassName = "net.quaritor.mobicontrol.common.kickoff.services.AfwFinalizeProvisioningEnrollmentActivity";
    private static final Logger logger;
    private static final Set<Integer> finalizeFlags;

    public AfwFinalizeNavigator(WeakReference<Context> contextReference) {
        super(contextReference);
        // This null check runs after the superclass constructor has already stored the reference,
        // so a null still ends construction with an exception.
        Intrinsics.checkNotNullParameter(contextReference, "contextWeakReference");
        // A second copy is kept because ActivityNavigator's reference field is private, and the
        // window check here needs the context.
        this.contextReference2 = contextReference;
    }

    @Override
    public void navigateBack() {
        logger.debug(ProvisioningLogMarker.MARKER, "Navigate back");
        if (isProvisioningInProgress()) {
            startActivity(afwFinalizeActivityClassName, finalizeFlags, MapsKt.emptyMap());
        } else {
            super.navigateBack();
        }
    }

    @Override
    public void navigateBackWithExtras(Map<String, String> extras) {
        logger.debug(ProvisioningLogMarker.MARKER, "Navigate back with extras");
        if (isProvisioningInProgress()) {
            startActivity(afwFinalizeActivityClassName, finalizeFlags, extras);
        } else {
            super.navigateBackWithExtras(extras);
        }
    }

    @Override
    public void navigateToMain() {
        if (isProvisioningInProgress()) {
            logger.debug(ProvisioningLogMarker.MARKER, "Should not start main activity");
        } else {
            super.navigateToMain();
        }
    }

    private boolean isProvisioningInProgress() {
        Context context = contextReference2.get();
        // A collected context counts as not in progress, which sends every navigation to the base
        // behavior.
        boolean response = context != null && ProvisioningHelper.isInAdminComplianceWindow(context);
        logger.debug(ProvisioningLogMarker.MARKER, "Is Provisioning in progress {}", response);
        return response;
    }

    private final WeakReference<Context> contextReference2;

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
        Companion = new Companion(null);
        Logger logger2 = LoggerFactory.getLogger(AfwFinalizeNavigator.class);
        Intrinsics.checkNotNullExpressionValue(logger2, "getLogger(...)");
        logger = logger2;
        // Unlike the enrollment flags, these include neither NEW_TASK nor CLEAR_TASK. CLEAR_TOP
        // with SINGLE_TOP reuses a finalize activity already in the task and delivers the intent
        // to it instead of creating a new one.
        ImmutableSet flags = ImmutableSet.of(Intent.FLAG_DEBUG_LOG_RESOLUTION, Intent.FLAG_ACTIVITY_CLEAR_TOP, Intent.FLAG_ACTIVITY_SINGLE_TOP);
        Intrinsics.checkNotNullExpressionValue(flags, "of(...)");
        finalizeFlags = flags;
    }

}
