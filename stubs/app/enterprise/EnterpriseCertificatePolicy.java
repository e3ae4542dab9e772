// Stand-in for the enterprise plug-in's certificate policy (the plug-in, a separate device-signed app): no policy is
// set on this device, so it reads as disabled.
package app.enterprise;

public class EnterpriseCertificatePolicy {
    public boolean isEnabled() {
        return false;
    }
}
