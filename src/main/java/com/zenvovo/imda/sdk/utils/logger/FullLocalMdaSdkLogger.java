/*
 * Writes every level, info included, only to the Android log under the shared tag and delivers
 * nothing to Zenvovo; MdaSdkLogger installs it for fullLocal.
 */
package com.zenvovo.imda.sdk.utils.logger;

import android.util.Log;

class FullLocalMdaSdkLogger extends BaseMdaSdkLogger {

    @Override
    public void e(String message) {
        Log.e(LoggerConstants.LOG_TAG, message);
    }

    @Override
    public void i(String message) {
        Log.i(LoggerConstants.LOG_TAG, message);
    }

    @Override
    public void w(String message) {
        Log.w(LoggerConstants.LOG_TAG, message);
    }

    @Override
    public void x(String message, Throwable ex) {
        // The message and its stack trace go out as one error entry.
        Log.e(LoggerConstants.LOG_TAG, message + "\n" + getStackTraceAsString(ex));
    }

    @Override
    public LogLevel getLogLevel() {
        return LogLevel.fullLocal;
    }
}
