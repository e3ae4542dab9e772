/*
 * Collects application fields and creates ApplicationInfo instances. The self-referencing type
 * parameter lets subclass builders chain setters and keep their own type. The three constructors
 * seed the fields from an existing ApplicationInfo, from a bare package name with defaults, or
 * from an Android PackageInfo. build marks every result as managed.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.content.pm.PackageInfo;

import java.io.File;

/**
 * Builder that creates new instance of {@link ApplicationInfo}.
 */
public class ApplicationInfoBuilder<T extends ApplicationInfoBuilder<T>> {

  public static final String DEFAULT_STRING = "n/a";
  final String applicationName;
  final String version;
  final long applicationSize;
  boolean isRunningFlag;
  boolean isLaunchEnabledFlag;
  boolean isUninstallationEnabled;
  String applicationSource;

  String packageName;

  boolean isSystemAppFlag;

  /**
   * Copies every field except the managed flag, which build always sets to true.
   */
  public ApplicationInfoBuilder(final ApplicationInfo other) {
    this.packageName = other.getPackageName();
    this.applicationName = other.getApplicationName();
    this.version = other.getVersion();
    this.applicationSize = other.getApplicationSize();
    this.isRunningFlag = other.isRunning();
    this.isLaunchEnabledFlag = other.isLaunchEnabled();
    this.isUninstallationEnabled = other.isUninstallationEnabled();
    this.isSystemAppFlag = other.isSystemApp();
    this.applicationSource = other.getApplicationSource();
  }

  public T applicationSource(final String applicationSource) {
    this.applicationSource = applicationSource;
    return getThis();
  }

  public ApplicationInfo build() {
    return new ApplicationInfo(this.applicationName,
        this.version,
        this.applicationSize,
        this.isRunningFlag,
        this.isLaunchEnabledFlag,
        this.isUninstallationEnabled,
        this.packageName,
        this.isSystemAppFlag,
        true,
        this.applicationSource);
  }

  public T enabled(final boolean isEnabledFlag) {
    this.isLaunchEnabledFlag = isEnabledFlag;
    return getThis();
  }

  public T packageName(final String packageName) {
    this.packageName = packageName;
    return getThis();
  }

  public T running(final boolean isRunningFlag) {
    this.isRunningFlag = isRunningFlag;
    return getThis();
  }

  public T uninstallationEnabled(final boolean isUninstallationEnabled) {
    this.isUninstallationEnabled = isUninstallationEnabled;
    return getThis();
  }

  /**
   * isSystemAppFlag is not assigned here, so it keeps the field default of false.
   */
  public ApplicationInfoBuilder(final String packageName) {
    this.packageName = packageName;
    this.applicationName = "";
    this.version = "";
    this.applicationSize = 0;
    this.isRunningFlag = false;
    this.isLaunchEnabledFlag = true;
    this.isUninstallationEnabled = true;
    this.applicationSource = "";
  }

  public ApplicationInfoBuilder(final String applicationName, final PackageInfo packageInfo) {
    this.applicationName = applicationName;
    this.packageName = packageInfo.packageName;

    // A missing versionName is replaced by "n/a".
    this.version = packageInfo.versionName == null ? DEFAULT_STRING : packageInfo.versionName;
    // Size is the length of the package file at sourceDir; File.length returns 0 when the file
    // does not exist or cannot be read.
    this.applicationSize = new File(packageInfo.applicationInfo.sourceDir).length();

    this.isRunningFlag = false;
    this.isLaunchEnabledFlag = packageInfo.applicationInfo.enabled;
    this.isUninstallationEnabled = true;

    // True when the FLAG_SYSTEM bit is set in the application's flags.
    this.isSystemAppFlag = (packageInfo.applicationInfo.flags & android.content.pm.ApplicationInfo.FLAG_SYSTEM) == 1;

    this.applicationSource = "";
  }

  /**
   * This is an unchecked cast. It holds only when T is the concrete builder class, as in a
   * subclass declared X extends ApplicationInfoBuilder<X>.
   */
  private T getThis() {
    return (T) this;
  }

}
