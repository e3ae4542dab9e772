package net.quaritor.mobicontrol.remotecontrol;

import executors.ExecutorQualifier;

import android.content.Context;

import app.screen.DisplayProvider;

import com.google.inject.Inject;

import java.util.concurrent.ExecutorService;

import app.galmerio.MdmStatusProbe;

/**
 * Screen engine backed by {@link SotiScreenCaptureUnified}.
 */
public class UnifiedScreenEngine extends NativeScreenEngineWrapper {

	@Inject
	public UnifiedScreenEngine(Context context, DisplayProvider displays, @ExecutorQualifier ExecutorService executor, MdmStatusProbe statusProbe, DisplayListenerRegistry registry) {
		super(context, displays, executor, statusProbe, registry);
	}

	/**
	 * Builds the unified manager with foreground-service capture control; remote processing stays
	 * allowed because blockRemote is not passed.
	 */
	@Override
	SotiScreenManager createSotiScreenManager(Context context) {
		return new SotiScreenCaptureUnified(context, !isLegacyRcPlusEnforced(context), context::startActivity, new ForegroundServiceConnection(context));
	}
}
