/*
 * Declares one operation that turns WifiSettings2 into a profile of type T.
 */
package app.wifi;

import wifi.WifiSettings2;

public interface WifiProfileFactory<T> {

    T createProfile(WifiSettings2 parameters);
}
