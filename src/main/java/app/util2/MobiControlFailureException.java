/*
 * Failure exception carrying only a message, which is passed to the MobiControlException base.
 */
package app.util2;

import net.quaritor.mobicontrol.MobiControlException;

public class MobiControlFailureException extends MobiControlException {

  public MobiControlFailureException(final String message) {
    super(message);
  }

}
