/*
 * Feature section that, on apply, marks the wallpaper as profile-installed and passes the stored
 * home path to the bound handler. On the agentWipe message it clears the wallpaper and the stored
 * settings, but only if that mark is set. Handler failures are rethrown as FeatureException tagged
 * with the feature name. Rollback does nothing, so an applied wallpaper stays after rollback.
 */
package wallpaper;

import app.feature.FeatureException;
import app.feature.PayloadExecutor;
import app.feature.ReportingFeatureBase;
import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;
import execution.Pipeline;

import com.google.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import policy.feature.FeatureType;

/**
 * Applies the wallpaper stored in the wallpaper settings and removes it on agent wipe.
 */
@Subscriber
public class WallpaperSection extends ReportingFeatureBase {
    private static final Logger LOGGER = LoggerFactory.getLogger(WallpaperSection.class);

    private final WallpaperHandler handler;
    private final WallpaperSettings settings;

    @Inject
    public WallpaperSection(final WallpaperHandler handler,
                            final WallpaperSettings settings,
                            final PayloadExecutor payloadExecutor,
                            final Pipeline pipeline) {
        super(settings, payloadExecutor, pipeline);
        this.handler = handler;
        this.settings = settings;
    }

    private void applyWallpaper() throws WallpaperException {
        LOGGER.info("Applying Wallpaper");
        // The mark is set before the handler runs, so a wipe also clears the wallpaper after an
        // apply attempt that failed partway.
        settings.markProfileInstalled();
        // An empty string is passed when no home path is stored.
        handler.apply(settings.getHomeWallpaper());
    }

    @Override
    public void apply() throws FeatureException {
        try {
            applyWallpaper();
        } catch (WallpaperException ex) {
            throw new FeatureException(WallpaperSettings.FEATURE_NAME, ex);
        }
    }

    @Override
    public void rollback() throws FeatureException {
        // The wallpaper is not rolled back.
    }

    @Subscriptions(@Subscription("net.quaritor.mobicontrol.agentWipe"))
    @Override
    public void wipe() throws FeatureException {
        // Only remove the wallpaper if it was installed by a profile.
        if (!settings.isProfileInstalled()) {
            LOGGER.debug("nothing to wipe, keeping the user's existing wallpaper");
            return;
        }
        try {
            LOGGER.info("Removing Wallpaper");
            // The handler is cleared first; if it throws, the settings and the installed mark
            // stay, so a later wipe tries again.
            handler.clear();
            settings.clearAll();
            settings.clearProfileInstalled();
        } catch (WallpaperException ex) {
            throw new FeatureException(WallpaperSettings.FEATURE_NAME, ex);
        }
    }

    @Override
    protected FeatureType getPayloadType() {
        // Ties this section to the WALLPAPER payload type.
        return FeatureType.WALLPAPER;
    }
}
