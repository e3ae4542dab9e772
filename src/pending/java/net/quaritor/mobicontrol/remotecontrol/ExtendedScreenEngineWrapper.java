/*
 * Variant of ScreenEngineWrapper that differs only in the screen manager it builds. It passes a
 * ForegroundServiceConnection where the parent passes null, and keeps the parent's legacy check
 * and unified-capture flag.
 */
package net.quaritor.mobicontrol.remotecontrol;

import android.content.Context;

import com.google.inject.Inject;

import java.util.concurrent.ExecutorService;

import executors.ExecutorQualifier;
import app.galmerio.MdmStatusProbe;
import app.screen.DisplayProvider;

public class ExtendedScreenEngineWrapper extends ScreenEngineWrapper {

    @Inject
    public ExtendedScreenEngineWrapper(Context context,
                                       DisplayProvider displayProvider,
                                       @ExecutorQualifier ExecutorService executorService,
                                       MdmStatusProbe mdmStatusProbe,
                                       DisplayListenerRegistry displayListenerRegistry) {
        super(context, displayProvider, executorService, mdmStatusProbe, displayListenerRegistry);
    }

    @Override
    SotiScreenManager createSotiScreenManager(Context context) {
        // The service is used only when legacy enforcement is off for this context.
        final boolean useSotiService = !NativeScreenEngineWrapper.isLegacyRcPlusEnforced(context);
        return new SotiScreenCaptureUnified(context, useSotiService, context::startActivity, new ForegroundServiceConnection(context), isUnifiedCaptureSupported(context));
    }
}
