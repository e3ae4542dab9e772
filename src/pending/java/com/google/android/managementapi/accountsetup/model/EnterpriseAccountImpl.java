/*
 * Immutable enterprise account made of four non-null fields, created only after
 * EnterpriseAccountBuilderImpl has checked them. Getters return the stored values. equals,
 * hashCode and toString each cover all four fields. toBuilder hands the values back to a new
 * builder so a changed copy can be made without touching this one.
 */
package com.google.android.managementapi.accountsetup.model;

final class EnterpriseAccountImpl extends AccountSetupAttempt.EnterpriseAccount {
  private final String emailAddress;
  private final String userId;
  private final String deviceId;
  private final AccountSetupAttempt.EnterpriseAccount.AuthenticationType authenticationType;

  /**
   * Stores its arguments as given; the non-null guarantee comes from the builder's setters and
   * build.
   */
  EnterpriseAccountImpl(
      String emailAddress,
      String userId,
      String deviceId,
      AccountSetupAttempt.EnterpriseAccount.AuthenticationType authenticationType) {
    this.emailAddress = emailAddress;
    this.userId = userId;
    this.deviceId = deviceId;
    this.authenticationType = authenticationType;
  }

  @Override
  public String getEmailAddress() {
    return emailAddress;
  }

  @Override
  public String getUserId() {
    return userId;
  }

  @Override
  public String getDeviceId() {
    return deviceId;
  }

  @Override
  public AccountSetupAttempt.EnterpriseAccount.AuthenticationType getAuthenticationType() {
    return authenticationType;
  }

  /**
   * Prints all four values as they are, including the email address and both ids.
   */
  @Override
  public String toString() {
    return "EnterpriseAccount{"
        + "emailAddress=" + emailAddress + ", "
        + "userId=" + userId + ", "
        + "deviceId=" + deviceId + ", "
        + "authenticationType=" + authenticationType
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Compares with any EnterpriseAccount through its getters; no null guards are used because
    // every field is known to be non-null.
    if (o instanceof AccountSetupAttempt.EnterpriseAccount) {
      AccountSetupAttempt.EnterpriseAccount that = (AccountSetupAttempt.EnterpriseAccount) o;
      return this.emailAddress.equals(that.getEmailAddress())
          && this.userId.equals(that.getUserId())
          && this.deviceId.equals(that.getDeviceId())
          && this.authenticationType.equals(that.getAuthenticationType());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Same scheme as the other value classes: start at 1, then for each field multiply by 1000003
    // and XOR in its hash, so field order affects the result.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= this.emailAddress.hashCode();
    h$ *= 1000003;
    h$ ^= this.userId.hashCode();
    h$ *= 1000003;
    h$ ^= this.deviceId.hashCode();
    h$ *= 1000003;
    h$ ^= this.authenticationType.hashCode();
    return h$;
  }

  @Override
  public AccountSetupAttempt.EnterpriseAccount.Builder toBuilder() {
    return new EnterpriseAccountBuilderImpl(this);
  }
}
