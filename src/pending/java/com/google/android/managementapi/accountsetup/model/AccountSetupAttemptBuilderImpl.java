/*
 * Collects the fields of an account setup attempt in a mutable builder and turns them into an
 * immutable AccountSetupAttemptImpl. Setters return the same builder so calls can be chained.
 * build checks that name and state are present and reports every missing one in a single
 * exception. The copy constructor fills the fields from an existing attempt, which is how
 * AccountSetupAttemptImpl.toBuilder yields an editable copy.
 */
package com.google.android.managementapi.accountsetup.model;

import android.content.ComponentName;

import javax.annotation.Nullable;

final class AccountSetupAttemptBuilderImpl extends AccountSetupAttempt.Builder {
  private String name;
  private ComponentName internalNotificationReceiverServiceComponentName;
  private ComponentName internalAdminComponentName;
  private AccountSetupAttempt.StateCase state;

  @Override
  public AccountSetupAttempt.Builder setName(String name) {
    // Name is required, so a null is rejected here, at the call, rather than later in build.
    if (name == null) {
      throw new NullPointerException("Null name");
    }
    this.name = name;
    return this;
  }

  @Override
  AccountSetupAttempt.Builder setInternalNotificationReceiverServiceComponentName(
      @Nullable ComponentName internalNotificationReceiverServiceComponentName) {
    // Both component names are optional, so null is accepted and simply passed on to the built
    // object.
    this.internalNotificationReceiverServiceComponentName = internalNotificationReceiverServiceComponentName;
    return this;
  }

  @Override
  AccountSetupAttempt.Builder setInternalAdminComponentName(
      @Nullable ComponentName internalAdminComponentName) {
    this.internalAdminComponentName = internalAdminComponentName;
    return this;
  }

  @Override
  AccountSetupAttempt.Builder setState(AccountSetupAttempt.StateCase state) {
    // No null check here: a null state is reported only when build is called.
    this.state = state;
    return this;
  }

  @Override
  public AccountSetupAttempt build() {
    // Names of unset required fields are appended to this string, so one exception lists them all;
    // with neither set, the message reads "Missing required properties: name state".
    String missing = "";
    if (this.name == null) {
      missing += " name";
    }
    if (this.state == null) {
      missing += " state";
    }
    if (!missing.isEmpty()) {
      throw new IllegalStateException("Missing required properties:" + missing);
    }
    return new AccountSetupAttemptImpl(
        this.name,
        this.internalNotificationReceiverServiceComponentName,
        this.internalAdminComponentName,
        this.state);
  }

  AccountSetupAttemptBuilderImpl() {}

  /**
   * Copies every field from the source as it is, so calling build without changes gives an equal
   * attempt.
   */
  AccountSetupAttemptBuilderImpl(AccountSetupAttempt source) {
    this.name = source.getName();
    this.internalNotificationReceiverServiceComponentName = source.getInternalNotificationReceiverServiceComponentName();
    this.internalAdminComponentName = source.getInternalAdminComponentName();
    this.state = source.getState();
  }
}
