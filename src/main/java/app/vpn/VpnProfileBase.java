/*
 * Base for VPN profile types, holding the short tag that identifies each type.
 */
package app.vpn;

public class VpnProfileBase {
    private final String tag;

    public VpnProfileBase(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }
}
