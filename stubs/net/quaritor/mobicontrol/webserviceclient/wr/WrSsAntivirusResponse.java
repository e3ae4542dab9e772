// Stand-in: the outside antivirus licence web service's answer to a deactivation of the earlier
// antivirus engine's licence. The stand-in service answers no request, so no member is read.
package net.quaritor.mobicontrol.webserviceclient.wr;

public final class WrSsAntivirusResponse {
    private WrSsAntivirusResponse() {
    }
}
