/*
 * Builder for GetEnvironmentRequest whose only field, the role list, is required; setRoles is
 * package-private, so only code in this package can set roles, and the source constructor seeds
 * the list from an existing request.
 */
package com.google.android.managementapi.environment.model;

import com.google.android.managementapi.common.model.Role;
import com.google.common.collect.ImmutableList;

final class GetEnvironmentRequestBuilderImpl extends GetEnvironmentRequest.Builder {
  private ImmutableList<Role> roles;

  GetEnvironmentRequestBuilderImpl() {}

  @Override
  public GetEnvironmentRequest build() {
    // Only null is rejected, so an empty role list builds successfully.
    if (roles != null) {
      return new GetEnvironmentRequestImpl(roles);
    }
    String missing = " roles";
    throw new IllegalStateException("Missing required properties:" + missing);
  }

  @Override
  final GetEnvironmentRequest.Builder setRoles(ImmutableList<Role> roles) {
    if (roles == null) {
      throw new NullPointerException("Null roles");
    }
    this.roles = roles;
    return this;
  }

  GetEnvironmentRequestBuilderImpl(GetEnvironmentRequest source) {
    this.roles = source.getRoles();
  }
}
