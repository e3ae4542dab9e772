/*
 * Turns numbered key-value sections into pending-install requests and broadcasts them as one
 * package-list update on the message bus.
 */
package packager;

import com.google.inject.Inject;

import app.messagebus.Message2;
import app.messagebus.MessageBus;
import app.messagebus.MessageBundle;
import app.util2.KeyValueStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class PendingPackageListBuilder {

    private static final String PACKAGE_KEY_PREFIX = "Pck";
    private final PackageRequestFactory pendingPackageFactory;
    private final MessageBus eventBus;

    @Inject
    public PendingPackageListBuilder(MessageBus eventBus, PackageRequestFactory pendingPackageFactory) {
        this.pendingPackageFactory = pendingPackageFactory;
        this.eventBus = eventBus;
    }

    private List<PackageDescriptorParcelable> collectPendingPackages(Map<Integer, KeyValueStore> keyValueSections) {
        List<PackageDescriptorParcelable> packages = new ArrayList<>();

        // Keys are sorted ascending so requests follow section numbers regardless of map order:
        // keys {3, 1, 2} give sections 1, 2, 3.
        ArrayList<Integer> intSections = new ArrayList<>(keyValueSections.keySet());
        Collections.sort(intSections);
        for (Integer section : intSections) {
            KeyValueStore keyValueSection = keyValueSections.get(section);

            // Only sections whose "Cmd" maps to PENDING_INSTALL produce a request; all others are
            // skipped.
            PackageAction action = PackageAction.fromCommandString(keyValueSection.getString("Cmd"));

            if (action == PackageAction.PENDING_INSTALL) {
                String containerId = keyValueSection.getString("ContainerId");

                // The name key carries the section number, so section 2 reads "Pck2".
                String name = keyValueSection.getString(PACKAGE_KEY_PREFIX + section);
               // Missing block counts default to 0.
               int start = keyValueSection.getInt("StartBlock", 0);
               int total = keyValueSection.getInt("TotalBlock",0);
                PackageDescriptorParcelable packageDescriptor = pendingPackageFactory.createRequest(name, start, total,
                        containerId);
                packages.add(packageDescriptor);
            }
        }
        return packages;
    }

    private void postPackageListUpdate(List<PackageDescriptorParcelable> data) {
        MessageBundle extra = new MessageBundle();
        // The list is copied into an ArrayList under the "Packages" key.
        extra.put("Packages", new ArrayList<>(data));
        eventBus.sendMessage(new Message2("net.quaritor.mobicontrol.PACKAGE_LIST_UPDATED", "", extra));
    }

    /**
     * An update is sent even when no section is pending, carrying an empty list.
     */
    public void publishPendingPackages(Map<Integer, KeyValueStore> keyValueSections) {
        List<PackageDescriptorParcelable> data = collectPendingPackages(keyValueSections);
        postPackageListUpdate(data);
    }

}
