/*
 * Maps an ElmLicenseType to one of two injected storages, told apart by their binding annotations.
 * AUTO, and any other value, resolves through the meta storage's active type: KNOX gives the Knox
 * storage and anything else, including no active type, gives the Safe one.
 */
package net.quaritor.mobicontrol.license;

import com.google.inject.Inject;

public class SamsungLicenseStorageProvider {

    private final SamsungLicenseStorage safeLicenseStorage;
    private final SamsungLicenseStorage knoxLicenseStorage;
    private final SamsungElmMetaStorage metaStorage;

    @Inject
    public SamsungLicenseStorageProvider(@SafeElm SamsungLicenseStorage safeLicenseStorage,
                                         @KnoxElm SamsungLicenseStorage knoxLicenseStorage,
                                         SamsungElmMetaStorage metaStorage) {
        this.safeLicenseStorage = safeLicenseStorage;
        this.knoxLicenseStorage = knoxLicenseStorage;
        this.metaStorage = metaStorage;
    }

    public SamsungLicenseStorage get(ElmLicenseType type) {
        switch (type) {
            case SAFE:
                return safeLicenseStorage;
            case KNOX:
                return knoxLicenseStorage;
            // E.g. active KNOX gives the Knox storage; active SAFE or unset gives the Safe
            // storage.
            case AUTO:
            default:
                if (metaStorage.getActive() == ElmLicenseType.KNOX) {
                    return knoxLicenseStorage;
                } else {
                    // By default using of safe license.
                    return safeLicenseStorage;
                }
        }
    }
}
