/*
 * Contract for profile builders; credentials and cancel can arrive while build() is preparing.
 */
package wifi.profile;

import exceptions.ProfileException;
import wifi.WifiSettings2;

public interface ProfileBuilder {
    public void setCredentials(Object... params);

    public void cancel();

    public WifiSettings2 build() throws ProfileException;
}
