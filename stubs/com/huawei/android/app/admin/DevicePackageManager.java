// Stand-in for Huawei's device package admin API, which only Huawei devices carry: the list is kept in memory.
package com.huawei.android.app.admin;

import android.content.ComponentName;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class DevicePackageManager {
    private final Set<String> disallowedUninstall = new LinkedHashSet<>();

    public synchronized void addDisallowedUninstallPackages(ComponentName admin, List<String> packageNames) {
        disallowedUninstall.addAll(packageNames);
    }

    public synchronized void removeDisallowedUninstallPackages(ComponentName admin, List<String> packageNames) {
        disallowedUninstall.removeAll(packageNames);
    }

    public synchronized List<String> getDisallowedUninstallPackageList(ComponentName admin) {
        return new ArrayList<>(disallowedUninstall);
    }
}
