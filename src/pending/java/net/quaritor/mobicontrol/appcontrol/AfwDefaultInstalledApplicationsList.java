package net.quaritor.mobicontrol.appcontrol;

import app.prefs.AfwPreferences;
import app.prefs.ProvisionStage;

import com.google.inject.Inject;

import java.util.List;

import qh.e0_2;

import rh.q_2;

import wh.f_2;

/**
 * Every operation is gated on provisioning having reached COMPLETED_PROVISION.
 */
public final class AfwDefaultInstalledApplicationsList extends DefaultInstalledApplicationsList {

    private final AfwPreferences afwPreferences;

    @Inject
    public AfwDefaultInstalledApplicationsList(
            AfwPreferences afwPreferences,
            ApplicationManager applicationManager,
            PackageManagerHelper packageManagerHelper,
            InstalledAppsSettingsStorage settings
    ) {
        super(applicationManager, packageManagerHelper, settings);

        this.afwPreferences = afwPreferences;
    }

    private boolean isProvisionCompleted() {
        return afwPreferences.getProvisionStage() == ProvisionStage.COMPLETED_PROVISION.getStage();
    }

    @Override
    public Object addPackage(String str, f_2<? super Boolean> continuation) {
        // Before provisioning completes, the base list is never touched and a fixed result is
        // returned instead.
        return isProvisionCompleted() ? super.addPackage(str, continuation) : yh.b_2.a(false);
    }

    @Override
    public Object getAppInfoList(f_2<? super List<String>> continuation) {
        return isProvisionCompleted() ? super.getAppInfoList(continuation) : q_2.l();
    }

    @Override
    public List<String> getAppPackageNameList() {
        // Unlike the other methods, the synchronous accessor throws before provisioning completes
        // rather than returning a default.
        if (!isProvisionCompleted()) {
            throw new UnsupportedOperationException("installed applications list operation is not supported in unprovisioned stage");
        }
        return super.getAppPackageNameList();
    }

    @Override
    public Object initializeAppList(f_2<? super e0_2> continuation) {
        if (isProvisionCompleted()) {
            Object initializeAppList = super.initializeAppList(continuation);
            // The base result is passed through only when it equals xh.b_2.g(). Otherwise e0_2.a
            // is returned.
            return initializeAppList == xh.b_2.g() ? initializeAppList : e0_2.a;
        }
        return e0_2.a;
    }

    @Override
    public Object removePackage(String str, f_2<? super Boolean> continuation) {
        return isProvisionCompleted() ? super.removePackage(str, continuation) : yh.b_2.a(false);
    }

    @Override
    public Object updatePackages(List<String> list, f_2<? super e0_2> continuation) {
        if (isProvisionCompleted()) {
            Object updatePackages = super.updatePackages(list, continuation);
            return updatePackages == xh.b_2.g() ? updatePackages : e0_2.a;
        }
        return e0_2.a;
    }

    @Override
    public Object getAppPackageNameList(f_2<? super List<String>> continuation) {
        return isProvisionCompleted() ? super.getAppPackageNameList(continuation) : q_2.l();
    }
}
