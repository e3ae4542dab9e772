/*
 * Unlike its siblings, this exception takes a message from the caller, which must be non-null,
 * alongside an optional cause.
 */
package com.google.android.managementapi.environment.exception;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class EnvironmentNotReadyException extends EnvironmentNotPreparedException {

  public EnvironmentNotReadyException(String message, Throwable cause) {
    super(message, cause, null);
    // The check runs after super because Java requires the superclass call first, so the message
    // reaches the superclass before a null is rejected.
    Intrinsics.checkNotNullParameter(message, "message");
  }

  // Default-argument constructor: bit 1 of mask means the cause was omitted.
  public EnvironmentNotReadyException(String message, Throwable cause, int mask, kotlin.jvm.internal.DefaultConstructorMarker marker) {
    this(message, (mask & 2) != 0 ? null : cause);
  }
}
