/*
 * Offers one method per vendor that adds that vendor's models to a set the caller owns and mutates
 * in place. Each method constructs a fresh detector for the shared context, runs it, and adds
 * models only when the detector confirms its vendor. Most methods query with systemSigned true,
 * while the MobiWire and Pico steps pass false. Only the Samsung step consults
 * ElmDetectionChecker: it does nothing while detection is disabled, and it calls checkDetection
 * after adding its models.
 */
package app.galmerio;

import android.content.Context;

import app.policy.DeviceModel2;

import java.util.Set;

public class MdmDetectorRegistry {
    private final Context context;
    private final ElmDetectionChecker capabilityChecker;

    public MdmDetectorRegistry(final Context context, final ElmDetectionChecker capabilityChecker) {
        this.context = context;
        this.capabilityChecker = capabilityChecker;
    }

    /**
     * Used only by addSamsungMdms.
     */
    private boolean hasRequiredState() {
        return capabilityChecker.isDetectionEnabled();
    }

    public void addAllSeeMdms(final Set<DeviceModel2> supportedMdms) {
        // The detector is queried twice, but both results come only from its manufacturer check.
        // The set added is therefore exactly ALLSEE_MDM, or nothing.
        final AllSeeMdmDetector allseeMdmDetector = new AllSeeMdmDetector(context);
        final Set<DeviceModel2> detectedMdms = allseeMdmDetector.getDetectedMdms(true);
        if (allseeMdmDetector.getDetectedMdms(true).contains(DeviceModel2.ALLSEE_MDM)) {
            supportedMdms.addAll(detectedMdms);
        }
    }

    void addCasioMdms(final Set<DeviceModel2> supportedMdms) {
        // NONE acts as the negative marker here. Any other detected set is added in full, whatever
        // models it holds.
        final CasioMdmDetector casioMdmDetector = new CasioMdmDetector(context);
        final Set<DeviceModel2> detectedMdms = casioMdmDetector.getDetectedMdms(true);
        if (!detectedMdms.contains(DeviceModel2.NONE)) {
            supportedMdms.addAll(detectedMdms);
        }
    }

    void addChainwayMdm(final Set<DeviceModel2> supportedMdms) {
        // Requires both isDetected and CHAINWAY_MDM in the detected set. Only that one model is
        // added, even if the set holds others.
        final ChainwayMdmDetector chainwayMdmDetector = new ChainwayMdmDetector(context);
        if (chainwayMdmDetector.isDetected(true)) {
            final Set<DeviceModel2> detectedMdms = chainwayMdmDetector.getDetectedMdms(true);
            if (detectedMdms.contains(DeviceModel2.CHAINWAY_MDM)) {
                supportedMdms.add(DeviceModel2.CHAINWAY_MDM);
            }
        }
    }

    void addHoneywellMdm(final Set<DeviceModel2> supportedMdms) {
        // Same two-step gate as Chainway. Only HONEYWELL_MDM can be added.
        final HoneywellMdmProvider honeywellMdmProvider = new HoneywellMdmProvider(context);
        if (honeywellMdmProvider.isDetected(true)) {
            final Set<DeviceModel2> detectedMdm = honeywellMdmProvider.getDetectedMdms(true);
            if (detectedMdm.contains(DeviceModel2.HONEYWELL_MDM)) {
                supportedMdms.add(DeviceModel2.HONEYWELL_MDM);
            }
        }
    }

    void addLenovoCsdkMdm(final Set<DeviceModel2> supportedMdms) {
        // There is no isDetected gate: the presence of LENOVO_CSDK in the detected set alone
        // decides.
        final LenovoCsdkMdmDetector lenovoCsdkMdmDetector = new LenovoCsdkMdmDetector(context);
        if (lenovoCsdkMdmDetector.getDetectedMdms(true).contains(DeviceModel2.LENOVO_CSDK)) {
            supportedMdms.add(DeviceModel2.LENOVO_CSDK);
        }
    }

    void addLenovoMotoThinkShieldMdm(final Set<DeviceModel2> supportedMdms) {
        // Gated on isDetected first. Only LENOVO_MOTO_THINK_SHIELD_MDM130 can be added.
        final LenovoMotoMdmDetector detector = new LenovoMotoMdmDetector(context);
        if (detector.isDetected(true)) {
            final Set<DeviceModel2> detectedMdm = detector.getDetectedMdms(true);
            if (detectedMdm.contains(DeviceModel2.LENOVO_MOTO_THINK_SHIELD_MDM130)) {
                supportedMdms.add(DeviceModel2.LENOVO_MOTO_THINK_SHIELD_MDM130);
            }
        }
    }

