package com.zenvovo.imda.sdk.utils.logger;

import android.util.Log;

import com.zenvovo.imda.sdk.client.MdaSdkCore;
import com.zenvovo.imda.sdk.common.MdaLogSeverity;

/**
 * Logging error logger. Error messages will be logged on local device and will be delivered to Zenvovo.
 */
class ErrorMdaSdkLogger extends BaseMdaSdkLogger {

    @Override
    public void e(String message) {
        // The local write comes first, so it survives if delivery through MdaSdkCore throws;
        // MdaSdkLogger swallows that exception.
        Log.e(LoggerConstants.LOG_TAG, message);
        MdaSdkCore.getInstance().log(MdaLogSeverity.error, message);
    }

    @Override
    public void i(String message) {
        // info messages are neither logged locally nor delivered to Zenvovo
    }

    @Override
    public void w(String message) {
        Log.w(LoggerConstants.LOG_TAG, message);
        MdaSdkCore.getInstance().log(MdaLogSeverity.warning, message);
    }

    @Override
    public void x(String message, Throwable ex) {
        // Unlike FullMdaSdkLogger, the delivered message here includes the stack trace.
        message += "\n" + getStackTraceAsString(ex);
        Log.e(LoggerConstants.LOG_TAG, message);
        MdaSdkCore.getInstance().log(MdaLogSeverity.exception, message);
    }

    @Override
    public void x(Throwable ex) {
        // MdaSdkLogger never calls this overload; its x(Throwable) passes the exception message to
        // the two-argument form.
        String message = getStackTraceAsString(ex);
        Log.e(LoggerConstants.LOG_TAG, message);
        MdaSdkCore.getInstance().log(MdaLogSeverity.exception, message);
    }

    @Override
    public LogLevel getLogLevel() {
        return LogLevel.error;
    }
}
