/*
 * Immutable value holding one account setup attempt: a name, a state and two optional component
 * names. Instances come from AccountSetupAttemptBuilderImpl.build, which has already ensured that
 * name and state are non-null. equals and hashCode rely on that rule and use all four fields, so
 * two attempts with the same values are interchangeable as map keys. toBuilder closes the loop by
 * seeding a new builder from this instance.
 */
package com.google.android.managementapi.accountsetup.model;

import android.content.ComponentName;

import javax.annotation.Nullable;

final class AccountSetupAttemptImpl extends AccountSetupAttempt {
  private final String name;
  @Nullable private final ComponentName internalNotificationReceiverServiceComponentName;
  @Nullable private final ComponentName internalAdminComponentName;
  private final AccountSetupAttempt.StateCase state;

  /**
   * Performs no checks of its own; the non-null name and state it needs are enforced by the
   * builder.
   */
  AccountSetupAttemptImpl(
      String name,
      @Nullable ComponentName internalNotificationReceiverServiceComponentName,
      @Nullable ComponentName internalAdminComponentName,
      AccountSetupAttempt.StateCase state) {
    this.name = name;
    this.internalNotificationReceiverServiceComponentName = internalNotificationReceiverServiceComponentName;
    this.internalAdminComponentName = internalAdminComponentName;
    this.state = state;
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  @Nullable
  ComponentName getInternalAdminComponentName() {
    return internalAdminComponentName;
  }

  @Override
  @Nullable
  ComponentName getInternalNotificationReceiverServiceComponentName() {
    return internalNotificationReceiverServiceComponentName;
  }

  @Override
  public AccountSetupAttempt.StateCase getState() {
    return state;
  }

  @Override
  public String toString() {
    return "AccountSetupAttempt{"
        + "name=" + name + ", "
        + "internalNotificationReceiverServiceComponentName=" + internalNotificationReceiverServiceComponentName + ", "
        + "internalAdminComponentName=" + internalAdminComponentName + ", "
        + "state=" + state
        + "}";
  }

  /**
   * Accepts any AccountSetupAttempt, not just this class, and reads the other side through its
   * getters, so equality works across implementations.
   */
  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof AccountSetupAttempt) {
      AccountSetupAttempt that = (AccountSetupAttempt) o;
      // name and state are dereferenced directly because the builder never lets them be null; the
      // two component names use a null-safe comparison where null equals only null.
      return this.name.equals(that.getName())
          && (this.internalNotificationReceiverServiceComponentName == null ? that.getInternalNotificationReceiverServiceComponentName() == null : this.internalNotificationReceiverServiceComponentName.equals(that.getInternalNotificationReceiverServiceComponentName()))
          && (this.internalAdminComponentName == null ? that.getInternalAdminComponentName() == null : this.internalAdminComponentName.equals(that.getInternalAdminComponentName()))
          && this.state.equals(that.getState());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Each field is mixed in by multiplying by 1000003 and then XOR-ing in the field's hash. The
    // first step gives 1 × 1000003 = 1000003, which is XOR-ed with name's hash. A null component
    // name contributes 0, so equal objects always hash alike.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= this.name.hashCode();
    h$ *= 1000003;
    h$ ^= (internalNotificationReceiverServiceComponentName == null) ? 0 : this.internalNotificationReceiverServiceComponentName.hashCode();
    h$ *= 1000003;
    h$ ^= (internalAdminComponentName == null) ? 0 : this.internalAdminComponentName.hashCode();
    h$ *= 1000003;
    h$ ^= this.state.hashCode();
    return h$;
  }

  /**
   * Returns a fresh builder, so edits made through it never change this instance.
   */
  @Override
  public AccountSetupAttempt.Builder toBuilder() {
    return new AccountSetupAttemptBuilderImpl(this);
  }
}
