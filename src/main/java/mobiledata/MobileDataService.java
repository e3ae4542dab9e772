/*
 * Contract for reading and setting mobile data; both calls may throw AppOpsException.
 */
package mobiledata;

import common.AppOpsException;

public interface MobileDataService {
  boolean isDataEnabled() throws AppOpsException;

  void setMobileDataEnabled(boolean enable) throws AppOpsException;
}
