// Stand-in for the Samsung Knox SDK, which no registry serves: a device without the Knox service; what is set here is kept in memory and read back.
package com.samsung.android.knox.kiosk;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/** Nothing starts hidden or blocked; kiosk mode starts off. */
public class KioskMode {

    private boolean airCommandModeAllowed = true;
    private boolean airViewModeAllowed = true;
    private boolean multiWindowModeAllowed = true;
    private boolean taskManagerAllowed = true;
    private boolean statusBarHidden;
    private boolean systemBarHidden;
    private int blockedEdgeScreen;
    private final Set<Integer> blockedHardwareKeys = new TreeSet<>();

    public synchronized boolean allowAirCommandMode(boolean allow) {
        airCommandModeAllowed = allow;
        return true;
    }

    public synchronized boolean isAirCommandModeAllowed() {
        return airCommandModeAllowed;
    }

    public synchronized boolean allowAirViewMode(boolean allow) {
        airViewModeAllowed = allow;
        return true;
    }

    public synchronized boolean isAirViewModeAllowed() {
        return airViewModeAllowed;
    }

    public synchronized boolean allowMultiWindowMode(boolean allow) {
        multiWindowModeAllowed = allow;
        return true;
    }

    public synchronized boolean isMultiWindowModeAllowed() {
        return multiWindowModeAllowed;
    }

    public synchronized boolean allowTaskManager(boolean allow) {
        taskManagerAllowed = allow;
        return true;
    }

    public synchronized boolean isTaskManagerAllowed() {
        return taskManagerAllowed;
    }

    public synchronized boolean hideStatusBar(boolean hide) {
        statusBarHidden = hide;
        return true;
    }

    public synchronized boolean isStatusBarHidden() {
        return statusBarHidden;
    }

    public synchronized boolean hideSystemBar(boolean hide) {
        systemBarHidden = hide;
        return true;
    }

    public synchronized boolean isSystemBarHidden() {
        return systemBarHidden;
    }

    /** The edge types are bits; the blocked ones are read back as one mask. */
    public synchronized boolean allowEdgeScreen(int edgeTypes, boolean allow) {
        blockedEdgeScreen = allow ? blockedEdgeScreen & ~edgeTypes : blockedEdgeScreen | edgeTypes;
        return true;
    }

    public synchronized int getBlockedEdgeScreen() {
        return blockedEdgeScreen;
    }

    /** Blocks or unblocks the keys and answers the keys it applied. */
    public synchronized List<Integer> allowHardwareKeys(List<Integer> keys, boolean allow) {
        if (allow) {
            blockedHardwareKeys.removeAll(keys);
        } else {
            blockedHardwareKeys.addAll(keys);
        }
        return new ArrayList<>(keys);
    }

    public synchronized List<Integer> getAllBlockedHardwareKeys() {
        return new ArrayList<>(blockedHardwareKeys);
    }

    /** Pinning the kiosk app is the platform's launcher's work, which the stand-in has not. */
    public void enableKioskMode(String packageName) {
    }

    public void disableKioskMode() {
    }

    /** The recent-tasks list is the platform's; the stand-in keeps none to wipe. */
    public void wipeRecentTasks() {
    }
}
