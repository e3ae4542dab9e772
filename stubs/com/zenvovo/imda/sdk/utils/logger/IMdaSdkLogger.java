// Stand-in for a part of the zenvovo IMDA SDK that the agent's copy of it lacks: the SDK's logger.
package com.zenvovo.imda.sdk.utils.logger;

public interface IMdaSdkLogger {
    void e(String message);

    void i(String message);

    void w(String message);

    void x(String message, Throwable ex);

    void x(Throwable ex);

    LogLevel getLogLevel();
}
