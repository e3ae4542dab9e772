/*
 * Storage contract for notifications: add, delete by id, list all, and clear.
 */
package comm.messages;

import java.util.List;

public interface DsNotificationStore {
  boolean add(DsNotification notification);
  boolean delete(String notificationId);
  List<DsNotification> getAll();
  void clear();
}
