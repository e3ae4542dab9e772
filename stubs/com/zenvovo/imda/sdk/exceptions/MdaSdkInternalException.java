// Stand-in for a part of the zenvovo IMDA SDK that the agent's copy of it lacks.
package com.zenvovo.imda.sdk.exceptions;

public class MdaSdkInternalException extends Exception {

    public MdaSdkInternalException(String message) {
        super(message);
    }
}
