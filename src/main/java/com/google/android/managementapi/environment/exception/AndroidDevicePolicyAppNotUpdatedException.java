/*
 * Reports that the Android Device Policy app is out of date; every constructor ends in the
 * one-argument form, which fixes the message and forwards the cause.
 */
package com.google.android.managementapi.environment.exception;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class AndroidDevicePolicyAppNotUpdatedException
    extends EnvironmentNotPreparedException {

  public AndroidDevicePolicyAppNotUpdatedException(Throwable cause) {
    super("Android Device Policy app is not up to date.", cause, null);
  }

  public AndroidDevicePolicyAppNotUpdatedException() {
    // Same as passing a null cause, because mask 1 makes the next constructor ignore its first
    // argument.
    this(null, 1, null);
  }

  // Default-argument constructor: bit 0 of mask means the cause was omitted.
  public AndroidDevicePolicyAppNotUpdatedException(Throwable cause, int mask, kotlin.jvm.internal.DefaultConstructorMarker marker) {
    this((mask & 1) != 0 ? null : cause);
  }
}
