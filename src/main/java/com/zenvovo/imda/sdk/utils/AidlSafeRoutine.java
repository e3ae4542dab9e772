package com.zenvovo.imda.sdk.utils;

import android.os.BadParcelableException;
import android.os.NetworkOnMainThreadException;
import android.os.RemoteException;

import com.zenvovo.imda.sdk.common.MdaSdkResult;
import com.zenvovo.imda.sdk.exceptions.MdaSdkException;
import com.zenvovo.imda.sdk.exceptions.MdaSdkInternalException;
import com.zenvovo.imda.sdk.utils.logger.MdaSdkLogger;

/**
 * The type is responsible for AIDL calls safing.
 */
public class AidlSafeRoutine {

    private AidlSafeRoutine() {
    }

    /**
     * Runs the passed routine, returns its result and catches the possible exceptions.
     * If the routine causes an exception or returns {@code null}- the {@code defaultValue} is returned.
     */
    public static <R> R run(IAidlNonNullRoutine<R> routine, R defaultValue) {
        R result;
        // Only the listed exceptions fall back to defaultValue; any other RuntimeException or an
        // Error propagates to the caller.
        try {
            result = routine.run();
        } catch (SecurityException |
                BadParcelableException |
                IllegalArgumentException |
                NullPointerException |
                IllegalStateException |
                NetworkOnMainThreadException |
                UnsupportedOperationException |
                RemoteException |
                MdaSdkInternalException e) {
            MdaSdkLogger.x(e);
            return defaultValue;
        }
        // A null result is treated like a failure, so callers get defaultValue, which may itself
        // be null.
        return result == null ? defaultValue : result;
    }

    /**
     * Runs the passed routine, returns its result and catches the possible exceptions.
     * If the routine causes an exception - the {@code null} is returned.
     */
    public static <R> R run(IAidlNullableRoutine<R> routine) {
        try {
            return routine.run();
        } catch (SecurityException |
                BadParcelableException |
                IllegalArgumentException |
                NullPointerException |
                IllegalStateException |
                NetworkOnMainThreadException |
                UnsupportedOperationException |
                RemoteException |
                MdaSdkInternalException e) {
            MdaSdkLogger.x(e);
            return null;
        }
    }

    /**
     * Runs the passed routine and returns its result.
     * If the result is {@code null}, runs the passed mdaRoutine before returning it.
     * Throws the MdaSdkException if an exception occurs.
     */
    public static <R> R run(IAidlNonNullRoutine<R> routine, IMdaSdkRoutine mdaRoutine) throws MdaSdkException {
        try {
            R result = routine.run();
            // If both the result and mdaRoutine are null, the NullPointerException raised here is
            // caught below and reported as exceptionOnMdaSide.
            if (result == null)
                // the returned value is null: run the mdaRoutine and return the null result
                mdaRoutine.run();
            return result;
        } catch (SecurityException |
                BadParcelableException |
                IllegalArgumentException |
                NullPointerException |
                IllegalStateException |
                NetworkOnMainThreadException |
                UnsupportedOperationException |
                RemoteException e) {
            MdaSdkLogger.x(e);
            // Failures of the remote call map to exceptionOnMdaSide, with the original exception
            // passed into the new one.
            throw new MdaSdkException(MdaSdkResult.exceptionOnMdaSide, e);
        } catch (MdaSdkInternalException e) {
            MdaSdkLogger.x(e);
            // An MdaSdkInternalException from the routine maps to exceptionOnSdkClientSide
            // instead.
            throw new MdaSdkException(MdaSdkResult.exceptionOnSdkClientSide, e);
        }
    }

    /**
     * Runs the passed routine and catches the possible exceptions.
     */
    public static void run(IAidlVoidRoutine routine) {
        // Every listed failure is only logged, so the caller cannot tell whether the routine ran
        // to completion.
        try {
            routine.run();
        } catch (SecurityException |
                BadParcelableException |
                IllegalArgumentException |
                NullPointerException |
                IllegalStateException |
                NetworkOnMainThreadException |
                UnsupportedOperationException |
                RemoteException |
                MdaSdkInternalException e) {
            MdaSdkLogger.x(e);
        }
    }

    /**
     * Runs the passed routine. If it fails on the MDA side, runs the passed mdaRoutine (when not {@code null})
     * and logs the exception. An MdaSdkInternalException is rethrown wrapped into the MdaSdkException.
     */
    public static void run(IAidlVoidRoutine routine, IMdaSdkRoutine mdaRoutine) throws MdaSdkException {
        try {
            routine.run();
        } catch (SecurityException |
                BadParcelableException |
                IllegalArgumentException |
                NullPointerException |
                IllegalStateException |
                NetworkOnMainThreadException |
                UnsupportedOperationException |
                RemoteException e) {
            // mdaRoutine runs before the log call; if it throws MdaSdkException, that propagates
            // and this failure is not logged.
            if (mdaRoutine != null)
                mdaRoutine.run();
            MdaSdkLogger.x(e);
        } catch (MdaSdkInternalException e) {
            // Unlike the MDA-side failures, this one is neither logged here nor handed to
            // mdaRoutine.
            throw new MdaSdkException(MdaSdkResult.exceptionOnSdkClientSide, e);
        }
    }

    /**
     * This interface and IAidlNullableRoutine share one signature; the type picks the run
     * overload, and with it whether null means default.
     */
    public interface IAidlNonNullRoutine<R> {
        R run() throws RemoteException, MdaSdkInternalException;
    }

    public interface IAidlNullableRoutine<R> {
        R run() throws RemoteException, MdaSdkInternalException;
    }

    public interface IAidlVoidRoutine {
        void run() throws RemoteException, MdaSdkInternalException;
    }

    public interface IMdaSdkRoutine {
        void run() throws MdaSdkException;
    }
}
