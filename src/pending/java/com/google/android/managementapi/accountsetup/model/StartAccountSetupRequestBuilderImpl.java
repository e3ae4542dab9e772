/*
 * Builds a StartAccountSetupRequest from an enrollment token and two optional component names.
 * Only the token is required: its setter rejects null, and build fails if it was never set. The
 * component-name setters have no public modifier, so only code in this package can fill them.
 */
package com.google.android.managementapi.accountsetup.model;

import android.content.ComponentName;

import javax.annotation.Nullable;

final class StartAccountSetupRequestBuilderImpl extends StartAccountSetupRequest.Builder {
  private String enrollmentToken;
  private ComponentName adminComponentName;
  private ComponentName notificationReceiverServiceComponentName;

  @Override
  public StartAccountSetupRequest.Builder setEnrollmentToken(String enrollmentToken) {
    // A null token fails here at once; the token is also the only field build insists on.
    if (enrollmentToken == null) {
      throw new NullPointerException("Null enrollmentToken");
    }
    this.enrollmentToken = enrollmentToken;
    return this;
  }

  /**
   * Package-private, so code outside this package can only leave the admin component name null.
   */
  @Override
  StartAccountSetupRequest.Builder setInternalAdminComponentName(
      @Nullable ComponentName adminComponentName) {
    this.adminComponentName = adminComponentName;
    return this;
  }

  @Override
  StartAccountSetupRequest.Builder setInternalNotificationReceiverServiceComponentName(
      @Nullable ComponentName notificationReceiverServiceComponentName) {
    this.notificationReceiverServiceComponentName = notificationReceiverServiceComponentName;
    return this;
  }

  @Override
  public StartAccountSetupRequest build() {
    String missing = "";
    if (this.enrollmentToken == null) {
      missing += " enrollmentToken";
    }
    if (!missing.isEmpty()) {
      throw new IllegalStateException("Missing required properties:" + missing);
    }
    // The constructor takes the notification receiver component before the admin component, the
    // reverse of the order of the fields here; swapping them would mix up the two values.
    return new AutoValue_StartAccountSetupRequest(
        this.enrollmentToken, this.notificationReceiverServiceComponentName, this.adminComponentName);
  }

  StartAccountSetupRequestBuilderImpl() {}

  /**
   * Seeds all three fields from the source through its package-level getters, so a request can be
   * rebuilt unchanged.
   */
  StartAccountSetupRequestBuilderImpl(StartAccountSetupRequest source) {
    this.enrollmentToken = source.getEnrollmentToken();
    this.adminComponentName = source.getInternalAdminComponentName();
    this.notificationReceiverServiceComponentName = source.getInternalNotificationReceiverServiceComponentName();
  }
}
