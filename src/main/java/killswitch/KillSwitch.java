package killswitch;

/**
 * What a failed precondition is handed to (see net.quaritor.mobicontrol.preconditions): it may
 * throw, report the error, or ignore it.
 */
public interface KillSwitch {

    void accept(Throwable e);
}
