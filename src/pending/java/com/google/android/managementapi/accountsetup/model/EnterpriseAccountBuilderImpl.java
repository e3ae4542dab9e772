/*
 * Collects the email address, user id, device id and authentication type of an enterprise account,
 * then builds an immutable EnterpriseAccountImpl from them. All four fields are required. Each
 * setter throws as soon as it gets null, and build rejects any field that was never set. The copy
 * constructor backs EnterpriseAccountImpl.toBuilder, so an existing account can be changed and
 * rebuilt.
 */
package com.google.android.managementapi.accountsetup.model;

final class EnterpriseAccountBuilderImpl extends AccountSetupAttempt.EnterpriseAccount.Builder {
  private String emailAddress;
  private String userId;
  private String deviceId;
  private AccountSetupAttempt.EnterpriseAccount.AuthenticationType authenticationType;

  @Override
  public AccountSetupAttempt.EnterpriseAccount.Builder setEmailAddress(String emailAddress) {
    // Each setter in this class follows this pattern: a null is reported at the call with the
    // field's name, so a null never reaches build.
    if (emailAddress == null) {
      throw new NullPointerException("Null emailAddress");
    }
    this.emailAddress = emailAddress;
    return this;
  }

  @Override
  public AccountSetupAttempt.EnterpriseAccount.Builder setUserId(String userId) {
    if (userId == null) {
      throw new NullPointerException("Null userId");
    }
    this.userId = userId;
    return this;
  }

  @Override
  public AccountSetupAttempt.EnterpriseAccount.Builder setDeviceId(String deviceId) {
    if (deviceId == null) {
      throw new NullPointerException("Null deviceId");
    }
    this.deviceId = deviceId;
    return this;
  }

  @Override
  public AccountSetupAttempt.EnterpriseAccount.Builder setAuthenticationType(
      AccountSetupAttempt.EnterpriseAccount.AuthenticationType authenticationType) {
    if (authenticationType == null) {
      throw new NullPointerException("Null authenticationType");
    }
    this.authenticationType = authenticationType;
    return this;
  }

  @Override
  public AccountSetupAttempt.EnterpriseAccount build() {
    // Checks run in declaration order, so the message lists fields in that order; if only userId
    // and deviceId are set, it reads "Missing required properties: emailAddress
    // authenticationType".
    String missing = "";
    if (this.emailAddress == null) {
      missing += " emailAddress";
    }
    if (this.userId == null) {
      missing += " userId";
    }
    if (this.deviceId == null) {
      missing += " deviceId";
    }
    if (this.authenticationType == null) {
      missing += " authenticationType";
    }
    if (!missing.isEmpty()) {
      throw new IllegalStateException("Missing required properties:" + missing);
    }
    return new EnterpriseAccountImpl(
        this.emailAddress, this.userId, this.deviceId, this.authenticationType);
  }

  EnterpriseAccountBuilderImpl() {}

  /**
   * Copies all four values from the source, giving a builder that is already complete and can be
   * built right away.
   */
  EnterpriseAccountBuilderImpl(AccountSetupAttempt.EnterpriseAccount source) {
    this.emailAddress = source.getEmailAddress();
    this.userId = source.getUserId();
    this.deviceId = source.getDeviceId();
    this.authenticationType = source.getAuthenticationType();
  }
}
