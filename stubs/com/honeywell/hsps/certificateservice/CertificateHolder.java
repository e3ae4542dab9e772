// Stand-in for the certificate list that Honeywell's certificate service returns, which only Honeywell devices carry.
package com.honeywell.hsps.certificateservice;

import java.util.List;

public class CertificateHolder {
    public List<CertificateMetaData> certificateMetaData;
}
