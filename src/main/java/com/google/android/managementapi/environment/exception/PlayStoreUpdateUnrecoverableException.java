/*
 * Reports that a Play Store update failed unrecoverably; the message is fixed and the cause is
 * forwarded, or null when omitted.
 */
package com.google.android.managementapi.environment.exception;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class PlayStoreUpdateUnrecoverableException
    extends EnvironmentNotPreparedException {

  public PlayStoreUpdateUnrecoverableException(Throwable cause) {
    super("Play Store update failed.", cause, null);
  }

  public PlayStoreUpdateUnrecoverableException() {
    // Bit 0 set in the mask makes the next constructor pass null as the cause.
    this(null, 1, null);
  }

  // Default-argument constructor: bit 0 of mask means the cause was omitted.
  public PlayStoreUpdateUnrecoverableException(Throwable cause, int mask, kotlin.jvm.internal.DefaultConstructorMarker marker) {
    this((mask & 1) != 0 ? null : cause);
  }
}
