/*
 * Assembles the cached-data details of a data issue, whose one required value is a cache freshness
 * Instant; build hands it to CachedDataDetailsImpl and throws while it is still unset.
 */
package com.google.android.managementapi.device.model;

import java.time.Instant;

final class CachedDataDetailsBuilderImpl extends Metadata.DataIssue.CachedDataDetails.Builder {

  private Instant cacheFreshnessTime;

  @Override
  public final Metadata.DataIssue.CachedDataDetails build() {
    if (this.cacheFreshnessTime == null) {
      throw new IllegalStateException("Missing required properties: cacheFreshnessTime");
    }
    return new CachedDataDetailsImpl(this.cacheFreshnessTime);
  }

  @Override
  public final Metadata.DataIssue.CachedDataDetails.Builder setCacheFreshnessTime(Instant cacheFreshnessTime) {
    if (cacheFreshnessTime == null) {
      throw new NullPointerException("Null cacheFreshnessTime");
    }
    this.cacheFreshnessTime = cacheFreshnessTime;
    return this;
  }

  CachedDataDetailsBuilderImpl() { }

  /**
   * Pre-fills from an existing details object; Instant is immutable, so the builder and the source
   * keep the same unchanging time.
   */
  CachedDataDetailsBuilderImpl(Metadata.DataIssue.CachedDataDetails source) {
    this.cacheFreshnessTime = source.getCacheFreshnessTime();
  }
}
