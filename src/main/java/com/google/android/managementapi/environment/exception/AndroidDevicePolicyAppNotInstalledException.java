/*
 * Reports that the Android Device Policy app is not installed, carrying a fixed message and an
 * optional cause into EnvironmentNotPreparedException.
 */
package com.google.android.managementapi.environment.exception;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class AndroidDevicePolicyAppNotInstalledException
    extends EnvironmentNotPreparedException {

  public AndroidDevicePolicyAppNotInstalledException(Throwable cause) {
    super("Android Device Policy app is not installed.", cause, null);
  }

  public AndroidDevicePolicyAppNotInstalledException() {
    // Goes through the mask constructor with bit 0 set, which yields a null cause whatever the
    // first argument is.
    this(null, 1, null);
  }

  // Default-argument constructor: bit 0 of mask means the cause was omitted.
  public AndroidDevicePolicyAppNotInstalledException(Throwable cause, int mask, kotlin.jvm.internal.DefaultConstructorMarker marker) {
    this((mask & 1) != 0 ? null : cause);
  }
}
