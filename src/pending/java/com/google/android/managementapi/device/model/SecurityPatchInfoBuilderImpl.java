/*
 * Builds security patch information from a required component and a required list of patch levels,
 * each with optional Metadata. setComponent is public and the other setters are package-private;
 * those taking required values reject null, while metadata setters store null as no metadata.
 * build names whatever required values are missing and otherwise passes the four fields to
 * SecurityPatchInfoImpl.
 */
package com.google.android.managementapi.device.model;

import com.google.common.collect.ImmutableList;

import javax.annotation.Nullable;

final class SecurityPatchInfoBuilderImpl extends SoftwareInfo.SecurityPatchInfo.Builder {

  private SoftwareInfo.SecurityPatchInfo.SecurityPatchComponent component;

  @Nullable
  private Metadata componentMetadata;

  /**
   * Held as a raw ImmutableList; the element type is not checked here, and an empty list still
   * counts as set.
   */
  private ImmutableList securityPatchLevel;

  @Nullable
  private Metadata securityPatchLevelMetadata;

  @Override
  public final SoftwareInfo.SecurityPatchInfo build() {
    // With neither set, the message reads "Missing required properties: component
    // securityPatchLevel".
    if (this.component == null
        || this.securityPatchLevel == null) {
      StringBuilder missing = new StringBuilder();
      if (this.component == null) {
        missing.append(" component");
      }
      if (this.securityPatchLevel == null) {
        missing.append(" securityPatchLevel");
      }
      throw new IllegalStateException("Missing required properties:" + missing);
    }
    return new SecurityPatchInfoImpl(
        this.component,
        this.componentMetadata,
        this.securityPatchLevel,
        this.securityPatchLevelMetadata);
  }

  @Override
  public final SoftwareInfo.SecurityPatchInfo.Builder setComponent(SoftwareInfo.SecurityPatchInfo.SecurityPatchComponent component) {
    if (component == null) {
      throw new NullPointerException("Null component");
    }
    this.component = component;
    return this;
  }

  @Override
  final SoftwareInfo.SecurityPatchInfo.Builder setComponentMetadata(@Nullable Metadata componentMetadata) {
    this.componentMetadata = componentMetadata;
    return this;
  }

  @Override
  final SoftwareInfo.SecurityPatchInfo.Builder setSecurityPatchLevel(ImmutableList securityPatchLevel) {
    if (securityPatchLevel == null) {
      throw new NullPointerException("Null securityPatchLevel");
    }
    this.securityPatchLevel = securityPatchLevel;
    return this;
  }

  @Override
  final SoftwareInfo.SecurityPatchInfo.Builder setSecurityPatchLevelMetadata(@Nullable Metadata securityPatchLevelMetadata) {
    this.securityPatchLevelMetadata = securityPatchLevelMetadata;
    return this;
  }

  SecurityPatchInfoBuilderImpl() { }

  /**
   * Copies all four fields, null metadata included, so build on an unchanged copy yields an object
   * with the same field values.
   */
  SecurityPatchInfoBuilderImpl(SoftwareInfo.SecurityPatchInfo source) {
    this.component = source.getComponent();
    this.componentMetadata = source.getComponentMetadata();
    this.securityPatchLevel = source.getSecurityPatchLevel();
    this.securityPatchLevelMetadata = source.getSecurityPatchLevelMetadata();
  }
}
