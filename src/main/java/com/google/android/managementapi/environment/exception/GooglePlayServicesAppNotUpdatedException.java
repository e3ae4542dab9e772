/*
 * Reports that the Google Play Services app is not up to date, with a fixed message and an
 * optional cause forwarded to EnvironmentNotPreparedException.
 */
package com.google.android.managementapi.environment.exception;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class GooglePlayServicesAppNotUpdatedException
    extends EnvironmentNotPreparedException {

  public GooglePlayServicesAppNotUpdatedException(Throwable cause) {
    super("Google Play Services app is not up to date.", cause, null);
  }

  public GooglePlayServicesAppNotUpdatedException() {
    // Mask 1 marks the cause as omitted, so the exception ends up with a null cause.
    this(null, 1, null);
  }

  // Default-argument constructor: bit 0 of mask means the cause was omitted.
  public GooglePlayServicesAppNotUpdatedException(Throwable cause, int mask, kotlin.jvm.internal.DefaultConstructorMarker marker) {
    this((mask & 1) != 0 ? null : cause);
  }
}
