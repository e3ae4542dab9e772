// Stand-in for a part of the zenvovo IMDA SDK that the agent's copy of it lacks: the severities of log lines sent to the identity service.
package com.zenvovo.imda.sdk.common;

public enum MdaLogSeverity {
    info(0),
    warning(1),
    error(2),
    exception(3);

    private final long id;

    MdaLogSeverity(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }
}
