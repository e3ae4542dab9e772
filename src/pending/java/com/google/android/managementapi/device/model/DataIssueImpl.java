/*
 * Immutable value holding a data issue's type, level and details case, with value equality so
 * issues can be compared or used as keys. DataIssueBuilderImpl.build passes only non-null values
 * into it, and equals, hashCode and toString depend on that because they call methods on all three
 * fields directly.
 */
package com.google.android.managementapi.device.model;

final class DataIssueImpl extends Metadata.DataIssue {

  private final IssueType issueType;
  private final IssueLevel issueLevel;
  private final IssueDetailsCase issueDetails;

  @Override
  public final boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Accepts any Metadata.DataIssue and compares through its getters, so an equal issue from
    // another implementation also matches.
    if (o instanceof Metadata.DataIssue) {
      Metadata.DataIssue that = (Metadata.DataIssue) o;
      return this.issueType.equals(that.getIssueType())
          && this.issueLevel.equals(that.getIssueLevel())
          && this.issueDetails.equals(that.getIssueDetails());
    }
    return false;
  }

  @Override
  public final int hashCode() {
    // Mixes each field hash by multiply-then-xor, giving ((1000003 ^ type) * 1000003 ^ level) *
    // 1000003 ^ details, with int overflow wrapping.
    int h = 1;
    h *= 1000003;
    h ^= this.issueType.hashCode();
    h *= 1000003;
    h ^= this.issueLevel.hashCode();
    h *= 1000003;
    h ^= this.issueDetails.hashCode();
    return h;
  }

  @Override
  public final String toString() {
    return "DataIssue{"
        + "issueType=" + this.issueType.toString() + ", "
        + "issueLevel=" + this.issueLevel.toString() + ", "
        + "issueDetails=" + this.issueDetails.toString()
        + "}";
  }

  DataIssueImpl(
      IssueType issueType,
      IssueLevel issueLevel,
      IssueDetailsCase issueDetails) {
    this.issueType = issueType;
    this.issueLevel = issueLevel;
    this.issueDetails = issueDetails;
  }

  @Override
  public IssueType getIssueType() {
    return this.issueType;
  }

  @Override
  public IssueLevel getIssueLevel() {
    return this.issueLevel;
  }

  @Override
  public IssueDetailsCase getIssueDetails() {
    return this.issueDetails;
  }

  @Override
  public final Metadata.DataIssue.Builder toBuilder() {
    return new DataIssueBuilderImpl(this);
  }

}
