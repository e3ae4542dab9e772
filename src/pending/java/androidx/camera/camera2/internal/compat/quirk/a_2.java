/*
 * Builds a list of Quirk objects for the camera described by cameraDeviceInfo and returns it
 * wrapped in a ScreenInfoSource. It reads the settings object from LockedDeviceScreenManager once.
 * For each quirk class, it passes that class and the value of the class's own static method to
 * quirkSettings.a, and adds a new instance only when that call returns true. The checks run in a
 * fixed order and the list keeps that order. The finished set is logged under the tag CameraQuirks
 * before it is returned.
 */
package androidx.camera.camera2.internal.compat.quirk;

import logging.Logger;

import quirks.Quirk;
import quirks.LockedDeviceScreenManager;
import quirks.ScreenInfoSource;

import java.util.ArrayList;
import java.util.List;

import camerainfo.CameraDeviceInfo;

public class a_2 {
    /**
     * Each call builds a new list and a new ScreenInfoSource, and nothing is kept between calls,
     * so a caller that wants one set per camera must hold on to the result.
     */
    public static ScreenInfoSource a(String screenOffInfo, CameraDeviceInfo cameraDeviceInfo) {
        // Read once per call, so every check below sees the same settings object.
        androidx.camera.core.impl.a_2 quirkSettings = LockedDeviceScreenManager.getInstance().getSettings();
        List<Quirk> quirks = new ArrayList<>();
        // Each static method runs before quirkSettings.a, even for quirks that end up not added.
        // This quirk, CamcorderProfileResolutionQuirk and TorchFlashRequiredFor3aUpdateQuirk are
        // the only ones here whose constructor also takes cameraDeviceInfo.
        if (quirkSettings.a(AeFpsRangeLegacyQuirk.class, AeFpsRangeLegacyQuirk.e(cameraDeviceInfo))) {
            quirks.add(new AeFpsRangeLegacyQuirk(cameraDeviceInfo));
        }
        if (quirkSettings.a(AspectRatioLegacyApi21Quirk.class, AspectRatioLegacyApi21Quirk.d(cameraDeviceInfo))) {
            quirks.add(new AspectRatioLegacyApi21Quirk());
        }
        if (quirkSettings.a(JpegHalCorruptImageQuirk.class, JpegHalCorruptImageQuirk.c(cameraDeviceInfo))) {
            quirks.add(new JpegHalCorruptImageQuirk());
        }
        if (quirkSettings.a(JpegCaptureDownsizingQuirk.class, JpegCaptureDownsizingQuirk.c(cameraDeviceInfo))) {
            quirks.add(new JpegCaptureDownsizingQuirk());
        }
        if (quirkSettings.a(CamcorderProfileResolutionQuirk.class, CamcorderProfileResolutionQuirk.c(cameraDeviceInfo))) {
            quirks.add(new CamcorderProfileResolutionQuirk(cameraDeviceInfo));
        }
        if (quirkSettings.a(CaptureNoResponseQuirk.class, CaptureNoResponseQuirk.c(cameraDeviceInfo))) {
            quirks.add(new CaptureNoResponseQuirk());
        }
        if (quirkSettings.a(LegacyCameraOutputConfigNullPointerQuirk.class, LegacyCameraOutputConfigNullPointerQuirk.c(cameraDeviceInfo))) {
            quirks.add(new LegacyCameraOutputConfigNullPointerQuirk());
        }
        // The static method's name differs per class (d here, c, i or h elsewhere) and is called
        // as it stands, but each one receives cameraDeviceInfo in the same way.
        if (quirkSettings.a(LegacyCameraSurfaceCleanupQuirk.class, LegacyCameraSurfaceCleanupQuirk.d(cameraDeviceInfo))) {
            quirks.add(new LegacyCameraSurfaceCleanupQuirk());
        }
        if (quirkSettings.a(ImageCaptureWashedOutImageQuirk.class, ImageCaptureWashedOutImageQuirk.c(cameraDeviceInfo))) {
            quirks.add(new ImageCaptureWashedOutImageQuirk());
        }
        if (quirkSettings.a(CameraNoResponseWhenEnablingFlashQuirk.class, CameraNoResponseWhenEnablingFlashQuirk.c(cameraDeviceInfo))) {
            quirks.add(new CameraNoResponseWhenEnablingFlashQuirk());
        }
        if (quirkSettings.a(YuvImageOnePixelShiftQuirk.class, YuvImageOnePixelShiftQuirk.i(cameraDeviceInfo))) {
            quirks.add(new YuvImageOnePixelShiftQuirk());
        }
        if (quirkSettings.a(FlashTooSlowQuirk.class, FlashTooSlowQuirk.d(cameraDeviceInfo))) {
            quirks.add(new FlashTooSlowQuirk());
        }
        if (quirkSettings.a(AfRegionFlipHorizontallyQuirk.class, AfRegionFlipHorizontallyQuirk.c(cameraDeviceInfo))) {
            quirks.add(new AfRegionFlipHorizontallyQuirk());
        }
        if (quirkSettings.a(ConfigureSurfaceToSecondarySessionFailQuirk.class, ConfigureSurfaceToSecondarySessionFailQuirk.c(cameraDeviceInfo))) {
            quirks.add(new ConfigureSurfaceToSecondarySessionFailQuirk());
        }
        if (quirkSettings.a(PreviewOrientationIncorrectQuirk.class, PreviewOrientationIncorrectQuirk.c(cameraDeviceInfo))) {
            quirks.add(new PreviewOrientationIncorrectQuirk());
        }
        if (quirkSettings.a(CaptureSessionStuckQuirk.class, CaptureSessionStuckQuirk.c(cameraDeviceInfo))) {
            quirks.add(new CaptureSessionStuckQuirk());
        }
        if (quirkSettings.a(ImageCaptureFlashNotFireQuirk.class, ImageCaptureFlashNotFireQuirk.c(cameraDeviceInfo))) {
            quirks.add(new ImageCaptureFlashNotFireQuirk());
        }
        if (quirkSettings.a(ImageCaptureWithFlashUnderexposureQuirk.class, ImageCaptureWithFlashUnderexposureQuirk.c(cameraDeviceInfo))) {
            quirks.add(new ImageCaptureWithFlashUnderexposureQuirk());
        }
        if (quirkSettings.a(ImageCaptureFailWithAutoFlashQuirk.class, ImageCaptureFailWithAutoFlashQuirk.c(cameraDeviceInfo))) {
            quirks.add(new ImageCaptureFailWithAutoFlashQuirk());
        }
        if (quirkSettings.a(IncorrectCaptureStateQuirk.class, IncorrectCaptureStateQuirk.c(cameraDeviceInfo))) {
            quirks.add(new IncorrectCaptureStateQuirk());
        }
        if (quirkSettings.a(TorchFlashRequiredFor3aUpdateQuirk.class, TorchFlashRequiredFor3aUpdateQuirk.h(cameraDeviceInfo))) {
            quirks.add(new TorchFlashRequiredFor3aUpdateQuirk(cameraDeviceInfo));
        }
        // From this quirk on, every static method takes no arguments except TemporalNoiseQuirk.d,
        // so these five quirks get no camera information from this call.
        if (quirkSettings.a(PreviewStretchWhenVideoCaptureIsBoundQuirk.class, PreviewStretchWhenVideoCaptureIsBoundQuirk.i())) {
            quirks.add(new PreviewStretchWhenVideoCaptureIsBoundQuirk());
        }
        if (quirkSettings.a(PreviewDelayWhenVideoCaptureIsBoundQuirk.class, PreviewDelayWhenVideoCaptureIsBoundQuirk.c())) {
            quirks.add(new PreviewDelayWhenVideoCaptureIsBoundQuirk());
        }
        if (quirkSettings.a(ImageCaptureFailedWhenVideoCaptureIsBoundQuirk.class, ImageCaptureFailedWhenVideoCaptureIsBoundQuirk.j())) {
            quirks.add(new ImageCaptureFailedWhenVideoCaptureIsBoundQuirk());
        }
        if (quirkSettings.a(TemporalNoiseQuirk.class, TemporalNoiseQuirk.d(cameraDeviceInfo))) {
            quirks.add(new TemporalNoiseQuirk());
        }
        if (quirkSettings.a(ImageCaptureFailedForVideoSnapshotQuirk.class, ImageCaptureFailedForVideoSnapshotQuirk.e())) {
            quirks.add(new ImageCaptureFailedForVideoSnapshotQuirk());
        }
        if (quirkSettings.a(AbnormalStreamWhenImageAnalysisBindWithTemplateRecordQuirk.class, AbnormalStreamWhenImageAnalysisBindWithTemplateRecordQuirk.d())) {
            quirks.add(new AbnormalStreamWhenImageAnalysisBindWithTemplateRecordQuirk());
        }
        // The constructor gets the list as built, even when it is empty because no call returned
        // true.
        ScreenInfoSource quirk = new ScreenInfoSource(quirks);
        // ScreenInfoSource.describe renders the set for the log line, and the object returned is
        // the same one that was logged.
        Logger.log("CameraQuirks", "camera2 CameraQuirks = " + ScreenInfoSource.describe(quirk));
        return quirk;
    }
}
