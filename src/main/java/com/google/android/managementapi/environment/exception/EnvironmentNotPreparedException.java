/*
 * Abstract base for the environment-preparation exceptions, which call its three-argument
 * constructor to hand message and cause to AmapiSdkException; the marker argument is ignored.
 */
package com.google.android.managementapi.environment.exception;

import com.google.android.managementapi.common.exceptions.AmapiSdkException;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class EnvironmentNotPreparedException extends AmapiSdkException {

  public EnvironmentNotPreparedException(String message, Throwable cause, kotlin.jvm.internal.DefaultConstructorMarker marker) {
    super(message, cause);
  }

  // Default-argument constructor: bit 1 of mask means the cause was omitted.
  public EnvironmentNotPreparedException(String message, Throwable cause, int mask, kotlin.jvm.internal.DefaultConstructorMarker marker) {
    // Mask bits other than bit 1 have no effect, and the message is passed on as given.
    this(message, (mask & 2) != 0 ? null : cause, null);
  }
}
