/*
 * Turns each install-status callback into an Intent. Every notify method asks the subclass for a
 * fresh intent, sets an action string and at most one extra, and passes it to dispatch. Descriptor
 * events put the descriptor as Gson JSON under package_descriptor, which requires it to be an
 * AndroidPackageDescriptor. Id events put the Long id under package_descriptor_id. Subclasses
 * decide how intents are created and delivered.
 */
package packager;

import android.content.Intent;

import com.google.gson.Gson;

import net.quaritor.mobicontrol.packager.AndroidPackageDescriptor;

public abstract class PackageIntentSender implements InstallStatusListener{

    /**
     * A new Gson is made per call; the JSON holds the fields Gson reflects from the descriptor.
     */
    private String serialize(AndroidPackageDescriptor descriptor) {
        Gson gson = new Gson();
        return gson.toJson(descriptor);
    }

    @Override
    public void notifyStarted(Long packageDescriptorId) {
        Intent intent = createIntent();

        intent.setAction("net.quaritor.mobicontrol.android.ACTION_STOP_SCHEDULED_PACKAGES");
        intent.putExtra("package_descriptor_id", packageDescriptorId);

        dispatch(intent);
    }

    @Override
    public void notifyInstalled(PackageDescriptor descriptor) {
        Intent intent = createIntent();

        intent.setAction("net.quaritor.mobicontrol.android.MANUAL_INSTALL");
        // A descriptor of another type throws ClassCastException here, so no intent is dispatched
        // for it.
        intent.putExtra("package_descriptor", serialize((AndroidPackageDescriptor) descriptor));

        dispatch(intent);
    }

    @Override
    public void notifyFailed(PackageDescriptor descriptor) {
        Intent intent = createIntent();

        intent.setAction("net.quaritor.mobicontrol.android.ACTION_INSTALL_SCHEDULED_PACKAGE");
        intent.putExtra("package_descriptor", serialize((AndroidPackageDescriptor) descriptor));

        dispatch(intent);
    }

    @Override
    public void notifyCancelled(Long packageDescriptorId) {
        Intent intent = createIntent();

        intent.setAction("net.quaritor.mobicontrol.android.INSTALL");
        intent.putExtra("package_descriptor_id", packageDescriptorId);

        dispatch(intent);
    }

    @Override
    public void notifyAllDone() {
        Intent intent = createIntent();

        intent.setAction("net.quaritor.mobicontrol.android.ACTION_INSTALL_ALL_SCHEDULED_PACKAGES");

        dispatch(intent);
    }

    @Override
    public void notifyPackage(String packageName) {
        Intent intent = createIntent();

        intent.setAction("net.quaritor.mobicontrol.android.ACTION_CLEANUP_TEMPORARY_FILES");
        // The package name travels under the generic "param" key rather than a descriptor key.
        intent.putExtra("param", packageName);

        dispatch(intent);
    }

    @Override
    public void notifyScheduled(Long packageDescriptorId) {
        Intent intent = createIntent();

        intent.setAction("net.quaritor.mobicontrol.android.UNINSTALL");
        intent.putExtra("package_descriptor_id", packageDescriptorId);

        dispatch(intent);
    }

    /**
     * Receives each intent fully filled, once per notify call.
     */
    abstract void dispatch(Intent intent);

    /**
     * Each notify sets its action and extras on the returned object, so a shared instance would
     * carry extras left over from earlier calls.
     */
    abstract Intent createIntent();
}
