/*
 * Reads no settings: it logs the requested index and returns a new CertificateVpnType, so every
 * index yields the same kind of profile.
 */
package app.vpn.config;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.vpn.CertificateVpnType;
import app.vpn.VpnProfileBase;

public class CertificateProtocolReader implements ProtocolConfigReader {
    private static final Logger logger = LoggerFactory.getLogger(CertificateProtocolReader.class);

    @Override
    public VpnProfileBase readProtocol(int index) {
        logger.info("read index: {}", index);
        return new CertificateVpnType();
    }
}
