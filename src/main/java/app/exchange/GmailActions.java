/*
 * Topic names for the two bus subscriptions in GmailLauncher, one to create and one to delete an
 * account.
 */
package app.exchange;

public final class GmailActions {
    public static final String CREATE_ACTION = "net.quaritor.mobicontrol.ACTION_LAUNCH_GMAIL_APPLICATION_CREATE";
    public static final String DELETE_ACTION = "net.quaritor.mobicontrol.ACTION_LAUNCH_GMAIL_APPLICATION_DELETE";
}
