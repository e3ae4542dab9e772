/*
 * Value object holding a notification's id, type, configuration and date. componentN accessors and
 * copy expose the fields in declaration order, and equals compares all four fields. hashCode
 * combines the same four fields, so equal objects hash alike.
 */
package comm.messages;

import app.util2.KeyValueStore;

import java.util.Date;
import java.util.Objects;

public final class DsNotification {
  private final String id;
  private final NotifyType notifyType;
  private final KeyValueStore config;
  private final Date date;

  public DsNotification(String id, NotifyType notifyType, KeyValueStore config, Date date) {
    this.id = id;
    this.notifyType = notifyType;
    this.config = config;
    this.date = date;
  }

  // Destructuring accessors in declaration order
  public final String component1() {
    return id;
  }

  public final NotifyType component2() {
    return notifyType;
  }

  public final KeyValueStore component3() {
    return config;
  }

  public final Date component4() {
    return date;
  }

  /**
   * Builds a new instance entirely from the four arguments; nothing is taken from this object.
   */
  public final DsNotification copy(String id, NotifyType notifyType, KeyValueStore config, Date date) {
    return new DsNotification(id, notifyType, config, date);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof DsNotification)) {
      return false;
    }
    DsNotification other = (DsNotification) o;
    if (!Objects.equals(id, other.id)) {
      return false;
    }
    // Type is compared by reference rather than with equals.
    if (notifyType != other.notifyType) {
      return false;
    }
    if (!Objects.equals(config, other.config)) {
      return false;
    }
    if (!Objects.equals(date, other.date)) {
      return false;
    }
    return true;
  }

  public final KeyValueStore getConfig() {
    return config;
  }

  public final Date getDate() {
    return date;
  }

  @Override
  public int hashCode() {
    // Combines the four field hashes with multiplier 31; each field is dereferenced here, so all
    // four must be non-null.
    return ((id.hashCode() * 31 + notifyType.hashCode()) * 31 + config.hashCode()) * 31 + date.hashCode();
  }

  public final String getId() {
    return id;
  }

  public final NotifyType getNotifyType() {
    return notifyType;
  }

  @Override
  public String toString() {
    return "DsNotification(id=" + id + ", notifyType=" + notifyType + ", config=" + config + ", date=" + date + ")";
  }
}
