/*
 * Profile apply command for the "vpn" type, built on the payload manager bound under the
 * ProfileBinding annotation.
 */
package app.vpn;

import com.google.inject.Inject;

import app.feature.PayloadManager;
import commands.ProfileApplyCommand;

public class VpnFeature extends ProfileApplyCommand {
    public static final String VPN_TYPE = "vpn";

    @Inject
    public VpnFeature(@ProfileBinding PayloadManager payloadManager) {
        super(payloadManager);
    }
}
