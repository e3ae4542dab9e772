/*
 * Client-side wrapper over a remote app-control service obtained from a shared service holder.
 * Each method fetches the live interface from the holder at call time, forwards its arguments
 * unchanged and returns the remote result. A RemoteException from the call is rethrown as a
 * ChainedException that wraps the original, so callers handle one checked type. The only state
 * kept is the holder, so the methods can be called in any order.
 */
package app.control2;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;
import android.os.RemoteException;

import java.util.List;

import net.quaritor.mobicontrol.syvetro.appcontrol.CpuUsageInfo;

import syvetro.SyveTroService;

import app.exceptions2.ChainedException;

/**
 * App Control client methods.
 */
public class AppControlClient {
    /**
     * Shared instance from SyveTroService.getInstance; each method calls getService() at call
     * time instead of keeping a handle.
     */
    private final SyveTroService remoteService;

    /**
     * The holder is looked up once per client, and the context is used only for that lookup.
     */
    public AppControlClient(Context context) {
        this.remoteService = SyveTroService.getInstance(context);
    }

    /**
     * Returns the remote side's answer for the given package name, which is not checked locally
     * first.
     */
    public boolean isApplicationRunning2(String packageName) throws ChainedException {
        try {
            return remoteService.getService().isApplicationRunning(packageName);
        } catch (RemoteException e) {
            throw new ChainedException(e);
        }
    }

    /**
     * The pids go out exactly as given, and the order and content of the returned array follow the
     * remote result.
     */
    public Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) throws ChainedException {
        try {
            return remoteService.getService().getProcessMemoryInfo(pids);
        } catch (RemoteException e) {
            throw new ChainedException(e);
        }
    }

    public List<ActivityManager.RunningAppProcessInfo> getRunningAppProcesses() throws ChainedException {
        try {
            return remoteService.getService().getRunningAppProcesses();
        } catch (RemoteException e) {
            throw new ChainedException(e);
        }
    }

    public CpuUsageInfo getCpuUsageInfo() throws ChainedException {
        try {
            return remoteService.getService().getCpuUsageInfo();
        } catch (RemoteException e) {
            throw new ChainedException(e);
        }
    }

    /**
     * Returns the remote success flag; a false result is passed back as false and is not turned
     * into an exception.
     */
    public boolean wipeApplicationData2(String packageName) throws ChainedException {
        try {
            return remoteService.getService().wipeApplicationData(packageName);
        } catch (RemoteException e) {
            throw new ChainedException(e);
        }
    }

    /**
     * There is no return value, so a failed binder call is the only failure the caller can see.
     */
    public void forceStopPackage2(String packageName) throws ChainedException {
        try {
            remoteService.getService().forceStopPackage(packageName);
        } catch (RemoteException e) {
            throw new ChainedException(e);
        }
    }
}
