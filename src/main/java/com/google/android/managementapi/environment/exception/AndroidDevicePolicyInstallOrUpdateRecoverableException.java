/*
 * Reports a recoverable failure to install or update Android Device Policy; the message is
 * identical to the unrecoverable variant's, so callers can tell the two apart only by type.
 */
package com.google.android.managementapi.environment.exception;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class AndroidDevicePolicyInstallOrUpdateRecoverableException
    extends EnvironmentNotPreparedException {

  public AndroidDevicePolicyInstallOrUpdateRecoverableException(Throwable cause) {
    super("Android Device Policy app is not installed or not up to date.", cause, null);
  }

  public AndroidDevicePolicyInstallOrUpdateRecoverableException() {
    // Mask 1 means no cause was given, so the resulting exception has a null cause.
    this(null, 1, null);
  }

  // Default-argument constructor: bit 0 of mask means the cause was omitted.
  public AndroidDevicePolicyInstallOrUpdateRecoverableException(Throwable cause, int mask, kotlin.jvm.internal.DefaultConstructorMarker marker) {
    this((mask & 1) != 0 ? null : cause);
  }
}
