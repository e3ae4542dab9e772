/*
 * Immutable value pairing a list of network parameters with optional metadata, giving value
 * equality, a hash and a readable form. The metadata is the one nullable field, so equals,
 * hashCode and toString each handle its null case, while the list is used without a null check
 * since NetworkInfoBuilderImpl refuses null for it.
 */
package com.google.android.managementapi.device.model;

import com.google.common.collect.ImmutableList;

import javax.annotation.Nullable;

final class NetworkInfoImpl extends NetworkInfo {

  private final ImmutableList networkParams;

  @Nullable
  private final Metadata internalNetworkParamsMetadata;

  @Override
  public final boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof NetworkInfo) {
      NetworkInfo that = (NetworkInfo) o;
      // Two null metadata values count as equal; a null against a present value does not.
      return this.networkParams.equals(that.getNetworkParams())
          && (this.internalNetworkParamsMetadata == null ? that.getInternalNetworkParamsMetadata() == null : this.internalNetworkParamsMetadata.equals(that.getInternalNetworkParamsMetadata()));
    }
    return false;
  }

  @Override
  public final int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= this.networkParams.hashCode();
    h *= 1000003;
    // Null metadata hashes as 0, so with list hash p the result is (1000003 ^ p) * 1000003.
    h ^= (this.internalNetworkParamsMetadata == null) ? 0 : this.internalNetworkParamsMetadata.hashCode();
    return h;
  }

  @Override
  public final String toString() {
    // String concatenation rather than toString() lets a null metadata print as "null" instead of
    // throwing.
    return "NetworkInfo{"
        + "networkParams=" + this.networkParams + ", "
        + "internalNetworkParamsMetadata=" + this.internalNetworkParamsMetadata
        + "}";
  }

  NetworkInfoImpl(
      ImmutableList networkParams,
      @Nullable Metadata internalNetworkParamsMetadata) {
    this.networkParams = networkParams;
    this.internalNetworkParamsMetadata = internalNetworkParamsMetadata;
  }

  @Override
  public ImmutableList<NetworkInfo.NetworkParams> getNetworkParams() {
    return this.networkParams;
  }

  @Override
  public final NetworkInfo.Builder toBuilder() {
    return new NetworkInfoBuilderImpl(this);
  }

  @Override
  @Nullable
  final Metadata getInternalNetworkParamsMetadata() {
    return this.internalNetworkParamsMetadata;
  }

}
