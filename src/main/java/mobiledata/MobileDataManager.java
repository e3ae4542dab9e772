/*
 * Reads and switches mobile data through the remote interface that SyveTroService returns. Each
 * RemoteException from those calls is wrapped in a PolicyException, so callers handle one checked
 * type.
 */
package mobiledata;

import android.content.Context;
import android.os.RemoteException;

import app.exceptions2.PolicyException;

import syvetro.SyveTroService;

public class MobileDataManager {
  private final SyveTroService service;

  public MobileDataManager(Context context) {
    // The SyveTroService instance is fetched once here and reused by both methods.
    service = SyveTroService.getInstance(context);
  }

  public boolean isMobileDataEnabled() throws PolicyException {
    boolean enabled;
    try {
      enabled = service.getService().isDataEnabled();
    } catch (RemoteException e) {
      throw new PolicyException(e);
    }
    return enabled;
  }

  public void setMobileDataEnabled2(boolean enabled) throws PolicyException {
    try {
      service.getService().setMobileDataEnabled(enabled);
    } catch (RemoteException e) {
      throw new PolicyException(e);
    }
  }
}
