/*
 * Immutable value holding the Android Device Policy state and version. Equality, hashing and
 * toString all use both fields, and toBuilder hands them to a new builder for modification.
 */
package com.google.android.managementapi.environment.model;

final class AndroidDevicePolicyEnvironmentImpl
    extends Environment.AndroidDevicePolicyEnvironment {
  /**
   * Both fields are assumed non-null: toString, equals and hashCode dereference them, and build
   * only creates this class after checking both.
   */
  private final Environment.AndroidDevicePolicyEnvironment.State state;
  private final Environment.AndroidDevicePolicyEnvironment.Version version;

  AndroidDevicePolicyEnvironmentImpl(
      Environment.AndroidDevicePolicyEnvironment.State state,
      Environment.AndroidDevicePolicyEnvironment.Version version) {
    this.state = state;
    this.version = version;
  }

  @Override
  public Environment.AndroidDevicePolicyEnvironment.State getState() {
    return this.state;
  }

  @Override
  public Environment.AndroidDevicePolicyEnvironment.Version getVersion() {
    return this.version;
  }

  @Override
  public String toString() {
    return "AndroidDevicePolicyEnvironment{"
        + "state=" + this.state.toString()
        + ", "
        + "version=" + this.version.toString()
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Accepts any AndroidDevicePolicyEnvironment, not only this class, comparing through its
    // getters.
    if (o instanceof Environment.AndroidDevicePolicyEnvironment) {
      Environment.AndroidDevicePolicyEnvironment that =
          (Environment.AndroidDevicePolicyEnvironment) o;
      return this.state.equals(that.getState()) && this.version.equals(that.getVersion());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Mixes fields by multiply-then-xor with 1000003, letting int overflow wrap: after the first
    // multiply h$ is 1000003, then it becomes ((1000003 ^ state hash) * 1000003) ^ version hash.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= this.state.hashCode();
    h$ *= 1000003;
    h$ ^= this.version.hashCode();
    return h$;
  }

  @Override
  public Environment.AndroidDevicePolicyEnvironment.Builder toBuilder() {
    // The new builder starts from this object's state and version, so changing it leaves this
    // instance untouched.
    return new AndroidDevicePolicyEnvironmentBuilderImpl(this);
  }
}
