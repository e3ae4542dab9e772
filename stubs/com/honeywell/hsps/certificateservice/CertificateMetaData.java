// Stand-in for one entry of Honeywell's certificate service list, which only Honeywell devices carry.
package com.honeywell.hsps.certificateservice;

import java.util.Date;

public class CertificateMetaData {
    public String alias;
    public Date notBefore;
    public Date notAfter;

    @Override
    public String toString() {
        return alias + " [" + notBefore + ", " + notAfter + "]";
    }
}
