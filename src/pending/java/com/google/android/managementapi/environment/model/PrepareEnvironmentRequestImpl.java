/*
 * Immutable PrepareEnvironmentRequest holding the role list and an optional internal admin.
 * Equality and hashing treat a null admin as a value of its own, and toBuilder returns a builder
 * seeded with both fields.
 */
package com.google.android.managementapi.environment.model;

import android.content.ComponentName;

import com.google.android.managementapi.common.model.Role;
import com.google.common.collect.ImmutableList;

import javax.annotation.Nullable;

final class PrepareEnvironmentRequestImpl extends PrepareEnvironmentRequest {
  private final ImmutableList<Role> roles;
  @Nullable private final ComponentName internalAdmin;

  PrepareEnvironmentRequestImpl(
      ImmutableList<Role> roles, @Nullable ComponentName internalAdmin) {
    this.roles = roles;
    this.internalAdmin = internalAdmin;
  }

  @Override
  public ImmutableList<Role> getRoles() {
    return this.roles;
  }

  @Nullable
  @Override
  ComponentName getInternalAdmin() {
    return this.internalAdmin;
  }

  @Override
  public String toString() {
    // String concatenation prints a null admin as "null" without throwing, while roles must be
    // non-null here.
    return "PrepareEnvironmentRequest{"
        + "roles=" + this.roles.toString()
        + ", "
        + "internalAdmin=" + this.internalAdmin
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof PrepareEnvironmentRequest) {
      PrepareEnvironmentRequest that =
          (PrepareEnvironmentRequest) o;
      // Two requests with no admin are equal when their roles match; a null on only one side makes
      // them unequal.
      return this.roles.equals(that.getRoles())
          && (this.internalAdmin == null
              ? that.getInternalAdmin() == null
              : this.internalAdmin.equals(that.getInternalAdmin()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= this.roles.hashCode();
    h$ *= 1000003;
    // A null admin contributes 0, keeping hashCode consistent with equals, which treats two nulls
    // as equal.
    h$ ^= (this.internalAdmin == null) ? 0 : this.internalAdmin.hashCode();
    return h$;
  }

  @Override
  public PrepareEnvironmentRequest.Builder toBuilder() {
    return new PrepareEnvironmentRequestBuilderImpl(this);
  }
}
