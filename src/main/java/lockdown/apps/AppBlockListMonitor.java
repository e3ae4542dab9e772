package lockdown.apps;

/**
 * Watches the apps that the lockdown block list names. The lockdown module binds it unscoped; no
 * class calls a member of it.
 */
public class AppBlockListMonitor {
}
