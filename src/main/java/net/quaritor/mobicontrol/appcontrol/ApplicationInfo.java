/*
 * Holds a snapshot of one installed application and renders it as a single text record. getInfo
 * gathers fields through protected hooks in a fixed order (generic fields, flags, two managed
 * fields, source, extra fields) and joins them with "@@". Subclasses change the record by
 * overriding those hooks. Every field is final except the package name, which setPackageName may
 * replace; equals and hashCode cover all fields.
 */
package net.quaritor.mobicontrol.appcontrol;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Information about a particular application installed on the device.
 */
public class ApplicationInfo {

  private final String applicationName;
  private final String version;
  private final long applicationSize;
  private final String applicationSource;

  private final boolean isRunningFlag;
  private final boolean isLaunchEnabledFlag;
  private final boolean isUninstallationEnabled;
  private final boolean isSystemAppFlag;
  private final boolean isManaged;

  private String packageName;

  // Actual constructor called by ApplicationInfoBuilder.
  ApplicationInfo(
      final String applicationName,
      final String version,
      final long applicationSize,
      final boolean isRunningFlag,
      final boolean isLaunchEnabledFlag,
      final boolean isUninstallationEnabled,
      final String packageName,
      final boolean isSystemAppFlag,
      final boolean isManaged,
      final String applicationSource) {
    this.applicationName = applicationName;
    this.packageName = packageName;
    this.version = version;
    this.applicationSize = applicationSize;
    this.isRunningFlag = isRunningFlag;
    this.isLaunchEnabledFlag = isLaunchEnabledFlag;
    this.isUninstallationEnabled = isUninstallationEnabled;
    this.isSystemAppFlag = isSystemAppFlag;
    this.isManaged = isManaged;
    this.applicationSource = applicationSource;
  }

  @Override
  public boolean equals(final Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    final ApplicationInfo that = (ApplicationInfo) o;

    return (applicationSize == that.applicationSize) &&
        (isRunningFlag == that.isRunningFlag) &&
        (isLaunchEnabledFlag == that.isLaunchEnabledFlag) &&
        (isUninstallationEnabled == that.isUninstallationEnabled) &&
        (isSystemAppFlag == that.isSystemAppFlag) &&
        (isManaged == that.isManaged) &&
        Objects.equals(applicationName, that.applicationName) &&
        Objects.equals(version, that.version) &&
        Objects.equals(packageName, that.packageName) &&
        Objects.equals(applicationSource, that.applicationSource);
  }

  public String getApplicationName() {
    return applicationName;
  }

  public long getApplicationSize() {
    return applicationSize;
  }

  public String getApplicationSource() {
    return applicationSource;
  }

  protected void getApplicationSourceInfo(final List<String> info) {
    // A null, empty or whitespace-only source is reported as APP_SOURCE_UNKNOWN, so this slot of
    // the record is never empty.
    if ((applicationSource == null) || applicationSource.isBlank()) {
      info.add("APP_SOURCE_UNKNOWN");
    } else {
      info.add(applicationSource);
    }
  }

  /**
   * Packs state into a bit mask: bit 0 is launch enabled, bit 1 uninstall enabled, bit 2 running,
   * bit 3 always set, and bit 4 managed. The system-app flag is not included. Example: launch and
   * uninstall enabled, not running, managed gives 1 + 2 + 8 + 16 = 27.
   */
  protected int getFlags() {
    return (isLaunchEnabled() ? 1 << 0 : 0) |
        (isUninstallationEnabled() ? 1 << 1 : 0) |
        (isRunning() ? 1 << 2 : 0) |
        (1 << 3) |
        (isManaged() ? 1 << 4 : 0);
  }

  protected void getFlagsInfo(final List<String> info) {
    info.add(String.valueOf(getFlags()));
  }

  protected void getGenericInfo(final List<String> info) {
    info.add(getApplicationName());
    info.add(getPackageName());
    info.add(getVersion());
    info.add(String.valueOf(getApplicationSize()));
  }

  public String getInfo() {
    final List<String> info = new ArrayList<>();

    getGenericInfo(info);
    getFlagsInfo(info);
    getManagedInfo(info);
    getApplicationSourceInfo(info);
    getExtraInfo(info);

    // Example: the fields [Notes, com.example.notes, 1.0, 2048, 27, 0, 0, APP_SOURCE_UNKNOWN]
    // become Notes@@com.example.notes@@1.0@@2048@@27@@0@@0@@APP_SOURCE_UNKNOWN. The separator goes
    // only between fields, and StringBuilder writes a null field as "null".
    final StringBuilder infoStr = new StringBuilder();
    int i = 0;

    for (final String attribute : info) {
      if (i > 0) {
        infoStr.append("@@");
      }

      infoStr.append(attribute);
      ++i;
    }

    return infoStr.toString();
  }

  /**
   * The base record always fills these two positions with "0"; subclasses may override this to
   * supply other values.
   */
  protected void getManagedInfo(final List<String> managedInfo) {
    managedInfo.add("0");
    managedInfo.add("0");
  }

  public String getPackageName() {
    return packageName;
  }

  public String getVersion() {
    return version;
  }

  @Override
  public int hashCode() {
    return Objects.hash(applicationName, version, applicationSize, isRunningFlag, isLaunchEnabledFlag, isUninstallationEnabled, packageName, isSystemAppFlag, isManaged, applicationSource);
  }

  public boolean isLaunchEnabled() {
    return isLaunchEnabledFlag;
  }

  public boolean isManaged() {
    return isManaged;
  }

  public boolean isRunning() {
    return isRunningFlag;
  }

  public boolean isSystemApp() {
    return isSystemAppFlag;
  }

  public boolean isUninstallationEnabled() {
    return isUninstallationEnabled;
  }

  /**
   * Renaming also changes equals and hashCode, so an instance held in a hash-based collection will
   * no longer be found under its old hash.
   */
  protected void setPackageName(final String packageName) {
    this.packageName = packageName;
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + " [applicationName=" + getApplicationName() +
        ", packageName=" + getPackageName() +
        ", version=" + getVersion() +
        ", isManaged=" + isManaged() +
        ", isRunningFlag=" + isRunning() +
        "isLaunchEnabledFlag=" + isLaunchEnabled() +
        "isSystemAppFlag=" + isSystemApp() +
        "applicationSource=" + getApplicationSource();
  }

  protected void getExtraInfo(final List<String> info) {
    // This method is used for subclasses.
  }

}
