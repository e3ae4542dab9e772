/*
 * Profile type registered under the "P" policy key, carrying a single enabled flag fixed at
 * construction.
 */
package app.vpn;

public class PptpCredentials extends VpnProfileBase {
  public final static String POLICY_KEY = "P";

  private final boolean enabled;

  public PptpCredentials(final boolean enabled) {
    super(POLICY_KEY);
    this.enabled = enabled;
  }

  public boolean getEnabled() {
    return enabled;
  }
}
