/*
 * Holds the tag that the shown loggers use for all their Android log entries.
 */
package com.zenvovo.imda.sdk.utils.logger;

final class LoggerConstants {

    private LoggerConstants() {
    }

    public static final String LOG_TAG = "Zenvovo SDK";
}
