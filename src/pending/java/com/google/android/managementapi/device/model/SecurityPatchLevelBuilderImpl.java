/*
 * Builds a security patch level from a required value case and two optional Metadata objects.
 * Every setter is package-private and none rejects null, so an unset or null value is reported
 * only when build throws IllegalStateException.
 */
package com.google.android.managementapi.device.model;

import javax.annotation.Nullable;

final class SecurityPatchLevelBuilderImpl extends SoftwareInfo.SecurityPatchInfo.SecurityPatchLevel.Builder {

  @Nullable
  private Metadata primaryMetadata;

  @Nullable
  private Metadata secondaryMetadata;

  /**
   * Required; its setter stores null as given, and build is where an unset value is reported.
   */
  private SoftwareInfo.SecurityPatchInfo.SecurityPatchLevel.ValueCase value;

  @Override
  public final SoftwareInfo.SecurityPatchInfo.SecurityPatchLevel build() {
    if (this.value == null) {
      throw new IllegalStateException("Missing required properties: value");
    }
    // Both metadata fields may be null here; only value is checked before construction.
    return new SecurityPatchLevelImpl(
        this.primaryMetadata,
        this.secondaryMetadata,
        this.value);
  }

  @Override
  final SoftwareInfo.SecurityPatchInfo.SecurityPatchLevel.Builder setPrimaryMetadata(@Nullable Metadata primaryMetadata) {
    this.primaryMetadata = primaryMetadata;
    return this;
  }

  @Override
  final SoftwareInfo.SecurityPatchInfo.SecurityPatchLevel.Builder setSecondaryMetadata(@Nullable Metadata secondaryMetadata) {
    this.secondaryMetadata = secondaryMetadata;
    return this;
  }

  @Override
  final SoftwareInfo.SecurityPatchInfo.SecurityPatchLevel.Builder setValue(SoftwareInfo.SecurityPatchInfo.SecurityPatchLevel.ValueCase value) {
    this.value = value;
    return this;
  }

  SecurityPatchLevelBuilderImpl() { }

  /**
   * Pre-fills all three fields from an existing level, so only changed parts need setting.
   */
  SecurityPatchLevelBuilderImpl(SoftwareInfo.SecurityPatchInfo.SecurityPatchLevel source) {
    this.primaryMetadata = source.getPrimaryMetadata();
    this.secondaryMetadata = source.getSecondaryMetadata();
    this.value = source.getValue();
  }
}
