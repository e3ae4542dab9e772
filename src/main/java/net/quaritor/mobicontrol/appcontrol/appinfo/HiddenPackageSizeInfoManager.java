/*
 * Queries package sizes through a PackageManager method found by reflection, which reports its
 * result asynchronously to an IPackageStatsObserver. The single StatsObserver passes the
 * PackageStats to the waiting caller through a one-slot queue, and the caller waits up to three
 * seconds. Reflection failures and interruption are rethrown as IllegalStateException.
 */
package net.quaritor.mobicontrol.appcontrol.appinfo;

import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.quaritor.mobicontrol.appcontrol.ActivityManagerException;

public class HiddenPackageSizeInfoManager implements PackageSizeInfoManager {

	private static final int GET_PACKAGE_SIZE_INFO_TIMEOUT = 3000; // milliseconds

	private final PackageManager packageManager;
	private final Method getPackageSizeInfoMethod;
	private final IPackageStatsObserver statsObserver;
	/**
	 * With capacity 1, offer drops a result when the slot is full, and clear() before each request
	 * discards a late answer to an earlier request that timed out.
	 */
	private final BlockingQueue<PackageStats> exchanger = new LinkedBlockingQueue<PackageStats>(1);
	
	public HiddenPackageSizeInfoManager(final PackageManager packageManager, final Method getPackageSizeInfoMethod) {
		this.packageManager = packageManager;
		this.getPackageSizeInfoMethod = getPackageSizeInfoMethod;
		statsObserver = new StatsObserver();
	}
		
	@Override
	public ApplicationSizeInfo getPackageInfo(final String packageName) throws ActivityManagerException{
		try {
			return doGetPackageInfo(packageName);
		} catch (IllegalAccessException ex) {
			throw new IllegalStateException(ex);
		} catch (InvocationTargetException ex) {
			throw new IllegalStateException(ex);
		} catch (InterruptedException ex) {
			// Restores the interrupt flag before wrapping, so code further up the stack can still
			// see the interruption.
			Thread.currentThread().interrupt();
			throw new IllegalStateException(ex);
		}
	}

	private ApplicationSizeInfo doGetPackageInfo(final String packageName) throws IllegalAccessException, InvocationTargetException, InterruptedException {
		exchanger.clear();
		getPackageSizeInfoMethod.invoke(packageManager, packageName, statsObserver);
		// Null when no callback arrives within 3000 ms, so callers can get a null size info.
		PackageStats stats = exchanger.poll(GET_PACKAGE_SIZE_INFO_TIMEOUT, TimeUnit.MILLISECONDS);
		return (stats == null) ? null : new ApplicationSizeInfo(stats.cacheSize, stats.codeSize, stats.dataSize);
	}

	private class StatsObserver extends IPackageStatsObserver.Stub {
		@Override
		public void onGetStatsCompleted(final PackageStats stats, final boolean succeeded) {
			// A failed query still wakes the waiter, with a fresh PackageStats whose size fields
			// are zero.
			exchanger.offer(succeeded ? stats : new PackageStats("<unknown>"));
		}
	}
}
