/*
 * Base for screen engines that fixes the start-up order and handles rotation correction.
 * initializeScreenEngine runs the subclass's setup, calibration and registrations in a fixed
 * order. initRotationDirection picks the correction for a device from custom settings or the
 * built-in device tables, and getCorrectedRotation applies it. The class also supplies a per-model
 * default maximum scale for virtual displays.
 */
package net.quaritor.mobicontrol.remotecontrol;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.common.base.Optional;

import app.remotecontrol.RcSettings;

import display.DisplayException;

import java.util.Collections;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseNativeScreenEngine {

    private static final Logger LOGGER = LoggerFactory.getLogger(BaseNativeScreenEngine.class);
    private static final int MAX_SCALE_DISABLED = 0;
    /**
     * Each row holds a manufacturer, a model and a rotation code, read through the EXCEPTION_
     * column indexes below; both names are matched case-insensitively.
     */
    private static final String[][] ROTATION_EXCEPTIONS_LIST = {
            {"HTC", "PG41200", RotationRequirement.REQUIRED_CLOCKWISE.code},
            {"samsung", "SCH-I800", RotationRequirement.REQUIRED_COUNTER_CLOCKWISE.code},
            {"PANASONIC", "FZ-A1B", RotationRequirement.REQUIRED_COUNTER_CLOCKWISE.code},
            {"rockchip", "Filla Sapphire 7", RotationRequirement.REQUIRED_CLOCKWISE.code},
            {"Shanghai Pekon Co., Ltd.", "WITPOS4", RotationRequirement.REQUIRED_CLOCKWISE.code},
            {"LENOVO", "A2107A-H", RotationRequirement.REQUIRED_COUNTER_CLOCKWISE.code},
    };
    private static final String[][] TAB_S2_ROTATION_EXCEPTIONS_LIST = {
            {"samsung", "SM-T815", RotationRequirement.REQUIRED_CLOCKWISE.code},
            {"samsung", "SM-T810", RotationRequirement.REQUIRED_CLOCKWISE.code},
            {"samsung", "SM-T817", RotationRequirement.REQUIRED_CLOCKWISE.code},
            {"samsung", "SM-T710", RotationRequirement.REQUIRED_CLOCKWISE.code},
            {"samsung", "SM-T715", RotationRequirement.REQUIRED_CLOCKWISE.code}
    };

    private static final int EXCEPTION_MANUFACTURER = 0;
    private static final int EXCEPTION_MODEL = 1;
    private static final int EXCEPTION_ROTATION = 2;

    private static final Map<String, Integer> MODEL_TO_VIRTUAL_DISPLAY_MAX_SCALE =
            Collections.singletonMap("rk3588_s", 100);

    /**
     * Starts as NOT_REQUIRED and changes only inside initRotationDirection, so
     * getCorrectedRotation uses that default until a device is matched.
     */
    @NonNull private RotationRequirement rotationCorrectionDirection = RotationRequirement.NOT_REQUIRED;
    @Nullable public RcSettings remoteControlSettingsHelper;

    public abstract boolean setupScreenEngine() throws DisplayException;

    protected abstract void registerRotationListener();
    protected abstract void unregisterRotationListener();
    protected abstract void registerScreenChangeObserver() throws DisplayException;
    protected abstract void unregisterScreenChangeObserver();

    protected abstract void calibrateRotation();

    protected final void initializeScreenEngine() throws DisplayException {
        LOGGER.debug("begin");
        // A false result from setup throws before calibration and before any observer or listener
        // is registered.
        if (!setupScreenEngine()) {
            throw new DisplayException("Failed to set up screen engine!", null);
        }
        calibrateRotation();
        registerScreenChangeObserver();
        registerRotationListener();
        LOGGER.debug("end");
    }

    private void applyRotation(String rotationCode) {
        rotationCorrectionDirection = RotationRequirement.getFromCode(rotationCode);
    }

    /**
     * Returns true and sets the direction only when a settings helper is present and has a
     * requirement for this device; a null helper goes straight on to the built-in tables.
     */
    private boolean isRotationCorrectionRequiredCustom(@NonNull String manufacturer, @NonNull String model) {
        if (remoteControlSettingsHelper != null) {
            final Optional<RotationRequirement> rotationRequirementOptional = remoteControlSettingsHelper.getRotationRequirement(manufacturer, model);
            if (rotationRequirementOptional.isPresent()) {
                rotationCorrectionDirection = rotationRequirementOptional.get();
                return true;
            }
        }
        return false;
    }

    public final boolean initRotationDirection(@NonNull String targetManufacturer, @NonNull String targetModel) {
        // Custom settings take priority over the built-in exception list.
        if (isRotationCorrectionRequiredCustom(targetManufacturer, targetModel)) {
            return true;
        }

        // ROTATION_EXCEPTIONS_LIST is searched before TAB_S2_ROTATION_EXCEPTIONS_LIST and the
        // first matching row wins; for example, "Samsung" with "sm-t810" matches the SM-T810 row
        // and sets REQUIRED_CLOCKWISE.
        for (String[][] exceptionsList : new String[][][]{ROTATION_EXCEPTIONS_LIST, TAB_S2_ROTATION_EXCEPTIONS_LIST}) {
            for (String[] exception : exceptionsList) {
                if (exception[EXCEPTION_MANUFACTURER].equalsIgnoreCase(targetManufacturer) &&
                        exception[EXCEPTION_MODEL].equalsIgnoreCase(targetModel)) {
                    applyRotation(exception[EXCEPTION_ROTATION]);
                    return true;
                }
            }
        }

        // Default rotation.
        rotationCorrectionDirection = RotationRequirement.NOT_REQUIRED;

        // The direction was reset to NOT_REQUIRED just above, so a repeated call for an unlisted
        // device drops any correction left from an earlier match.
        return false;
    }

    public final void setRemoteControlSettingsHelper(@NonNull RcSettings remoteControlSettingsHelper) {
        this.remoteControlSettingsHelper = remoteControlSettingsHelper;
    }

    public final int getCorrectedRotation(final int rotation) {
        return rotationCorrectionDirection.getCorrectedRotation(rotation);
    }

    /**
     * For example, "rk3588_s" yields 100, while "RK3588_S" or any other model gets
     * MAX_SCALE_DISABLED (0), because the map lookup is exact and case-sensitive.
     */
    protected final int getDefaultVirtualDisplayMaxScale(@NonNull String model) {
        return MODEL_TO_VIRTUAL_DISPLAY_MAX_SCALE.getOrDefault(model, MAX_SCALE_DISABLED);
    }
}
