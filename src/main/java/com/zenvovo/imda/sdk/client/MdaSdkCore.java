/*
 * Process-wide singleton with two jobs: it owns a Handler on the main looper, so runnables posted
 * or delayed from any thread run on the main thread and can be cancelled by instance. It also
 * holds the currently established MdaServiceConnection so log lines can be forwarded to the
 * service; while that reference is null, log() drops lines silently.
 */
package com.zenvovo.imda.sdk.client;

import android.os.Handler;
import android.os.Looper;

import com.zenvovo.imda.sdk.common.MdaLogSeverity;

import java.security.InvalidParameterException;

/**
 * <p>A class which handles service connection callbacks, main thread scheduling
 * and routing of log lines to the connected service.
 */
public final class MdaSdkCore
{
    private MdaSdkCore()
    {
    }

    /**
     * Holder class: JVM class initialization creates the instance once, on the first getInstance
     * call.
     */
    private static class Singleton
    {
        private static final MdaSdkCore sInstance = new MdaSdkCore();
    }

    private MdaServiceConnection mMdaServiceConnection;
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Returns the single instance.
     *
     */
    public static MdaSdkCore getInstance()
    {
        return MdaSdkCore.Singleton.sInstance;
    }

    public void log(MdaLogSeverity severity, String message)
    {
        if (severity == null)
            throw new InvalidParameterException("severity parameter is null");

        if (message == null)
            throw new InvalidParameterException("message parameter is null");

        if (mMdaServiceConnection != null)
            mMdaServiceConnection.log(severity,message);
    }

    void onMdaServiceConnectionClosed(MdaServiceConnection mdaServiceConnection)
    {
        // Identity check: a closing connection clears the reference only if it is still the
        // current one, so a newer connection is kept.
        if (mMdaServiceConnection == mdaServiceConnection)
            mMdaServiceConnection = null;
    }

    void onMdaServiceConnectionEstablished(MdaServiceConnection mdaServiceConnection)
    {
        if (mdaServiceConnection == null)
            return;

        mMdaServiceConnection = mdaServiceConnection;
    }

    public void removeCallbacks(Runnable runnable)
    {
        if (runnable == null)
            throw new InvalidParameterException("runnable parameter is null");

        // Removes pending posts of this exact Runnable instance, so callers must pass the same
        // object they scheduled.
        mHandler.removeCallbacks(runnable);
    }

    public void runOnMainThread(Runnable runnable)
    {
        if (runnable == null)
            throw new InvalidParameterException("runnable parameter is null");

        mHandler.post(runnable);
    }

    public void runOnMainThread(Runnable runnable, long delayMS)
    {
        if (runnable == null)
            throw new InvalidParameterException("runnable parameter is null");

        mHandler.postDelayed(runnable, delayMS);
    }
}
