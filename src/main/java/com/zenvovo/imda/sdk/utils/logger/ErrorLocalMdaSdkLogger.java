package com.zenvovo.imda.sdk.utils.logger;

import android.util.Log;

/**
 * Logging logger. Error messages will be logged on local device but error messages will not be delivered to Zenvovo.
 */
class ErrorLocalMdaSdkLogger extends BaseMdaSdkLogger {

    /**
     * Nothing is delivered remotely; e and w write locally.
     */
    @Override
    public void e(String message) {
        Log.e(LoggerConstants.LOG_TAG, message);
    }

    @Override
    public void i(String message) {
        // info messages are not logged
    }

    @Override
    public void w(String message) {
        Log.w(LoggerConstants.LOG_TAG, message);
    }

    @Override
    public void x(String message, Throwable ex) {
        // One entry holds the message and, on the next line, the stack trace.
        Log.e(LoggerConstants.LOG_TAG, message + "\n" + getStackTraceAsString(ex));
    }

    @Override
    public LogLevel getLogLevel() {
        return LogLevel.errorLocal;
    }
}
