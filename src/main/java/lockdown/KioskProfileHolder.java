/*
 * Holds the current kiosk profile behind a getter and setter pair.
 */
package lockdown;

public interface KioskProfileHolder {
    KioskProfile getProfile();

    void setProfile(KioskProfile profile);
}
