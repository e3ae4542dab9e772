/*
 * Fixed build constants; PACKAGE_ID prefixes the broadcast action names in ScreenRecorder.
 */
package screenrecord;

public final class RecordBuildConfig {
    public static final boolean DEBUG_ENABLED = false;
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 78;
    public static final String VERSION_NAME = "1.2";
    public static final String PACKAGE_ID = "net.quaritor.record";

}
