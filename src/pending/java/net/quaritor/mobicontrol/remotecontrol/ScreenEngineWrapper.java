/*
 * Native screen engine wrapper whose screen manager is always a SotiScreenCaptureUnified with no
 * foreground service connection. Both the manager's service flag and its unified-capture flag come
 * from the context: the first from the legacy check, the second from the accessibility
 * preferences.
 */
package net.quaritor.mobicontrol.remotecontrol;

import android.content.Context;

import com.google.inject.Inject;

import java.util.concurrent.ExecutorService;

import executors.ExecutorQualifier;
import app.galmerio.MdmStatusProbe;
import app.policy.AccessibilityPrefs;
import app.screen.DisplayProvider;

public class ScreenEngineWrapper extends NativeScreenEngineWrapper {

    @Inject
    public ScreenEngineWrapper(Context context,
                               DisplayProvider displayProvider,
                               @ExecutorQualifier ExecutorService executorService,
                               MdmStatusProbe mdmStatusProbe,
                               DisplayListenerRegistry displayListenerRegistry) {
        super(context, displayProvider, executorService, mdmStatusProbe, displayListenerRegistry);
    }

    @Override
    SotiScreenManager createSotiScreenManager(Context context) {
        // The service is used only when legacy enforcement is off.
        final boolean useSotiService = !NativeScreenEngineWrapper.isLegacyRcPlusEnforced(context);
        // Passes null where the extended variant supplies a ForegroundServiceConnection.
        return new SotiScreenCaptureUnified(context, useSotiService, context::startActivity, null, isUnifiedCaptureSupported(context));
    }

    /**
     * Package-private so ExtendedScreenEngineWrapper reuses it. Unified capture is supported
     * exactly when the accessibility preferences enforce RC accessibility, and the preferences are
     * read fresh from the context on each call.
     */
    boolean isUnifiedCaptureSupported(Context context) {
        AccessibilityPrefs aPrefs = new AccessibilityPrefs(context);
        return aPrefs.isEnforceRcAccessibility();
    }
}
