// Stand-in for a part of the zenvovo IMDA SDK that the agent's copy of it lacks: an SDK error with its result code.
package com.zenvovo.imda.sdk.exceptions;

import com.zenvovo.imda.sdk.common.MdaSdkResult;

public class MdaSdkException extends Exception {
    private final MdaSdkResult mdaError;

    public MdaSdkException(MdaSdkResult mdaError, String message) {
        super(message);
        this.mdaError = mdaError;
    }

    public MdaSdkException(MdaSdkResult mdaError, Throwable cause) {
        super(cause);
        this.mdaError = mdaError;
    }

    public MdaSdkResult getMdaError() {
        return mdaError;
    }
}
