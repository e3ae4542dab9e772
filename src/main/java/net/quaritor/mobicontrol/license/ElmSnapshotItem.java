/*
 * Snapshot item named ELM that records the AfW package signature check as an integer: 1 when the
 * signature is valid and 2 otherwise. It is also included in partial snapshots.
 */
package net.quaritor.mobicontrol.license;

import app.afw.AfwPackageChecker;
import app.util2.KeyValueStore;

import device.snapshot.SnapshotException;
import device.snapshot.SnapshotItem;

import javax.inject.Inject;

public class ElmSnapshotItem extends SnapshotItem {

    /**
     * Package-private visibility lets other classes in this package use the same key.
     */
    static final String NAME = "ELM";
    private final AfwPackageChecker applicationSignatureDetector;

    @Inject
    public ElmSnapshotItem(final AfwPackageChecker applicationSignatureDetector) {
        this.applicationSignatureDetector = applicationSignatureDetector;
    }

    @Override
    public void add(final KeyValueStore snapshot) throws SnapshotException {
        snapshot.putInteger(NAME, applicationSignatureDetector.isSignatureValid() ? 1 : 2);
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return true;
    }
}
