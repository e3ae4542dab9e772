/*
 * Declares getters for device and build properties, such as brand, model, API level, storage and
 * RAM sizes and identifiers, plus a check for a feature by name.
 */
package app.util2;

public interface BuildInformation {
    String getBrand();
    String getUser();
    String getDeviceName();
    int getApiLevel();
    String getCpuAbi();
    int getStorageSize();
    String getManufacturer();
    String getModel();
    String getBuildId();
    String getHardwareId();
    int getScreenDensity();
    boolean hasFeature(String feature);
    String getSerialNumber();
    int getRamSize();
    String getKernelVersion();
    String getImei();
    String getOsVersion();
}
