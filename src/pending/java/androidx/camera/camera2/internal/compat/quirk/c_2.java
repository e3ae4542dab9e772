/*
 * Builds a list of Quirk objects from a settings object alone, with no camera information. For
 * each quirk class, it calls that class's no-argument static method and passes the class and the
 * result to quirkSettings.a, adding a new instance only when that call returns true. b_2 calls it
 * from its listener each time it is notified, so the list is rebuilt from scratch on every
 * notification.
 */
package androidx.camera.camera2.internal.compat.quirk;

import quirks.Quirk;

import java.util.ArrayList;
import java.util.List;

public class c_2 {
    /**
     * Package-private, so only code in this package, such as b_2, can call it; the order of the
     * checks fixes the order of the returned list.
     */
    static List<Quirk> a(androidx.camera.core.impl.a_2 quirkSettings) {
        List<Quirk> quirks = new ArrayList<>();
        // Each static method runs on every call before quirkSettings.a, even for quirks that are
        // not added, and every added quirk is built with its no-argument constructor.
        if (quirkSettings.a(ImageCapturePixelHDRPlusQuirk.class, ImageCapturePixelHDRPlusQuirk.c())) {
            quirks.add(new ImageCapturePixelHDRPlusQuirk());
        }
        if (quirkSettings.a(ExtraCroppingQuirk.class, ExtraCroppingQuirk.e())) {
            quirks.add(new ExtraCroppingQuirk());
        }
        if (quirkSettings.a(Nexus4AndroidLTargetAspectRatioQuirk.class, Nexus4AndroidLTargetAspectRatioQuirk.d())) {
            quirks.add(new Nexus4AndroidLTargetAspectRatioQuirk());
        }
        if (quirkSettings.a(ExcludedSupportedSizesQuirk.class, ExcludedSupportedSizesQuirk.p())) {
            quirks.add(new ExcludedSupportedSizesQuirk());
        }
        if (quirkSettings.a(CrashWhenTakingPhotoWithAutoFlashAEModeQuirk.class, CrashWhenTakingPhotoWithAutoFlashAEModeQuirk.c())) {
            quirks.add(new CrashWhenTakingPhotoWithAutoFlashAEModeQuirk());
        }
        if (quirkSettings.a(PreviewPixelHDRnetQuirk.class, PreviewPixelHDRnetQuirk.c())) {
            quirks.add(new PreviewPixelHDRnetQuirk());
        }
        if (quirkSettings.a(StillCaptureFlashStopRepeatingQuirk.class, StillCaptureFlashStopRepeatingQuirk.c())) {
            quirks.add(new StillCaptureFlashStopRepeatingQuirk());
        }
        if (quirkSettings.a(ExtraSupportedSurfaceCombinationsQuirk.class, ExtraSupportedSurfaceCombinationsQuirk.h())) {
            quirks.add(new ExtraSupportedSurfaceCombinationsQuirk());
        }
        if (quirkSettings.a(FlashAvailabilityBufferUnderflowQuirk.class, FlashAvailabilityBufferUnderflowQuirk.d())) {
            quirks.add(new FlashAvailabilityBufferUnderflowQuirk());
        }
        if (quirkSettings.a(RepeatingStreamConstraintForVideoRecordingQuirk.class, RepeatingStreamConstraintForVideoRecordingQuirk.d())) {
            quirks.add(new RepeatingStreamConstraintForVideoRecordingQuirk());
        }
        if (quirkSettings.a(TextureViewIsClosedQuirk.class, TextureViewIsClosedQuirk.c())) {
            quirks.add(new TextureViewIsClosedQuirk());
        }
        if (quirkSettings.a(CaptureSessionOnClosedNotCalledQuirk.class, CaptureSessionOnClosedNotCalledQuirk.c())) {
            quirks.add(new CaptureSessionOnClosedNotCalledQuirk());
        }
        if (quirkSettings.a(TorchIsClosedAfterImageCapturingQuirk.class, TorchIsClosedAfterImageCapturingQuirk.c())) {
            quirks.add(new TorchIsClosedAfterImageCapturingQuirk());
        }
        if (quirkSettings.a(ZslDisablerQuirk.class, ZslDisablerQuirk.f())) {
            quirks.add(new ZslDisablerQuirk());
        }
        // The static method's name differs per class (f, p, h and others) and is called as it
        // stands; adding a quirk means adding one more class-and-result pair in this same pattern.
        if (quirkSettings.a(ExtraSupportedOutputSizeQuirk.class, ExtraSupportedOutputSizeQuirk.f())) {
            quirks.add(new ExtraSupportedOutputSizeQuirk());
        }
        if (quirkSettings.a(InvalidVideoProfilesQuirk.class, InvalidVideoProfilesQuirk.p())) {
            quirks.add(new InvalidVideoProfilesQuirk());
        }
        if (quirkSettings.a(Preview3AThreadCrashQuirk.class, Preview3AThreadCrashQuirk.c())) {
            quirks.add(new Preview3AThreadCrashQuirk());
        }
        if (quirkSettings.a(SmallDisplaySizeQuirk.class, SmallDisplaySizeQuirk.d())) {
            quirks.add(new SmallDisplaySizeQuirk());
        }
        if (quirkSettings.a(CaptureSessionShouldUseMrirQuirk.class, CaptureSessionShouldUseMrirQuirk.c())) {
            quirks.add(new CaptureSessionShouldUseMrirQuirk());
        }
        // A new ArrayList is returned on each call, possibly empty, and b_2 wraps it in a new
        // ScreenInfoSource.
        return quirks;
    }
}
