/*
 * Supplies a ScreenInfo; BaseHardwareModule binds it to SdCardStorageInfo.
 */
package app.agent2;

public interface InstanceProvider {
    ScreenInfo get();
}
