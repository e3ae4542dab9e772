// Stand-in for the Samsung SAFE SDK (android.app.enterprise), which no registry serves: a device without the vendor's service; what is set here is kept in memory and read back.
package android.app.enterprise;

public class ManagedAppInfo {
    public int mIsInstallSourceMDM;
}
