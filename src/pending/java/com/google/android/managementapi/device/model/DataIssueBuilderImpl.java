/*
 * Collects the three required parts of a data issue, its type, level and details case, and turns
 * them into a DataIssueImpl. The two public setters reject null at once, while setIssueDetails is
 * package-private and stores whatever it gets, so a null there is caught only when build runs. The
 * copy constructor is what DataIssueImpl.toBuilder uses to start from an existing issue.
 */
package com.google.android.managementapi.device.model;

final class DataIssueBuilderImpl extends Metadata.DataIssue.Builder {

  private Metadata.DataIssue.IssueType issueType;
  private Metadata.DataIssue.IssueLevel issueLevel;
  private Metadata.DataIssue.IssueDetailsCase issueDetails;

  @Override
  public final Metadata.DataIssue build() {
    // Checks all three before building; the message lists every missing name, each with a leading
    // space, so type and details unset gives "Missing required properties: issueType
    // issueDetails".
    if (this.issueType == null
        || this.issueLevel == null
        || this.issueDetails == null) {
      StringBuilder missing = new StringBuilder();
      if (this.issueType == null) {
        missing.append(" issueType");
      }
      if (this.issueLevel == null) {
        missing.append(" issueLevel");
      }
      if (this.issueDetails == null) {
        missing.append(" issueDetails");
      }
      throw new IllegalStateException("Missing required properties:" + missing);
    }
    return new DataIssueImpl(this.issueType, this.issueLevel, this.issueDetails);
  }

  @Override
  public final Metadata.DataIssue.Builder setIssueLevel(Metadata.DataIssue.IssueLevel issueLevel) {
    if (issueLevel == null) {
      throw new NullPointerException("Null issueLevel");
    }
    this.issueLevel = issueLevel;
    return this;
  }

  @Override
  public final Metadata.DataIssue.Builder setIssueType(Metadata.DataIssue.IssueType issueType) {
    if (issueType == null) {
      throw new NullPointerException("Null issueType");
    }
    this.issueType = issueType;
    return this;
  }

  @Override
  final Metadata.DataIssue.Builder setIssueDetails(Metadata.DataIssue.IssueDetailsCase issueDetails) {
    this.issueDetails = issueDetails;
    return this;
  }

  DataIssueBuilderImpl() { }

  DataIssueBuilderImpl(Metadata.DataIssue source) {
    this.issueType = source.getIssueType();
    this.issueLevel = source.getIssueLevel();
    this.issueDetails = source.getIssueDetails();
  }
}
