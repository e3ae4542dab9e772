/*
 * Signals, with a fixed message, that the Android Device Policy app is disabled; the optional
 * cause goes unchanged up through EnvironmentNotPreparedException to AmapiSdkException.
 */
package com.google.android.managementapi.environment.exception;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class AndroidDevicePolicyAppDisabledException extends EnvironmentNotPreparedException {

  public AndroidDevicePolicyAppDisabledException(Throwable cause) {
    super("Android Device Policy app is disabled.", cause, null);
  }

  public AndroidDevicePolicyAppDisabledException() {
    // Mask 1 marks the cause as omitted, so the constructor below passes null on to the
    // one-argument form.
    this(null, 1, null);
  }

  // Default-argument constructor: bit 0 of mask means the cause was omitted.
  public AndroidDevicePolicyAppDisabledException(Throwable cause, int mask, kotlin.jvm.internal.DefaultConstructorMarker marker) {
    this((mask & 1) != 0 ? null : cause);
  }
}
