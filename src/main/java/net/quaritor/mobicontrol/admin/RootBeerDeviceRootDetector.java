/*
 * Reports whether the device is rooted by delegating to the RootBeer library, which is built from
 * the injected Android Context. Each query is logged at debug level before it returns.
 */
package net.quaritor.mobicontrol.admin;

import android.content.Context;

import com.google.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.scottyab.rootbeer.RootBeer;

/**
 * An implementation of {@link DeviceRootDetector} that checks whether a device is rooted
 */
public class RootBeerDeviceRootDetector implements DeviceRootDetector {
    public static final Companion Companion = new Companion();
    private static final Logger LOGGER = LoggerFactory.getLogger(RootBeerDeviceRootDetector.class);
    private final RootBeer rootBeer;

    @Inject
    public RootBeerDeviceRootDetector(final Context context) {
        // The RootBeer instance is created once per detector and then reused for every call to
        // isDeviceRooted.
        rootBeer = new RootBeer(context);
    }

    @Override
    public boolean isDeviceRooted() {
        // The RootBeer answer is returned unchanged; nothing is cached between calls.
        final boolean hasRoot = rootBeer.isRooted();
        LOGGER.debug("isRooted: {}", hasRoot);

        return hasRoot;
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
