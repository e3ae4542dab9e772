/*
 * Gathers the network parameter list, which is required, and its optional metadata into a
 * NetworkInfoImpl. Both setters are package-private; only the list setter rejects null, and a null
 * metadata simply means none was attached. NetworkInfoImpl.toBuilder reaches the copy constructor
 * to rebuild from an existing value.
 */
package com.google.android.managementapi.device.model;

import com.google.common.collect.ImmutableList;

import javax.annotation.Nullable;

final class NetworkInfoBuilderImpl extends NetworkInfo.Builder {

  private ImmutableList networkParams;

  @Nullable
  private Metadata internalNetworkParamsMetadata;

  @Override
  public final NetworkInfo build() {
    // Only the list is checked; a build with no metadata call passes null through to the value
    // object.
    if (this.networkParams == null) {
      throw new IllegalStateException("Missing required properties: networkParams");
    }
    return new NetworkInfoImpl(
        this.networkParams,
        this.internalNetworkParamsMetadata);
  }

  @Override
  final NetworkInfo.Builder setNetworkParams(ImmutableList networkParams) {
    if (networkParams == null) {
      throw new NullPointerException("Null networkParams");
    }
    this.networkParams = networkParams;
    return this;
  }

  @Override
  final NetworkInfo.Builder setInternalNetworkParamsMetadata(@Nullable Metadata internalNetworkParamsMetadata) {
    this.internalNetworkParamsMetadata = internalNetworkParamsMetadata;
    return this;
  }

  NetworkInfoBuilderImpl() { }

  NetworkInfoBuilderImpl(NetworkInfo source) {
    this.networkParams = source.getNetworkParams();
    this.internalNetworkParamsMetadata = source.getInternalNetworkParamsMetadata();
  }
}
