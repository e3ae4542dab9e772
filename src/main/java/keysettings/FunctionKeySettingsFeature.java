/*
 * Knox-backed restriction that switches the settings app's function key activity on or off. The
 * inherited applyRestriction and removeRestriction call setComponentState with false and true,
 * which this class passes to ApplicationPolicy for one ComponentName fixed at construction;
 * isRestrictionActive reads the state back from the same policy.
 */
package keysettings;

import android.content.ComponentName;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import app.featurecontrol.FeatureControlException;

import com.google.inject.Inject;
import com.samsung.android.knox.application.ApplicationPolicy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Knox FunctionKey Settings feature. Allow disabling access to function key settings.
 */
public final class FunctionKeySettingsFeature extends ComponentStateFeature {

    private static final String SETTINGS_PACKAGE = "com.android.settings";
    /**
     * Binary name of a nested class, hence the dollar sign separating it from the outer Settings
     * class.
     */
    private static final String FUNCTION_KEY_ACTIVITY = "com.android.settings.Settings$FunctionKeySettingsActivity";
    public static final Companion companion = new Companion(null);

    private final ApplicationPolicy applicationPolicy;

    private final ComponentName componentName;
    private static final Logger logger;

    @Inject
    public FunctionKeySettingsFeature(final ApplicationPolicy applicationPolicy) {
        super();
        Intrinsics.checkNotNullParameter(applicationPolicy, "applicationPolicy");
        this.applicationPolicy = applicationPolicy;
        this.componentName = new ComponentName(SETTINGS_PACKAGE, FUNCTION_KEY_ACTIVITY);
    }

    @Override
    protected void setComponentState(final boolean enable) throws FeatureControlException {
        try {
            applicationPolicy.setApplicationComponentState(componentName, enable);
        } catch (SecurityException e) {
            throw new FeatureControlException("Error encountered while setting feature state", e);
        }
    }

    @Override
    public boolean isRestrictionActive() {
        try {
            // Returns the policy's reported component state unchanged; a SecurityException is
            // logged and yields false instead of propagating.
            return applicationPolicy.getApplicationComponentState(componentName);
        } catch (SecurityException e) {
            logger.error("Failed to get state for side key setting", e);
            return false;
        }
    }

    /**
     * Exposes the same ComponentName that the policy calls use.
     */
    public final ComponentName getComponentName() {
        return componentName;
    }

    static {
        Logger logger2 = LoggerFactory.getLogger(FunctionKeySettingsFeature.class);
        Intrinsics.checkNotNullExpressionValue(logger2, "getLogger(...)");
        logger = logger2;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(final kotlin.jvm.internal.DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
