/*
 * Configures Knox licensing for devices detected under the Google vendor, in Android for Work
 * managed modes, with a Samsung Knox or ELM model. configure binds the Knox license manager from
 * the context and makes license storage, manager and processor singletons. It routes the status
 * handler to the AfW implementation, then registers one pending action worker, the __knoxlicense
 * script command and two snapshot items. It carries the module id knox, as the Samsung-detector
 * Knox module does.
 */
package net.quaritor.mobicontrol.knox;

import android.content.Context;

import com.google.inject.Singleton;
import com.samsung.android.knox.license.KnoxEnterpriseLicenseManager;

import net.quaritor.mobicontrol.license.AfwKnoxLicenseStatusHandler;
import net.quaritor.mobicontrol.license.KlmsPendingActionFragment;
import net.quaritor.mobicontrol.license.KnoxLicenseCommand;
import net.quaritor.mobicontrol.license.KnoxLicenseIdSnapshotItem;
import net.quaritor.mobicontrol.license.KnoxLicenseManager;
import net.quaritor.mobicontrol.license.KnoxLicenseProcessor;
import net.quaritor.mobicontrol.license.KnoxLicenseStateSnapshotItem;
import net.quaritor.mobicontrol.license.KnoxLicenseStatusHandler;
import net.quaritor.mobicontrol.license.KnoxLicenseStorage;

import app.policy.Vendor2;
import app.policy.DeviceModel2;

import app.pending.PendingActionType;

import app.modules.ManagedModes;
import app.modules.ActionLaunchModule;
import app.modules.RecipeSet;
import app.modules.DetectorGroup;
import app.modules.ModuleId;

@ManagedModes({
        DeviceModel2.AFW_MANAGED_DEVICE,
        DeviceModel2.AFW_COPE_MANAGED_DEVICE,
        DeviceModel2.AFW_ORGANIZATION_OWNED_MANAGED_PROFILE})
@RecipeSet({
        DeviceModel2.SAMSUNG_ELM,
        DeviceModel2.SAMSUNG_KNOX1,
        DeviceModel2.SAMSUNG_KNOX2,
        DeviceModel2.SAMSUNG_KNOX22,
        DeviceModel2.SAMSUNG_KNOX23,
        DeviceModel2.SAMSUNG_KNOX24,
        DeviceModel2.SAMSUNG_KNOX30,
        DeviceModel2.SAMSUNG_KNOX32,
        DeviceModel2.SAMSUNG_KNOX321,
        DeviceModel2.SAMSUNG_KNOX33,
        DeviceModel2.SAMSUNG_KNOX34
})
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("knox")
public class AfwSamsungKnoxModule extends ActionLaunchModule {
    // Used only in configure to obtain the KnoxEnterpriseLicenseManager instance.
    private final Context context;

    public  AfwSamsungKnoxModule(Context context) {
        this.context = context;
    }

    // Each addBinding call contributes one more singleton entry to the snapshot item binder.
    // Unlike the Samsung-detector module, there is no container snapshot item here.
    private void configureKnoxSnapshotItems() {
        getSnapshotItemBinder().addBinding().to(KnoxLicenseStateSnapshotItem.class).in(Singleton.class);
        getSnapshotItemBinder().addBinding().to(KnoxLicenseIdSnapshotItem.class).in(Singleton.class);
    }

    private void configurePendingActions() {
        // Only license activation is mapped to a worker here; the invalid-license action is not
        // registered in this module.
        getPendingActionWorkerBinder().addBinding(PendingActionType.KLMS_ACTIVATE_LICENSE).to(KlmsPendingActionFragment.class);
    }

    @Override
    protected void configure() {
        bind(KnoxEnterpriseLicenseManager.class).toInstance(KnoxEnterpriseLicenseManager.getInstance(context));
        bind(KnoxLicenseStorage.class).in(Singleton.class);
        bind(KnoxLicenseManager.class).in(Singleton.class);
        bind(KnoxLicenseProcessor.class).in(Singleton.class);
        bind(KnoxLicenseStatusHandler.class).to(AfwKnoxLicenseStatusHandler.class);
        configurePendingActions();
        configureKnoxScriptCommands();
        configureKnoxSnapshotItems();
    }

    // Protected, unlike the other helpers, so a subclass can replace or extend the script command
    // registration.
    protected void configureKnoxScriptCommands() {
        getScriptCommandBinder().addBinding("__knoxlicense").to(KnoxLicenseCommand.class);
    }

}
