package com.google.android.managementapi.common.exceptions;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class InvalidArgumentException extends AmapiSdkException {
    public InvalidArgumentException(String message, Throwable cause) {
        // No request ID is passed, so this message never carries the request ID suffix.
        super(message, cause);
    }

    // Default-argument entry point: set bits in mask make the matching arguments null.
    public /* synthetic */ InvalidArgumentException(String message, Throwable cause, int mask, DefaultConstructorMarker marker) {
        // Only bit 2 matters here, and it nulls cause.
        this(message, (mask & 2) != 0 ? null : cause);
    }
}
