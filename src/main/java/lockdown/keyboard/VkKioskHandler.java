package lockdown.keyboard;

/**
 * The kiosk's virtual keyboard handler. The lockdown module binds it as a singleton; no class
 * calls a member of it.
 */
public class VkKioskHandler {
}
