/*
 * Value object holding the Google Play state reported during restful enrollment: whether the error
 * is user-resolvable, and the GooglePlayUserStatus. Both fields are final and set only in the
 * constructor, so an instance never changes after it is built.
 */
package app.enrollment2;

import com.google.common.base.Objects;

/**
 * Google Play status reported during restful enrollment.
 */
public final class RestfulGooglePlayStatusInfo {
  private final boolean userResolvableError;
  private final GooglePlayUserStatus userStatus;

  public RestfulGooglePlayStatusInfo(final boolean userResolvableError, final GooglePlayUserStatus userStatus) {
    this.userResolvableError = userResolvableError;
    this.userStatus = userStatus;
  }

  public GooglePlayUserStatus getUserStatus() {
    return userStatus;
  }

  public boolean isUserResolvableError() {
    return userResolvableError;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    RestfulGooglePlayStatusInfo that = (RestfulGooglePlayStatusInfo) o;
    // Enum values are compared by reference, which is correct for enum constants and also matches
    // when both statuses are null.
    return userResolvableError == that.userResolvableError && userStatus == that.userStatus;
  }

  @Override
  public int hashCode() {
    // Built from the same two fields that equals compares, so equal instances always hash alike.
    return Objects.hashCode(userResolvableError, userStatus);
  }

  @Override
  public String toString() {
    return "TallaZoGooglePlayStatusInfo{" +
      "isUserResolvableError=" + userResolvableError +
      ", userStatus=" + userStatus +
      '}';
  }
}
