/*
 * Builds Metadata from its one required part, a list of data issues; setDataIssues is
 * package-private and rejects null, build throws while the list is unset, and an empty list is
 * accepted as set.
 */
package com.google.android.managementapi.device.model;

import com.google.common.collect.ImmutableList;

final class MetadataBuilderImpl extends Metadata.Builder {

  private ImmutableList dataIssues;

  @Override
  public final Metadata build() {
    if (this.dataIssues == null) {
      throw new IllegalStateException("Missing required properties: dataIssues");
    }
    return new MetadataImpl(this.dataIssues);
  }

  @Override
  final Metadata.Builder setDataIssues(ImmutableList dataIssues) {
    if (dataIssues == null) {
      throw new NullPointerException("Null dataIssues");
    }
    this.dataIssues = dataIssues;
    return this;
  }

  MetadataBuilderImpl() { }

  MetadataBuilderImpl(Metadata source) {
    this.dataIssues = source.getDataIssues();
  }
}
