/*
 * Hands the package name bound with @QualifierAnnotation to PackageNameItem, which does the
 * snapshot work.
 */
package device.snapshot;

import com.google.inject.Inject;

import app.agent.QualifierAnnotation;

public class ConfiguredSnapshotString extends PackageNameItem {

    @Inject
    public ConfiguredSnapshotString(@QualifierAnnotation String packageName) {
        super(packageName);
    }
}
