/*
 * Configures Knox licensing for Samsung-detected Knox 1 through 3.4 models. configure binds the
 * license manager obtained from the context and makes license storage, manager and processor
 * singletons. It then adds three snapshot items, the __knoxlicense script command and two pending
 * action workers. It shares the module id knox with the AfW Knox module, which covers the same
 * models plus ELM under the Google vendor and omits the container item and the invalid-license
 * worker.
 */
package net.quaritor.mobicontrol.knox;

import android.content.Context;

import com.google.inject.Singleton;
import com.samsung.android.knox.license.KnoxEnterpriseLicenseManager;

import net.quaritor.mobicontrol.knox.container.KnoxContainerSnapshotItem;
import net.quaritor.mobicontrol.license.KlmsPendingActionFragment;
import net.quaritor.mobicontrol.license.KnoxLicenseCommand;
import net.quaritor.mobicontrol.license.KnoxLicenseIdSnapshotItem;
import net.quaritor.mobicontrol.license.KnoxLicenseManager;
import net.quaritor.mobicontrol.license.KnoxLicenseProcessor;
import net.quaritor.mobicontrol.license.KnoxLicenseStateSnapshotItem;
import net.quaritor.mobicontrol.license.KnoxLicenseStorage;

import app.policy.Vendor2;
import app.policy.DeviceModel2;

import app.pending.PendingActionType;

import app.modules.ActionLaunchModule;
import app.modules.RecipeGroup;
import app.modules.DetectorGroup;
import app.modules.ModuleId;

@RecipeGroup({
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
@DetectorGroup(Vendor2.SAMSUNG)
@ModuleId("knox")
public class SamsungKnoxModule extends ActionLaunchModule {
    // Needed only in configure to get the KnoxEnterpriseLicenseManager instance.
    private final Context context;

    public SamsungKnoxModule(Context context) {
        this.context = context;
    }

    private void configureKnoxSnapshotItems() {
        // Each addBinding adds one singleton entry to the snapshot item binder; three are
        // contributed here, including the Knox container item.
        getSnapshotItemBinder().addBinding().to(KnoxContainerSnapshotItem.class).in(Singleton.class);
        getSnapshotItemBinder().addBinding().to(KnoxLicenseStateSnapshotItem.class).in(Singleton.class);
        getSnapshotItemBinder().addBinding().to(KnoxLicenseIdSnapshotItem.class).in(Singleton.class);
    }

    private void configurePendingActions() {
        // Both the activate and the invalid-license pending action types map to the same
        // KlmsPendingActionFragment class, so one worker handles both cases.
        getPendingActionWorkerBinder().addBinding(PendingActionType.KLMS_ACTIVATE_LICENSE).to(KlmsPendingActionFragment.class);
        getPendingActionWorkerBinder().addBinding(PendingActionType.KLMS_INVALID_LICENSE).to(KlmsPendingActionFragment.class);
    }

    @Override
    protected void configure() {
        bind(KnoxEnterpriseLicenseManager.class).toInstance(KnoxEnterpriseLicenseManager.getInstance(context));
        bind(KnoxLicenseStorage.class).in(Singleton.class);
        bind(KnoxLicenseManager.class).in(Singleton.class);
        bind(KnoxLicenseProcessor.class).in(Singleton.class);
        configureKnoxSnapshotItems();
        configureKnoxScriptCommands();
        configurePendingActions();
    }

    // Protected so a subclass can override the script command registration.
    protected void configureKnoxScriptCommands() {
        getScriptCommandBinder().addBinding("__knoxlicense").to(KnoxLicenseCommand.class);
    }

}
