// Stand-in for a part of the zenvovo IMDA SDK that the agent's copy of it lacks: how much the SDK logs.
package com.zenvovo.imda.sdk.utils.logger;

public enum LogLevel {
    empty,
    error,
    errorLocal,
    full,
    fullLocal
}
