/*
 * Builds an AccountSetupError that carries a single required failure reason. The setter rejects
 * null at once and build refuses to run until a reason is set. The copy constructor seeds the
 * builder from an existing error so it can be changed and rebuilt.
 */
package com.google.android.managementapi.accountsetup.model;

final class AccountSetupErrorBuilderImpl extends AccountSetupAttempt.AccountSetupError.Builder {
  private AccountSetupAttempt.AccountSetupError.AccountSetupFailureReason failureReason;

  @Override
  public AccountSetupAttempt.AccountSetupError.Builder setFailureReason(
      AccountSetupAttempt.AccountSetupError.AccountSetupFailureReason failureReason) {
    // A null reason fails immediately with a NullPointerException naming the field.
    if (failureReason == null) {
      throw new NullPointerException("Null failureReason");
    }
    this.failureReason = failureReason;
    return this;
  }

  @Override
  public AccountSetupAttempt.AccountSetupError build() {
    // Same missing-field scheme as the other builders; with no reason set, the message is "Missing
    // required properties: failureReason".
    String missing = "";
    if (this.failureReason == null) {
      missing += " failureReason";
    }
    if (!missing.isEmpty()) {
      throw new IllegalStateException("Missing required properties:" + missing);
    }
    return new AutoValue_AccountSetupAttempt_AccountSetupError(
        this.failureReason);
  }

  AccountSetupErrorBuilderImpl() {}

  /**
   * Takes the source's reason as it is, so rebuilding without changes gives an equal error.
   */
  AccountSetupErrorBuilderImpl(AccountSetupAttempt.AccountSetupError source) {
    this.failureReason = source.getFailureReason();
  }
}
