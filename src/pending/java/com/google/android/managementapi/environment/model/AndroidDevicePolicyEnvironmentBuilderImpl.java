/*
 * Mutable builder for AndroidDevicePolicyEnvironment. Setters reject null at once, build checks
 * that both state and version were set before creating the immutable value, and the source
 * constructor seeds both fields from an existing instance so toBuilder can yield a modifiable
 * copy.
 */
package com.google.android.managementapi.environment.model;

final class AndroidDevicePolicyEnvironmentBuilderImpl
    extends Environment.AndroidDevicePolicyEnvironment.Builder {
  private Environment.AndroidDevicePolicyEnvironment.State state;
  private Environment.AndroidDevicePolicyEnvironment.Version version;

  AndroidDevicePolicyEnvironmentBuilderImpl() {}

  @Override
  public Environment.AndroidDevicePolicyEnvironment build() {
    // Every missing property is named in one message; with neither set the text is "Missing
    // required properties: state version".
    if (this.state == null || this.version == null) {
      StringBuilder sb = new StringBuilder();
      if (this.state == null) {
        sb.append(" state");
      }
      if (this.version == null) {
        sb.append(" version");
      }
      throw new IllegalStateException("Missing required properties:" + sb.toString());
    }
    return new AndroidDevicePolicyEnvironmentImpl(this.state, this.version);
  }

  @Override
  public Environment.AndroidDevicePolicyEnvironment.Builder setState(
      Environment.AndroidDevicePolicyEnvironment.State state) {
    if (state == null) {
      throw new NullPointerException("Null state");
    }
    this.state = state;
    return this;
  }

  @Override
  public Environment.AndroidDevicePolicyEnvironment.Builder setVersion(
      Environment.AndroidDevicePolicyEnvironment.Version version) {
    if (version == null) {
      throw new NullPointerException("Null version");
    }
    this.version = version;
    return this;
  }

  /**
   * Copies without null checks; when source came from build its values are already non-null.
   */
  AndroidDevicePolicyEnvironmentBuilderImpl(
      Environment.AndroidDevicePolicyEnvironment source) {
    this.state = source.getState();
    this.version = source.getVersion();
  }
}
