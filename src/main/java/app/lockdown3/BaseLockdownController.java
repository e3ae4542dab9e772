/*
 * Holds the shared launcher-lockdown logic: it finds which activity currently answers the home
 * intent, stores and restores a launcher, and builds the component for the kiosk or
 * expired-password screen. Every lock or restore request ends in the abstract applyLockdown, which
 * each subclass implements with its own mechanism. The status checks resolve the home intent with
 * flag 0 and compare the result with a screen class or with this app's package, reporting false
 * when nothing resolves. restoreStoredLauncher can only put back what storeCurrentLauncher saved
 * earlier, so the store has to come before the first lock.
 */
package app.lockdown3;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.google.common.base.Function;
import com.google.common.base.Optional;

import app.agent.QualifierAnnotation;

import net.quaritor.mobicontrol.lockdown.LockdownSettingsStore;
import net.quaritor.mobicontrol.ui.UiNavigator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseLockdownController implements HomeLauncherManager {

    private static final Logger LOG = LoggerFactory.getLogger(BaseLockdownController.class);

    private final Context                                           context;
    private final String                                            packageName;
    private final PackageManager                                    packageManager;
    private final LockdownSettingsStore                             settingsStore;
    private final UiNavigator navigator;

    protected BaseLockdownController(final Context context,
                                     final PackageManager packageManager,
                                     final LockdownSettingsStore lockdownSettingsStore,
                                     @QualifierAnnotation  final String packageName,
                                     final UiNavigator navigator) {
        this.context = context;
        this.packageManager = packageManager;
        this.settingsStore = lockdownSettingsStore;
        this.packageName = packageName;
        this.navigator = navigator;
    }

    /**
     * Returns false when first is null; a null second also gives false, since equals never matches
     * null.
     */
    private static boolean equalsNullSafe(final String first, final String second) {
        return first != null && first.equals(second);
    }

    /**
     * Resolves with MATCH_DEFAULT_ONLY, so only home activities declaring CATEGORY_DEFAULT count;
     * returns null when none resolves, which makes storeCurrentLauncher skip the write.
     */
    private ComponentName resolveHomeComponent() {
        final ResolveInfo resolveInfo = packageManager.resolveActivity(HomeIntents.createHomeIntent(), PackageManager.MATCH_DEFAULT_ONLY);
        if (resolveInfo != null) {
            final ActivityInfo activityInfo = resolveInfo.activityInfo;
            return new ComponentName(activityInfo.packageName, activityInfo.name);
        }
        return null;
    }

    private ComponentName getStoredLauncher() {
        // The setting holds the flattened package/class string that storeCurrentLauncher writes; a
        // string that does not parse yields null, which hasStoredLauncher reads as no stored
        // launcher.
        final String launcherName = settingsStore.getDefaultLauncher().or("");
        return ComponentName.unflattenFromString(launcherName);
    }

    private Boolean isSamePackageAsContext(final ResolveInfo input) {
        return equalsNullSafe(getContextPackageName(context), getResolvedPackageName(input));
    }

    private static Optional<ResolveInfo> resolveHomeActivity(final PackageManager packageManager) {
        // Uses flag 0, unlike resolveHomeComponent, so home activities without CATEGORY_DEFAULT
        // can also match.
        // A device with no home activity resolves null, which reads as absent.
        return Optional.fromNullable( packageManager.resolveActivity(HomeIntents.createHomeIntent(), 0) );
    }

    private static String getActivityName(final ResolveInfo resolveInfo) {
        return resolveInfo.activityInfo.name;
    }

    private static String getContextPackageName(final Context context) {
        return context.getPackageName();
    }

    private static String getResolvedPackageName(final ResolveInfo resolveInfo) {
        return resolveInfo.activityInfo.packageName;
    }

    @Override
    public boolean isKioskActive() {
        final Class<?> screen = navigator.getClassForScreen(UiNavigator.Screen.KIOSK);
        // True only when the resolved home activity's class name equals the kiosk screen's class
        // name; the package is not compared.
        return resolveHomeActivity(packageManager).transform(new Function<ResolveInfo, Boolean>() {
            @Override
            public Boolean apply(final ResolveInfo resolveInfo) {
                return equalsNullSafe(getActivityName(resolveInfo), screen.getName());
            }
        }).or(false);
    }

    @Override
    public void launchHome() {
        final Intent homeIntent = HomeIntents.createHomeIntent();
        // Only the multiple-task flag is added here, with no CATEGORY_DEFAULT, unlike
        // launchHomeWithFallback.
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        context.startActivity(homeIntent);
    }

    @Override
    public void lockToKiosk() {
        final Class<?> screen = navigator.getClassForScreen(UiNavigator.Screen.KIOSK);
        // Targets the kiosk screen inside this app's own package, as given by the injected package
        // name.
        applyLockdown(new ComponentName(this.packageName, screen.getCanonicalName()));
    }

    @Override
    public void launchHomeWithFallback() {
        LOG.debug("begin");
        final Intent homeIntent = HomeIntents.createHomeIntent();
        homeIntent.addCategory(Intent.CATEGORY_DEFAULT);
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        // Uses request code 0 and FLAG_IMMUTABLE; sending through the PendingIntent is tried
        // first, and only a CanceledException leads to the direct startActivity in the catch.
        final PendingIntent intent = PendingIntent.getActivity(context, 0, homeIntent, PendingIntent.FLAG_IMMUTABLE);
        try {
            intent.send();
        } catch (PendingIntent.CanceledException e) {
            LOG.error("Trying to send intent one more time.", e);
            context.startActivity(homeIntent);
        }
        LOG.debug("end");
    }

    @Override
    public void restoreStoredLauncher() {
        // Passes null straight to applyLockdown when no launcher is stored; each subclass decides
        // what a null component means.
        applyLockdown(getStoredLauncher());
    }

    @Override
    public void lockToPasswordScreen() {
        final Class<?> screen = navigator.getClassForScreen(UiNavigator.Screen.ENFORCE_PASSWORD_EXPIRED);
        applyLockdown(new ComponentName(this.packageName, screen.getCanonicalName()));
    }

    @Override
    public boolean hasStoredLauncher() {
        return getStoredLauncher() != null;
    }

    @Override
    public void storeCurrentLauncher() {
        final ComponentName component = resolveHomeComponent();
        // Nothing is written when no home activity resolves, so a launcher stored earlier is kept.
        if (component != null) {
            final String flattenToString;
            flattenToString = component.flattenToString();
            settingsStore.setDefaultLauncher(flattenToString);
            LOG.debug("Launchers stored {}", flattenToString);
        }
    }

    @Override
    public boolean isPasswordScreenActive() {
        final Class<?> screen = navigator.getClassForScreen(UiNavigator.Screen.ENFORCE_PASSWORD_EXPIRED);
        return resolveHomeActivity(packageManager).transform(new Function<ResolveInfo, Boolean>() {
            @Override
            public Boolean apply(final ResolveInfo resolveInfo) {
                return equalsNullSafe(getActivityName(resolveInfo), screen.getName());
            }
        }).or(false);
    }

    @Override
    public boolean isLauncherActive() {
        // True when any activity of this app's package answers the home intent, whichever screen
        // it is.
        return resolveHomeActivity(packageManager).transform(new Function<ResolveInfo, Boolean>() {
            @Override
            public Boolean apply(final ResolveInfo resolveInfo) {
                return isSamePackageAsContext(resolveInfo);
            }
        }).or(false);
    }

    /**
     * Called for every lock and restore; the component may be null when it comes from
     * restoreStoredLauncher.
     */
    protected abstract void applyLockdown(ComponentName component);
}
