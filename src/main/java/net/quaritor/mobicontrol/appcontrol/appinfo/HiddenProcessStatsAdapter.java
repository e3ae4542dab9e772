/*
 * Adapts the internal ProcessCpuTracker to ProcessStatsAdapter. Each tracker update is paired with
 * an update of the DeltaCounter, so every ProcessStats carries the elapsed time between the last
 * two samples as its total time.
 */
package net.quaritor.mobicontrol.appcontrol.appinfo;

import com.android.internal.os.ProcessCpuTracker;

import app.codec.DeltaCounter;

public class HiddenProcessStatsAdapter implements ProcessStatsAdapter {

	private final ProcessCpuTracker stats = new ProcessCpuTracker(false);
	private final DeltaCounter elapsedTimer;

	public HiddenProcessStatsAdapter(final DeltaCounter elapsedTimer) {
		this.elapsedTimer = elapsedTimer;
	}

	@Override
	public int countStats() {
		return stats.countStats();
	}

	@Override
	public ProcessStats getStats(final int index) {
		final ProcessCpuTracker.Stats internalStats = stats.getStats(index);
		// Every process from one sample gets the same elapsed delta, which
		// ApplicationProcessStatsManager uses as the denominator of the CPU percentage.
		return new ProcessStats(internalStats.pid, internalStats.name, internalStats.rel_utime,
				internalStats.rel_stime, (int)elapsedTimer.getDelta(), internalStats.working);
	}

	@Override
	public void init() {
		stats.init();
		elapsedTimer.update();
	}

	@Override
	public void update() {
		stats.update();
		elapsedTimer.update();
	}
}
