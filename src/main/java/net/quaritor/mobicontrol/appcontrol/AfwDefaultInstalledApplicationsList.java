/*
 * Wraps the default installed-apps list so each operation does nothing until provisioning has
 * reached its completed stage. The Kotlin-continuation methods return false, an empty list or Unit
 * immediately when not provisioned. The plain getAppPackageNameList throws instead. The stage is
 * read on every call, so behaviour changes as soon as the stored stage does.
 */
package net.quaritor.mobicontrol.appcontrol;

import app.prefs.AfwPreferences;
import app.prefs.ProvisionStage;

import com.google.inject.Inject;

import java.util.List;

import kotlin.Unit;

import kotlin.collections.CollectionsKt;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.Boxing;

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

    /**
     * Compares the stored stage number with COMPLETED_PROVISION's; any other stage counts as
     * unprovisioned.
     */
    private boolean isProvisionCompleted() {
        return afwPreferences.getProvisionStage() == ProvisionStage.COMPLETED_PROVISION.getStage();
    }

    /**
     * A value other than COROUTINE_SUSPENDED completes the call without suspending, so boxed false
     * is returned directly as the result.
     */
    @Override
    public Object addPackage(String packageName, Continuation<? super Boolean> continuation) {
        return isProvisionCompleted() ? super.addPackage(packageName, continuation) : Boxing.boxBoolean(false);
    }

    @Override
    public Object getAppInfoList(Continuation<? super List<String>> continuation) {
        return isProvisionCompleted() ? super.getAppInfoList(continuation) : CollectionsKt.emptyList();
    }

    /**
     * Unlike the continuation overload at the end of the class, this one throws rather than
     * returning an empty list.
     */
    @Override
    public List<String> getAppPackageNameList() {
        if (!isProvisionCompleted()) {
            throw new UnsupportedOperationException("installed applications list operation is not supported in unprovisioned stage");
        }
        return super.getAppPackageNameList();
    }

    @Override
    public Object initializeAppList(Continuation<? super Unit> continuation) {
        if (isProvisionCompleted()) {
            Object initializeAppList = super.initializeAppList(continuation);
            // The base result is passed through only when it equals IntrinsicsKt.getCOROUTINE_SUSPENDED(). Otherwise Unit.INSTANCE
            // is returned.
            return initializeAppList == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? initializeAppList : Unit.INSTANCE;
        }
        return Unit.INSTANCE;
    }

    @Override
    public Object removePackage(String packageName, Continuation<? super Boolean> continuation) {
        return isProvisionCompleted() ? super.removePackage(packageName, continuation) : Boxing.boxBoolean(false);
    }

    /**
     * Same rule as initializeAppList: the suspended marker passes through and any other base
     * result becomes Unit.
     */
    @Override
    public Object updatePackages(List<String> list, Continuation<? super Unit> continuation) {
        if (isProvisionCompleted()) {
            Object updatePackages = super.updatePackages(list, continuation);
            return updatePackages == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? updatePackages : Unit.INSTANCE;
        }
        return Unit.INSTANCE;
    }

    /**
     * Returns an empty list without suspending when unprovisioned.
     */
    @Override
    public Object getAppPackageNameList(Continuation<? super List<String>> continuation) {
        return isProvisionCompleted() ? super.getAppPackageNameList(continuation) : CollectionsKt.emptyList();
    }
}
