package com.google.android.managementapi.common.exceptions;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class InternalException extends AmapiSdkException {
    public InternalException(String message, Throwable cause, String requestId) {
        super(message, cause, requestId);
        Intrinsics.checkNotNullParameter(message, "message");
    }

    // Default-argument entry point: set bits in mask make the matching arguments null.
    public /* synthetic */ InternalException(String message, Throwable cause, String requestId, int mask, DefaultConstructorMarker marker) {
        // Mask 6 nulls both cause and requestId, keeping only message.
        this(message, (mask & 2) != 0 ? null : cause, (mask & 4) != 0 ? null : requestId);
    }

    public InternalException(Exception cause) {
        // Uses a fixed message and no request ID, so no request ID suffix is appended.
        this("The call failed because of an internal error.", cause, null);
        Intrinsics.checkNotNullParameter(cause, "cause");
    }

    public InternalException(Throwable cause, String requestId) {
        this("The call failed because of an internal error.", cause, requestId);
    }

    // Default-argument entry point: set bits in mask make the matching arguments null.
    public /* synthetic */ InternalException(Throwable cause, String requestId, int mask, DefaultConstructorMarker marker) {
        // Bits follow argument position: here bit 1 is cause and bit 2 is requestId, unlike the
        // three-argument form where 2 means cause.
        this((mask & 1) != 0 ? null : cause, (mask & 2) != 0 ? null : requestId);
    }
}
