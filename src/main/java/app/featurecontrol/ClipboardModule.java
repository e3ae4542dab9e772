/*
 * Clipboard restriction module. bindFeatures adds ClipboardFeature to the policy step set.
 * bindExtraFeatures adds two service bindings: ClipboardFeatureManager goes to
 * RestrictedClipboardMonitor and ClipboardChangeListenerManager goes to ClipboardMonitor, each a
 * separate binding.
 */
package app.featurecontrol;

import com.google.inject.multibindings.Multibinder;

import app.restrictions2.ClipboardChangeListenerManager;
import app.restrictions2.ClipboardFeature;
import app.restrictions2.ClipboardFeatureManager;
import app.restrictions2.ClipboardMonitor;
import app.restrictions2.RestrictedClipboardMonitor;
import app.modules.ModuleId;

@ModuleId("disable-clipboard-feature")
public final class ClipboardModule extends FeatureControlModuleBase {

    @Override
    protected void bindFeatures(final Multibinder<PolicyStep> featuresBinder) {

        featuresBinder.addBinding().to(ClipboardFeature.class);
    }

    @Override
    protected void bindExtraFeatures() {

        bind(ClipboardFeatureManager.class).to(RestrictedClipboardMonitor.class);
        bind(ClipboardChangeListenerManager.class).to(ClipboardMonitor.class);
    }
}
