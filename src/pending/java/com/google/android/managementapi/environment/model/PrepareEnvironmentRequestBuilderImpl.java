/*
 * Builder for PrepareEnvironmentRequest with a required role list and an optional internal admin
 * component. Build fails only when roles is unset, and the source constructor copies both fields
 * from an existing request, which toBuilder in PrepareEnvironmentRequestImpl uses.
 */
package com.google.android.managementapi.environment.model;

import android.content.ComponentName;

import com.google.android.managementapi.common.model.Role;
import com.google.common.collect.ImmutableList;

import javax.annotation.Nullable;

final class PrepareEnvironmentRequestBuilderImpl extends PrepareEnvironmentRequest.Builder {
  private ImmutableList<Role> roles;
  /**
   * Stays null unless set, and build passes it through as null.
   */
  private ComponentName internalAdmin;

  PrepareEnvironmentRequestBuilderImpl() {}

  @Override
  public PrepareEnvironmentRequest build() {
    if (roles != null) {
      // An empty list passes; only an unset roles value leads to the exception below.
      return new PrepareEnvironmentRequestImpl(roles, internalAdmin);
    }
    String missing = " roles";
    throw new IllegalStateException("Missing required properties:" + missing);
  }

  @Override
  final PrepareEnvironmentRequest.Builder setRoles(ImmutableList<Role> roles) {
    if (roles == null) {
      throw new NullPointerException("Null roles");
    }
    this.roles = roles;
    return this;
  }

  PrepareEnvironmentRequestBuilderImpl(PrepareEnvironmentRequest source) {
    this.roles = source.getRoles();
    this.internalAdmin = source.getInternalAdmin();
  }

  @Override
  final PrepareEnvironmentRequest.Builder setInternalAdmin(
      @Nullable ComponentName internalAdmin) {
    // Null is accepted and clears any admin copied in from a source request.
    this.internalAdmin = internalAdmin;
    return this;
  }
}
