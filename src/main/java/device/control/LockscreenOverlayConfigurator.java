/*
 * Applies or clears a lock screen overlay from stored LockscreenSettings. apply queues applyConfig
 * on the Pipeline, and rollback and wipe both queue resetAll, so the overlay calls always run
 * inside a pipeline task. applyConfig stops early when the overlay refuses configuration.
 * Otherwise it sets the emergency phone, the wallpaper and then the enterprise block, and each
 * step clears its own part when its key value is empty.
 */
package device.control;

import com.google.inject.Inject;
import com.samsung.android.knox.lockscreen.LockscreenOverlay;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.util2.StringUtils;
import execution.Pipeline;
import execution.SimpleTask;
import app.feature.Feature;
import app.feature.FeatureException;

/**
 * Provides configuring of lock screen overlay for supported devices.
 * It allows you to set custom emergency overlay display image and phone number,
 * customize wallpapers and overlay the upper part of the screen with the enterprise info.
 */
public class LockscreenOverlayConfigurator implements Feature {

    private final static Logger logger = LoggerFactory.getLogger(LockscreenOverlayConfigurator.class);

    /**
     * Settings supply the values, the overlay carries out the changes, and the pipeline runs both.
     */
    private final LockscreenSettings settings;
    private final LockscreenOverlay overlay;
    private final Pipeline taskExecutor;

    @Inject
    public LockscreenOverlayConfigurator(LockscreenSettings settings, LockscreenOverlay overlay, Pipeline taskExecutor) {
        this.settings = settings;
        this.overlay = overlay;
        this.taskExecutor = taskExecutor;
    }

    private void configureOverlay(String enterpriseName, String enterpriseLogo, String enterpriseAddress, String enterprisePhone) {
        // Both name and logo must be empty to reset. An address or phone on its own does not keep
        // the overlay.
        if (StringUtils.isEmpty(enterpriseName) && StringUtils.isEmpty(enterpriseLogo)) {
            overlay.resetOverlay();
        } else {
            overlay.configure(enterpriseName, enterpriseLogo, enterpriseAddress, enterprisePhone);
        }
    }

    private void applyConfig() {
        // Without this permission check none of the three steps run, and nothing is reported
        // beyond the log.
        if (!overlay.canConfigure()) {
            logger.error("Administrator is not allowed to customize lock screen");
            return;
        }

        // Each setting is read fresh from storage on every apply, so a later apply reflects the
        // current stored values.
        setEmergencyPhone(
                settings.getEmergencyTitle(),
                settings.getEmergencyIconPath(),
                settings.getEmergencyIconTop(),
                settings.getEmergencyIconBottom(),
                settings.getEmergencyPhone(),
                settings.getEmergencyIconGravity()
        );

        // An empty stored path resets the wallpaper instead of setting one.
        setWallpaper(settings.getWallpaperPath());

        configureOverlay(
                settings.getEnterpriseName(),
                settings.getEnterpriseLogo(),
                settings.getEnterpriseAddress(),
                settings.getEnterprisePhone()
        );
    }

    private void resetAll() {
        overlay.resetAll();
    }

    /**
     * gravity, iconTop and iconBottom are copied as they are; unset values arrive as 0 from
     * LockscreenSettings.
     */
    private void setEmergencyPhone(String text, String icon, int iconTop, int iconBottom, String emergencyPhone, int gravity) {
        // A missing phone setting reads as "", which removes any emergency phone entry and skips
        // the other fields.
        if (StringUtils.isEmpty(emergencyPhone)) {
            overlay.removeEmergencyPhone();
            return;
        }

        LockscreenOverlay.LSOEmergencyPhoneInfo emergencyPhoneInfo =
                new LockscreenOverlay.LSOEmergencyPhoneInfo(emergencyPhone);

        emergencyPhoneInfo.text = text;
        emergencyPhoneInfo.icon = icon;
        emergencyPhoneInfo.topPosition = iconTop;
        emergencyPhoneInfo.bottomPosition = iconBottom;
        // The number is given to the constructor and also set on the field, so both carry the same
        // value.
        emergencyPhoneInfo.phoneNumber = emergencyPhone;
        emergencyPhoneInfo.gravity = gravity;

        // The status code is only logged at debug level; a failing code does not stop the
        // wallpaper and overlay steps.
        int result = overlay.setEmergencyPhoneInfo(emergencyPhoneInfo);
        logger.debug("set emergency phone info with result: {}", result);
    }

    private void setWallpaper(String wallpaperPath) {
        if (StringUtils.isEmpty(wallpaperPath)) {
            overlay.resetWallpaper();
        } else {
            overlay.setWallpaper(settings.getWallpaperPath());
        }
    }

    /**
     * Static entry points used by the anonymous tasks, which run applyConfig and resetAll on the
     * configurator instance they are given.
     */
    static void runApply(LockscreenOverlayConfigurator configurator) {
        configurator.applyConfig();
    }

    static void runReset(LockscreenOverlayConfigurator configurator) {
        configurator.resetAll();
    }

    /**
     * Only queues the work; the FeatureException in the signature is never thrown by this body.
     */
    @Override
    public void apply() throws FeatureException {
        taskExecutor.execute(new SimpleTask<Object, Throwable>() {
            @Override
            protected void executeInternal() {
                runApply(LockscreenOverlayConfigurator.this);
            }
        });
    }

    @Override
    public void rollback() throws FeatureException {
        // Rolling back clears everything through the same path as wipe.
        wipe();
    }

    @Override
    public void wipe() throws FeatureException {
        // Queues resetAll, which clears the whole overlay rather than each part one by one.
        taskExecutor.execute(new SimpleTask<Object, Throwable>() {
            @Override
            protected void executeInternal() {
                runReset(LockscreenOverlayConfigurator.this);
            }
        });
    }
}
