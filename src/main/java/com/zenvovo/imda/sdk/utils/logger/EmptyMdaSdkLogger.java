package com.zenvovo.imda.sdk.utils.logger;

/**
 * "Nothing to do" logger. No messages are logged on the local device or delivered to Zenvovo (even {@link LogLevel#error} messages).
 */
class EmptyMdaSdkLogger implements IMdaSdkLogger {

    /**
     * MdaSdkLogger starts with this logger, so nothing is recorded until a level or custom logger
     * is set.
     */
    @Override
    public void e(String message) {
    }

    @Override
    public void i(String message) {
    }

    @Override
    public void w(String message) {
    }

    @Override
    public void x(String message, Throwable ex) {
    }

    @Override
    public void x(Throwable ex) {
    }

    @Override
    public LogLevel getLogLevel() {
        return LogLevel.empty;
    }
}
