/*
 * Collects package names, running services and running tasks from the injected ActivityManager,
 * with each system query capped at 100 entries. getRunningApplicationsPackages merges the package
 * names of running services and of the base activities of running tasks into one list without
 * duplicates. The two per-package methods filter the same system lists by exact package name and
 * wrap each match in this package's RunningServiceInfo or RunningTaskInfo.
 */
package net.quaritor.mobicontrol.appcontrol.appinfo;

import android.app.ActivityManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import javax.inject.Inject;

/**
 * Retrieves Applications Information from Android OS.
 */
public class ApplicationInfoHelper {

	/**
	 * Passed as the maximum count to the system queries, so entries past the first 100 are never
	 * seen.
	 */
	private static final int MAX_RUNNING_SERVICES = 100;
	private static final int MAX_RUNNING_TASKS = 100;
	
	private final ActivityManager activityManager;
	
	@Inject
	public ApplicationInfoHelper(final ActivityManager activityManager) {
		this.activityManager = activityManager;
	}

	protected ActivityManager getActivityManager() {
		return activityManager;
	}

    public List<String> getRunningApplicationsPackages() {
        List<String> packages = new ArrayList<String>();
        List<android.app.ActivityManager.RunningServiceInfo> infos = getActivityManager().getRunningServices(MAX_RUNNING_SERVICES);
        for (android.app.ActivityManager.RunningServiceInfo info : infos) {
        	packages.add(info.service.getPackageName());
        }
        List<android.app.ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(MAX_RUNNING_TASKS);
        for (android.app.ActivityManager.RunningTaskInfo task : tasks) {
        	packages.add(task.baseActivity.getPackageName());
        }
        // Copying through a HashSet lists a package with both a service and a task only once, but
        // the order no longer follows the system lists.
        HashSet<String> set = new HashSet<String>(packages);
        return new ArrayList<String>(set);
    }

    public List<RunningServiceInfo> getRunningServices(final String packageName) {
    	List<RunningServiceInfo> serviceInfos = new ArrayList<RunningServiceInfo>();
    	for (android.app.ActivityManager.RunningServiceInfo info : getActivityManager().getRunningServices(MAX_RUNNING_SERVICES)) {
    		// Exact, case-sensitive match; a null packageName throws NullPointerException here.
    		if (packageName.equals(info.service.getPackageName())) {
    			serviceInfos.add(new RunningServiceInfo(info));
    		}
    	}
    	return serviceInfos;
    }

    public List<RunningTaskInfo> getRunningTasks(final String packageName) {
    	List<RunningTaskInfo> tasks = new ArrayList<RunningTaskInfo>();
    	List<android.app.ActivityManager.RunningTaskInfo> runningTasks = getActivityManager().getRunningTasks(MAX_RUNNING_TASKS);
    	// A null task list from the system gives an empty result.
    	if (runningTasks != null) {
	    	for (android.app.ActivityManager.RunningTaskInfo info : runningTasks) {
	    		if (packageName.equals(info.baseActivity.getPackageName())) {
	    			tasks.add(new RunningTaskInfo(info));
	    		}
	    	}
    	}
    	return tasks;
    }
}
