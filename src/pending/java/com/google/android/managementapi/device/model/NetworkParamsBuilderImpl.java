/*
 * Builds one set of network parameters: a transport list, a Wi-Fi security level and a private DNS
 * state, each required, plus three optional Metadata fields. The public setters cover only the
 * security level and DNS state; the transport list and all metadata are set through
 * package-private methods. build checks the three required values and hands all six fields to
 * NetworkParamsImpl.
 */
package com.google.android.managementapi.device.model;

import com.google.common.collect.ImmutableList;

import javax.annotation.Nullable;

final class NetworkParamsBuilderImpl extends NetworkInfo.NetworkParams.Builder {

  private ImmutableList networkTransport;

  /**
   * Optional metadata fields stay null unless set; build passes null through rather than failing.
   */
  @Nullable
  private Metadata internalMetadata;

  private NetworkInfo.NetworkParams.WifiSecurityLevel wifiSecurityLevel;

  @Nullable
  private Metadata wifiSecurityMetadata;

  private NetworkInfo.NetworkParams.PrivateDnsState privateDnsState;

  @Nullable
  private Metadata privateDnsMetadata;

  @Override
  public final NetworkInfo.NetworkParams build() {
    // Names every missing required value in one message, so with only the DNS state set it reads
    // "Missing required properties: networkTransport wifiSecurityLevel".
    if (this.networkTransport == null
        || this.wifiSecurityLevel == null
        || this.privateDnsState == null) {
      StringBuilder missing = new StringBuilder();
      if (this.networkTransport == null) {
        missing.append(" networkTransport");
      }
      if (this.wifiSecurityLevel == null) {
        missing.append(" wifiSecurityLevel");
      }
      if (this.privateDnsState == null) {
        missing.append(" privateDnsState");
      }
      throw new IllegalStateException("Missing required properties:" + missing);
    }
    // The three Metadata arguments share a type, so swapping their positions would still compile;
    // keep this order aligned with the NetworkParamsImpl constructor.
    return new NetworkParamsImpl(
        this.networkTransport,
        this.internalMetadata,
        this.wifiSecurityLevel,
        this.wifiSecurityMetadata,
        this.privateDnsState,
        this.privateDnsMetadata);
  }

  @Override
  public final NetworkInfo.NetworkParams.Builder setPrivateDnsState(NetworkInfo.NetworkParams.PrivateDnsState privateDnsState) {
    if (privateDnsState == null) {
      throw new NullPointerException("Null privateDnsState");
    }
    this.privateDnsState = privateDnsState;
    return this;
  }

  @Override
  public final NetworkInfo.NetworkParams.Builder setWifiSecurityLevel(NetworkInfo.NetworkParams.WifiSecurityLevel wifiSecurityLevel) {
    if (wifiSecurityLevel == null) {
      throw new NullPointerException("Null wifiSecurityLevel");
    }
    this.wifiSecurityLevel = wifiSecurityLevel;
    return this;
  }

  @Override
  final NetworkInfo.NetworkParams.Builder setNetworkTransport(ImmutableList networkTransport) {
    if (networkTransport == null) {
      throw new NullPointerException("Null networkTransport");
    }
    this.networkTransport = networkTransport;
    return this;
  }

  /**
   * Metadata setters accept null, which clears any earlier value, including one copied by the
   * source constructor.
   */
  @Override
  final NetworkInfo.NetworkParams.Builder setInternalMetadata(@Nullable Metadata internalMetadata) {
    this.internalMetadata = internalMetadata;
    return this;
  }

  @Override
  final NetworkInfo.NetworkParams.Builder setPrivateDnsMetadata(@Nullable Metadata privateDnsMetadata) {
    this.privateDnsMetadata = privateDnsMetadata;
    return this;
  }

  @Override
  final NetworkInfo.NetworkParams.Builder setWifiSecurityMetadata(@Nullable Metadata wifiSecurityMetadata) {
    this.wifiSecurityMetadata = wifiSecurityMetadata;
    return this;
  }

  NetworkParamsBuilderImpl() { }

  /**
   * Pre-fills all six fields from an existing instance, so a rebuild needs only the changed
   * values.
   */
  NetworkParamsBuilderImpl(NetworkInfo.NetworkParams source) {
    this.networkTransport = source.getNetworkTransport();
    this.internalMetadata = source.getInternalMetadata();
    this.wifiSecurityLevel = source.getWifiSecurityLevel();
    this.wifiSecurityMetadata = source.getWifiSecurityMetadata();
    this.privateDnsState = source.getPrivateDnsState();
    this.privateDnsMetadata = source.getPrivateDnsMetadata();
  }
}
