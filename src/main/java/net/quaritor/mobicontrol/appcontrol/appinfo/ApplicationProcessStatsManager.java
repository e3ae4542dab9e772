package net.quaritor.mobicontrol.appcontrol.appinfo;

import android.app.ActivityManager;
import android.os.Debug;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Inject;

/**
 * Provides access to application process statistics like CPU and RAM usage.
 */
public class ApplicationProcessStatsManager {
	
	private static final int PERCENT_100 = 100;
    private static final int SHIFT_BITS = 10;

    /**
	 * A mapping between a lower-cased process name and a corresponding {@link ProcessStats} instance.
	 */
	private final Map<String, ProcessStats> statsMap = new ConcurrentHashMap<String, ProcessStats>();

	private final ActivityManager activityManager;
	private final ProcessStatsAdapter processStats;
	
	@Inject
	public ApplicationProcessStatsManager(final ActivityManager activityManager, final ProcessStatsAdapter processStats) {
		this.activityManager = activityManager;
		this.processStats = processStats;
	}
	
	/**
	 * Percent of the last interval spent in user plus system time, from 0 to 100. For example,
	 * utime 30 plus stime 20 over a total of 200 gives 25.
	 */
	private static byte getCpuUsage(final ProcessStats stats) {
		if (stats == null) {
			return ApplicationResourcesUsageInfo.INVALID_CPU_USAGE_VALUE;
		}
		if (stats.isWorking()) {
			long used = (long) stats.getRelUtime() + stats.getRelStime();
			long total = stats.getRelTime();
			// A zero interval is treated as 1 to avoid dividing by zero.
			if (total == 0){
        		total = 1;
        	}
			// Clamping keeps the result at most 100, so the cast to byte cannot overflow.
			if (used > total){
				used = total;
        	}
			return (byte)(used * PERCENT_100 / total);
		}
		// A process not marked as working reports 0 rather than the invalid marker.
		return 0;
	}
	
	private long getMemoryUsage(final ProcessStats stats) {
		if (stats == null) {
			return ApplicationResourcesUsageInfo.INVALID_RAM_USAGE_VALUE;
		}
		return getProcessMemoryUsage(stats.getPid());
	}

	/**
	 * Returns memory usage of the process with the given process ID in bytes.
	 * @param processId process ID.
	 * @return the process memory usage in bytes.
	 */
	private long getProcessMemoryUsage(final int processId) {
		long memoryUsage = 0;
		if (processId >= 0) {
			Debug.MemoryInfo[] memInfo = activityManager.getProcessMemoryInfo(new int[] {processId});
			if (memInfo != null && memInfo.length > 0) {
				memoryUsage = memInfo[0].getTotalPss();
			}
		}
		// Total PSS is in kilobytes, and shifting left by 10 multiplies by 1024. For example, 2048
		// kB becomes 2097152 bytes. A negative process ID or an empty result gives 0.
		return memoryUsage << SHIFT_BITS; /* convert to bytes */
	}
	
	public ApplicationResourcesUsageInfo getUsageInfo(final String packageName) {
		// Keys are lower-cased in update, so the package lookup ignores case. Nothing is found
		// until update has run at least once.
		final ProcessStats stats = statsMap.get(packageName.toLowerCase());
		return new ApplicationResourcesUsageInfo(getCpuUsage(stats), getMemoryUsage(stats));
	}
	
	/**
	 * Entries are only added or replaced, never removed.
	 */
	void update() {
		processStats.update();
		final int statsCount = processStats.countStats();
		for (int counter = 0; counter < statsCount; counter++) {
			final ProcessStats stats = processStats.getStats(counter);
			statsMap.put(stats.getName().toLowerCase(), stats);
		}
	}
}
