/*
 * Builds a new HiddenProcessStatsAdapter on each get() and runs init() before returning it, so the
 * tracker and the timer have their first reading before any update(). All adapters share the
 * injected DeltaCounter.
 */
package net.quaritor.mobicontrol.appcontrol.appinfo;

import com.google.inject.Inject;
import com.google.inject.Provider;

import app.codec.DeltaCounter;

public class HiddenProcessStatsAdapterProvider implements Provider<ProcessStatsAdapter> {

	private final DeltaCounter elapsedTimer;
	
	@Inject
	public HiddenProcessStatsAdapterProvider(final DeltaCounter elapsedTimer) {
		this.elapsedTimer = elapsedTimer;
	}
	
	@Override
	public ProcessStatsAdapter get() {
		HiddenProcessStatsAdapter adapter = new HiddenProcessStatsAdapter(elapsedTimer); 
		adapter.init();
		return adapter;
	}
}
