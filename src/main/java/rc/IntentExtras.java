package rc;

/**
 * The extras of an intent that {@code appcontrol.IntentData} describes. Its one user names no member of it (the
 * description prints it as it is), and no file names the type otherwise, so it holds nothing more.
 */
public final class IntentExtras {
}
