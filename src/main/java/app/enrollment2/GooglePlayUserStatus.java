package app.enrollment2;

/**
 * Enumeration for possible states of Google Play user status.
 */
public enum GooglePlayUserStatus {
  /**
   * ordinal() follows declaration order, so add new states at the end.
   */
  UNKNOWN,

  SUCCESS,

  SERVICE_UPDATING,
}
