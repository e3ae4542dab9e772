/*
 * Limits which input methods the admin component permits by calling
 * DevicePolicyManager.setPermittedInputMethods. Both enable() and disable() go through
 * applyPermittedInputMethods: enabling fixes the permitted list to this app's package plus every
 * input method enabled at that moment, and disabling passes null to lift the limit. isEnabled()
 * reads the list back from the policy manager, so the state it reports is whatever the device
 * currently holds rather than any stored flag.
 */
package devicepolicy2;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import net.quaritor.mobicontrol.admin.Admin;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.featurecontrol.FeatureSpec;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class InputMethodPolicyImpl implements FeatureSpec {

    public static final Companion Companion = new Companion(null);
    private static final Logger LOG;

    private final Context context;
    private final DevicePolicyManager devicePolicyManager;
    private final ComponentName adminComponent;

    @Inject
    public InputMethodPolicyImpl(
            final Context context,
            final DevicePolicyManager devicePolicyManager,
            @Admin final ComponentName admin) {
        this.context = context;
        this.devicePolicyManager = devicePolicyManager;
        this.adminComponent = admin;
    }

    @Override
    public boolean isEnabled() {
        DevicePolicyManager policyManager = this.devicePolicyManager;
        // Any non-null list counts as enabled, even one holding only this app's package; a null
        // list from the policy manager means no limit is set.
        return policyManager.getPermittedInputMethods(this.adminComponent) != null;
    }

    @Override
    public void enable() {
        this.applyPermittedInputMethods(true);
    }

    @Override
    public void disable() {
        this.applyPermittedInputMethods(false);
    }

    private final void applyPermittedInputMethods(final boolean enable) {
        // The service is type-checked rather than cast directly, so a missing or unexpected
        // service leaves the manager null instead of throwing.
        Object systemService = this.context.getSystemService("input_method");
        // Stays null on the disable path, and that null is what lifts the restriction at the final
        // call.
        List list = null;
        InputMethodManager manager = systemService instanceof InputMethodManager ? (InputMethodManager) systemService : null;
        if (enable) {
            if (manager != null) {
                list = manager.getEnabledInputMethodList();
            }
            // Reached when the manager is missing or returns no list; the empty fallback still
            // yields a one-entry list holding this app's package, never an empty one.
            if (list == null) {
                LOG.warn("Not accessible. Zero enabled IME is not possible.");
                list = CollectionsKt.emptyList();
            }

            // The own package is always permitted, followed by all currently enabled IMEs
            List<String> permitted = new ArrayList<>(list.size() + 1);
            // Placed first so the list is never empty. Example: two enabled keyboards give a
            // three-entry list, this package followed by the two keyboard packages.
            permitted.add(this.context.getPackageName());
            for (InputMethodInfo info : (List<InputMethodInfo>) list) {
                permitted.add(info.getPackageName());
                LOG.debug("Add enabled IME({}) to permitted IME list", info.getPackageName());
            }
            list = permitted;
        }

        // Receives the built package list when enabling and null when disabling.
        this.devicePolicyManager.setPermittedInputMethods(this.adminComponent, list);
    }

    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    static {
        Logger logger = LoggerFactory.getLogger(InputMethodPolicyImpl.class);
        LOG = logger;
    }
}
