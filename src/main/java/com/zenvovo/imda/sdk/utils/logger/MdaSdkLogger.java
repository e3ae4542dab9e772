package com.zenvovo.imda.sdk.utils.logger;

import java.security.InvalidParameterException;

public final class MdaSdkLogger {

    /**
     * Starts silent; replaced only by setLogLevel or setCustomLogger, and never null since both
     * reject null.
     */
    private static IMdaSdkLogger sLogger = new EmptyMdaSdkLogger();

    private MdaSdkLogger() {
    }

    public static void e(String message) {
        try {
            // exceptions thrown by the (possibly custom) logger are ignored
            sLogger.e(message);
        } catch (Exception ignored) {
        }
    }

    public static void i(String message) {
        try {
            // exceptions thrown by the (possibly custom) logger are ignored
            sLogger.i(message);
        } catch (Exception ignored) {
        }
    }

    /**
     * Use the method to set the custom {@link IMdaSdkLogger}. The future logging calls from the SDK will be passed to the passed logger.
     */
    public static void setCustomLogger(IMdaSdkLogger logger) {
        if (logger == null) {
            throw new InvalidParameterException("logger parameter is null");
        }
        sLogger = logger;
    }

    /**
     * Use the method to set the predefined logger type, specified by {@link LogLevel}. The future logging calls from the SDK will be passed to the {@link IMdaSdkLogger} object, initialized by the passed {@code logLevel} parameter.
     */
    public static void setLogLevel(LogLevel logLevel) {
        if (logLevel == null) {
            throw new InvalidParameterException("logLevel parameter is null");
        }
        // Each call builds a fresh logger instance, even for the level already active.
        switch (logLevel) {
            case empty:
                sLogger = new EmptyMdaSdkLogger();
                break;
            case full:
                sLogger = new FullMdaSdkLogger();
                break;
            case fullLocal:
                sLogger = new FullLocalMdaSdkLogger();
                break;
            case errorLocal:
                sLogger = new ErrorLocalMdaSdkLogger();
                break;
            // error and any value not listed above get the same error logger.
            case error:
            default:
                sLogger = new ErrorMdaSdkLogger();
                break;
        }
    }

    public static void w(String message) {
        try {
            // exceptions thrown by the (possibly custom) logger are ignored
            sLogger.w(message);
        } catch (Exception ignored) {
        }
    }

    /**
     * Forwards to the two-argument logger method with ex.getMessage(), which may be null; the
     * one-argument logger overload is never used.
     */
    public static void x(Throwable ex) {
        // A null ex throws NullPointerException here, which the catch swallows, so nothing is
        // logged.
        try {
            // exceptions thrown by the (possibly custom) logger are ignored
            sLogger.x(ex.getMessage(), ex);
        } catch (Exception ignored) {
        }
    }

    public static void x(String message, Throwable ex) {
        try {
            // exceptions thrown by the (possibly custom) logger are ignored
            sLogger.x(message, ex);
        } catch (Exception ignored) {
        }
    }
}
