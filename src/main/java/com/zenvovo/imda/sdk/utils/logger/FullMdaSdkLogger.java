/*
 * Writes every level to the Android log and also forwards it to MdaSdkCore with the matching
 * MdaLogSeverity, so even info messages reach Zenvovo; MdaSdkLogger installs it for LogLevel.full.
 */
package com.zenvovo.imda.sdk.utils.logger;

import android.util.Log;

import com.zenvovo.imda.sdk.client.MdaSdkCore;
import com.zenvovo.imda.sdk.common.MdaLogSeverity;

class FullMdaSdkLogger extends BaseMdaSdkLogger {
    @Override
    public void e(String message) {
        Log.e(LoggerConstants.LOG_TAG, message);
        MdaSdkCore.getInstance().log(MdaLogSeverity.error, message);
    }

    @Override
    public void i(String message) {
        Log.i(LoggerConstants.LOG_TAG, message);
        MdaSdkCore.getInstance().log(MdaLogSeverity.info, message);
    }

    @Override
    public void w(String message) {
        Log.w(LoggerConstants.LOG_TAG, message);
        MdaSdkCore.getInstance().log(MdaLogSeverity.warning, message);
    }

    @Override
    public void x(String message, Throwable ex) {
        Log.e(LoggerConstants.LOG_TAG, message + "\n" + getStackTraceAsString(ex));
        // Only the message is forwarded here, without the stack trace that the local entry above
        // carries.
        MdaSdkCore.getInstance().log(MdaLogSeverity.exception, message);
    }

    @Override
    public void x(Throwable ex) {
        // With no message given, the stack trace alone is both logged and forwarded.
        String message = getStackTraceAsString(ex);
        Log.e(LoggerConstants.LOG_TAG, message);
        MdaSdkCore.getInstance().log(MdaLogSeverity.exception, message);
    }

    @Override
    public LogLevel getLogLevel() {
        return LogLevel.full;
    }
}
