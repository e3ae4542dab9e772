/*
 * Builder for EnvironmentEvent with one required field, the event case; build throws
 * IllegalStateException naming event if it was never set.
 */
package com.google.android.managementapi.environment.model;

final class EnvironmentEventBuilderImpl extends EnvironmentEvent.Builder {
  private EnvironmentEvent.EventCase eventCase;

  EnvironmentEventBuilderImpl() {}

  @Override
  final EnvironmentEvent.Builder setEventCase(EnvironmentEvent.EventCase eventCase) {
    // No null check here, unlike the other builders; a null is caught only when build runs.
    this.eventCase = eventCase;
    return this;
  }

  EnvironmentEventBuilderImpl(EnvironmentEvent source) {
    this.eventCase = source.getEvent();
  }

  @Override
  public EnvironmentEvent build() {
    if (this.eventCase == null) {
      String missing = " event";
      throw new IllegalStateException("Missing required properties:".concat(missing));
    }
    return new EnvironmentEventImpl(this.eventCase);
  }
}
