/*
 * Reports that the install consent prompt for Android Device Policy was dismissed; the message is
 * fixed, and the cause is forwarded or null when omitted.
 */
package com.google.android.managementapi.environment.exception;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class AndroidDevicePolicyInstallConsentDismissedException
    extends EnvironmentNotPreparedException {

  public AndroidDevicePolicyInstallConsentDismissedException(Throwable cause) {
    super("Android Device Policy install consent dismissed.", cause, null);
  }

  public AndroidDevicePolicyInstallConsentDismissedException() {
    // With bit 0 set the following constructor substitutes null for the cause before calling the
    // one-argument form.
    this(null, 1, null);
  }

  // Default-argument constructor: bit 0 of mask means the cause was omitted.
  public AndroidDevicePolicyInstallConsentDismissedException(Throwable cause, int mask, kotlin.jvm.internal.DefaultConstructorMarker marker) {
    this((mask & 1) != 0 ? null : cause);
  }
}
