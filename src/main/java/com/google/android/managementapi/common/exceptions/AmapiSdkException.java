/*
 * Base checked exception of the SDK; every constructor ends in the three-argument one, which can
 * append a request ID to the message.
 */
package com.google.android.managementapi.common.exceptions;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public class AmapiSdkException extends Exception {
    public AmapiSdkException(String message, Throwable cause) {
        this(message, cause, null);
    }

    public AmapiSdkException(String message, Throwable cause, String requestId) {
        // With message "Timed out" and request ID "r1" the text becomes "Timed out [Request ID:
        // r1]"; a null request ID leaves the message unchanged.
        super(((Object) message) + (requestId != null ? " [Request ID: " + requestId + "]" : ""), cause);
        Intrinsics.checkNotNullParameter(message, "message");
    }

    // Default-argument entry point: set bits in mask make the matching arguments null.
    public /* synthetic */ AmapiSdkException(String message, Throwable cause, String requestId, int mask, DefaultConstructorMarker marker) {
        this(message, (mask & 2) != 0 ? null : cause, (mask & 4) != 0 ? null : requestId);
    }
}
