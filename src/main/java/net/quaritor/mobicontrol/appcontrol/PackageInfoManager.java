/*
 * Contract for looking up package info by package name.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.content.pm.PackageInfo;

public interface PackageInfoManager {

    PackageInfo getPackageReceiversInfo(String packageName);

}
