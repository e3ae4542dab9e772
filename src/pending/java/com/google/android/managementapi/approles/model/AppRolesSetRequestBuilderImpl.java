/*
 * Builds an AppRolesSetRequest that holds one required list of roles. The list setter is
 * package-private and rejects null, and build fails if no list was ever set.
 */
package com.google.android.managementapi.approles.model;

import com.google.common.collect.ImmutableList;

final class AppRolesSetRequestBuilderImpl extends AppRolesSetRequest.Builder {
  /**
   * Declared as a raw ImmutableList, so the element type is not checked here.
   */
  private ImmutableList roles;

  @Override
  AppRolesSetRequest.Builder setRoles(ImmutableList roles) {
    if (roles == null) {
      throw new NullPointerException("Null roles");
    }
    this.roles = roles;
    return this;
  }

  /**
   * Returns the request only when a list was set; an empty list counts as set and passes.
   */
  @Override
  public AppRolesSetRequest build() {
    String missing = "";
    if (this.roles == null) {
      missing += " roles";
    }
    if (!missing.isEmpty()) {
      throw new IllegalStateException("Missing required properties:" + missing);
    }
    return new AutoValue_AppRolesSetRequest(
        this.roles);
  }

  AppRolesSetRequestBuilderImpl() {}

  AppRolesSetRequestBuilderImpl(AppRolesSetRequest source) {
    this.roles = source.getRoles();
  }
}
