/*
 * Holds an SSID, a password and a security type in final fields, and none of them is checked for
 * null. equals() and hashCode() cover all three fields and treat nulls as equal to each other.
 * toString() masks the password. apply() uses hasSsid() to choose its log message.
 */
package net.quaritor.mobicontrol.wifi.ap;

import app.util2.Password;
import app.util2.StringUtils;

/**
 * A container class for Wi-Fi AP configuration.
 * See {@link WifiApStorage}.
 */
public class WifiApConfiguration {

    private final WifiApSecurityType securityType;
    private final Password password;
    private final String ssid;

    /**
     * @param ssid SSID.
     * @param password password. Can be null.
     * @param securityType Security of type.
     */
    public WifiApConfiguration(final String ssid, final Password password, final WifiApSecurityType securityType) {
        // No null checks, so a null SSID, password or security type is stored as given.
        this.securityType = securityType;
        this.password = password;
        this.ssid = ssid;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        // Compares exact classes, so an instance of a subclass never equals a plain
        // WifiApConfiguration.
        if (o == null || this.getClass() != o.getClass()) {
            return false;
        }

        final WifiApConfiguration that = (WifiApConfiguration) o;

        // Passwords are compared with Password.equals(), and two null passwords count as equal.
        if (password != null ? !password.equals(that.password) : that.password != null) {
            return false;
        }
        if (securityType != that.securityType) {
            return false;
        }
        return ssid != null ? ssid.equals(that.ssid) : that.ssid == null;
    }

    public Password getPassword() {
        return password;
    }

    public WifiApSecurityType getSecurityType() {
        return securityType;
    }

    public String getSsid() {
        return ssid;
    }

    /**
     * Defined through StringUtils.isEmpty() on the raw SSID, before any macro expansion.
     */
    public boolean hasSsid() {
        return !StringUtils.isEmpty(ssid);
    }

    @Override
    public int hashCode() {
        // Built from the same three fields as equals(), with null counting as 0, so equal
        // configurations hash alike.
        int result = ssid != null ? ssid.hashCode() : 0;
        result = 31 * result + (password != null ? password.hashCode() : 0);
        result = 31 * result + (securityType != null ? securityType.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // The password is always printed as "***", even when it is null, so logging a
        // configuration does not expose it.
        return "WifiApConfiguration{" +
                "ssid='" + ssid + '\'' +
                ", password='" + "***" + '\'' +
                ", securityType=" + securityType +
                '}';
    }
}
