// Stand-in for a part of the zenvovo IMDA SDK that the agent's copy of it lacks: the events the identity service reports; this stand-in knows none, so every code reads as unknown.
package com.zenvovo.imda.sdk.common;

public enum MdaEvent {
    unknown;

    public static MdaEvent fromInt(int code) {
        return unknown;
    }
}
