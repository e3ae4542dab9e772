// Stand-in for a part of the zenvovo IMDA SDK that the agent's copy of it lacks: the identity service states; this stand-in knows none, so every id reads as unknown.
package com.zenvovo.imda.sdk.common;

public enum MdaState {
    unknown;

    public static MdaState fromId(long id) {
        return unknown;
    }
}
