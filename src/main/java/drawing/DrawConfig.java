/*
 * Fixed build constants: release build type, debugging off, and the application id.
 */
package drawing;

public final class DrawConfig {

  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.example.drawing";
  public static final String BUILD_TYPE = "release";
}
