/*
 * Session value holding three app lists (allow, deny and exempt), with the path passed to the
 * superclass.
 */
package app.vpn;

import java.util.List;

public class VpnAppLists extends VpnSessionId {
  private final List<String> allowList;
  private final List<String> denyList;
  private final List<String> exemptList;

  /**
   * Argument order sets the roles: apps becomes the allow list, apps1 the deny list and apps2 the
   * exempt list. The lists are kept by reference.
   */
  public VpnAppLists(final String path, final List<String> apps, final List<String> apps1, final List<String> apps2) {
    super(path);
    this.allowList = apps;
    this.denyList = apps1;
    this.exemptList = apps2;
  }

  public List<String> getAllowList() {
    return allowList;
  }

  public List<String> getDenyList() {
    return denyList;
  }

  public List<String> getExemptList() {
    return exemptList;
  }
}
