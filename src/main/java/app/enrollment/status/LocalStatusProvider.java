/*
 * Contract for reading the current service update status and for testing a given status.
 */
package app.enrollment.status;

import service.update.ServiceUpdateStatus;

public interface LocalStatusProvider {
  ServiceUpdateStatus getStatus();

  boolean hasStatus(ServiceUpdateStatus status);
}