    void addLgPluginMdms(final Set<DeviceModel2> supportedMdms) {
        // LgPluginMdmDetector returns NONE both when the shared-UID check fails and when the
        // version is unreadable or unmatched, so either case adds nothing.
        final Set<DeviceModel2> detectedMdms = new LgPluginMdmDetector(context).getDetectedMdms(true);
        if (!detectedMdms.contains(DeviceModel2.NONE)) {
            supportedMdms.addAll(detectedMdms);
        }
    }

    void addMobiWireMdm(final Set<DeviceModel2> supportedMdms) {
        // MobiWireMdmDetector.getDetectedMdms ignores the flag. On failure it returns
        // INCOMPATIBLE, not NONE, which is why this step tests for MOBIWIRE_MDM explicitly.
        final MobiWireMdmDetector mobiWireMdmDetector = new MobiWireMdmDetector(context);

        if (mobiWireMdmDetector.getDetectedMdms(false).contains(DeviceModel2.MOBIWIRE_MDM)) {
            supportedMdms.add(DeviceModel2.MOBIWIRE_MDM);
        }
    }

    void addPanasonicMdm1(final Set<DeviceModel2> supportedMdms) {
        // Adds PANASONIC_MDM1 only when the jar-based detector both detects and reports that
        // model.
        final PanasonicJarDetector panasonicDetector = new PanasonicJarDetector(context);

        if (panasonicDetector.isDetected(true)) {
            final Set<DeviceModel2> algorithmDetectionResult = panasonicDetector.getDetectedMdms(true);

            if (algorithmDetectionResult.contains(DeviceModel2.PANASONIC_MDM1)) {
                supportedMdms.add(DeviceModel2.PANASONIC_MDM1);
            }
        }
    }

    void addPanasonicMdm(final Set<DeviceModel2> supportedMdms) {
        // The fallback detector contributes PANASONIC_MDM under the same two-step gate. It is
        // independent of addPanasonicMdm1, so both Panasonic models can end up in the set.
        final PanasonicFallbackDetector fallbackPanasonicDetector = new PanasonicFallbackDetector(context);
        if (fallbackPanasonicDetector.isDetected(true)) {
            final Set<DeviceModel2> jarDetectionResult = fallbackPanasonicDetector.getDetectedMdms(true);
            if (jarDetectionResult.contains(DeviceModel2.PANASONIC_MDM)) {
                supportedMdms.add(DeviceModel2.PANASONIC_MDM);
            }
        }
    }

    void addPicoMdm(final Set<DeviceModel2> supportedMdms) {
        // Both the detection and the model query run with systemSigned false.
        final PicoMdmDetector picoMdmDetector = new PicoMdmDetector(context);

        if (picoMdmDetector.isDetected(false)) {
            final Set<DeviceModel2> detectedMdms = picoMdmDetector.getDetectedMdms(false);
            if (detectedMdms.contains(DeviceModel2.PICO_MDM)) {
                supportedMdms.add(DeviceModel2.PICO_MDM);
            }
        }
    }

    void addSamsungMdms(final Set<DeviceModel2> supportedMdms) {
        // Both Knox detectors are built up front. Only knoxApiDetector is consulted before the
        // compatibility decision.
        final KnoxApiLevelDetector knoxApiDetector = new KnoxApiLevelDetector(context);
        final KnoxVersionDetector knoxDetector = new KnoxVersionDetector(context);
        final DeviceModel2 currentMdm = knoxApiDetector.resolveMdm();
        // An incompatible model skips everything, including checkDetection.
        if (SamsungElmDetector.isCompatible(currentMdm)) {
            if (!hasRequiredState()) {
                // Returning here leaves the caller's set untouched even though the model is
                // compatible.
                return;
            }

            // Adds the resolved model, every version knoxDetector reports, and SAMSUNG_ELM, then
            // notifies the checker.
            supportedMdms.add(currentMdm);
            supportedMdms.addAll(knoxDetector.getSupportedVersions());
            supportedMdms.add(DeviceModel2.SAMSUNG_ELM);
            capabilityChecker.checkDetection();
        }
    }

    void addDetectedMdms(final Set<DeviceModel2> supportedMdms) {

        // Despite the method name, only the Urovo detector runs here. Its detected set is added
        // whole, with no filtering of NONE.
        final UrovoMdmDetector urovoMdmDetector = new UrovoMdmDetector(context);

        if (urovoMdmDetector.isDetected(true)) {
            supportedMdms.addAll(urovoMdmDetector.getDetectedMdms(true));
        }
    }

    void addZebraMdm(final Set<DeviceModel2> supportedMdms) {
        final ZebraMdmDetector2 zebraMdmDetector = new ZebraMdmDetector2(context);

        // ZebraMdmDetector2 reports ZEBRA_EMDK only when its brand package is installed; otherwise
        // it reports NONE, which adds nothing here.
        if (zebraMdmDetector.getDetectedMdms(true).contains(DeviceModel2.ZEBRA_EMDK)) {
            supportedMdms.add(DeviceModel2.ZEBRA_EMDK);
        }
    }
}
