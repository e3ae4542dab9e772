/*
 * LockdownBlacklistSource that supports no profile operations. clearBlacklist, applyBlacklist and
 * resetBlacklist always throw IllegalStateException, while getRecentComponents returns an empty
 * immutable list, so that query is the only call that does not fail.
 */
package lockdown;

import java.util.Collection;
import java.util.Collections;

import app.lockdown.ProfileSwitchException;

public class StubLockdownRestrictions implements LockdownBlacklistSource {
  private static final String NOT_IMPLEMENTED_MESSAGE = "not implemented";

  @Override
  public void clearBlacklist(KioskProfile profile) {
    throw new IllegalStateException(NOT_IMPLEMENTED_MESSAGE);
  }

  @Override
  public Collection<String> getRecentComponents() {
    return Collections.emptyList();
  }

  @Override
  public void applyBlacklist(KioskProfile profile) throws ProfileSwitchException {
    throw new IllegalStateException(NOT_IMPLEMENTED_MESSAGE);
  }

  @Override
  public void resetBlacklist(KioskProfile profile) {
    throw new IllegalStateException(NOT_IMPLEMENTED_MESSAGE);
  }
}
