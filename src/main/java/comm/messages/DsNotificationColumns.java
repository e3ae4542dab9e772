/*
 * Constants naming the ds_notifications table and its four columns. getColumns returns them in id,
 * type, config, time_stamp order.
 */
package comm.messages;

public final class DsNotificationColumns {

  // Prevents instantiation
  private DsNotificationColumns() {
  }

  public static final String TABLE_NAME = "ds_notifications";
  public static final String COLUMN_ID = "id";
  public static final String COLUMN_TYPE = "type";
  public static final String COLUMN_CONFIG = "config";
  public static final String COLUMN_TIME_STAMP = "time_stamp";

  public static final DsNotificationColumns INSTANCE = new DsNotificationColumns();

  /**
   * Returns the shared static array itself, so a caller modifying it changes it for every caller.
   */
  public final String[] getColumns() {
    return COLUMNS;
  }

  private static final String[] COLUMNS = {
      COLUMN_ID,
      COLUMN_TYPE,
      COLUMN_CONFIG,
      COLUMN_TIME_STAMP
  };
}
