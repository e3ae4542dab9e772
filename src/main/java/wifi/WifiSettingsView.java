/*
 * Read-only view of one Wi-Fi network's settings, with an isValid check over the whole set.
 */
package wifi;

public interface WifiSettingsView {

    String getSsid();

    int getSecurityType();

    int getPriority();

    boolean isHidden();

    int getKeyIndex();

    int getMaxSize();

    String getPassword();

    String getIdentity();

    boolean isValid();
}
