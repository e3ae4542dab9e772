/*
 * Builds an immutable Role holding one required role type: setRoleType rejects null, build throws
 * IllegalStateException until a type is set, and the copy constructor pre-fills from an existing
 * Role.
 */
package com.google.android.managementapi.common.model;

final class RoleBuilderImpl extends Role.Builder {

  private Role.RoleType roleType;

  @Override
  public final Role build() {
    if (this.roleType == null) {
      throw new IllegalStateException("Missing required properties: roleType");
    }
    return new RoleImpl(roleType);
  }

  @Override
  public final Role.Builder setRoleType(Role.RoleType roleType) {
    if (roleType == null) {
      throw new NullPointerException("Null roleType");
    }
    this.roleType = roleType;
    return this;
  }

  RoleBuilderImpl() {}

  RoleBuilderImpl(Role source) {
    this.roleType = source.getRoleType();
  }
}
