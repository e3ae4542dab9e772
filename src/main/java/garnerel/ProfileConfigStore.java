package garnerel;

import android.content.Context;

import androidx.annotation.ColorRes;

import com.google.inject.Inject;

import java.util.Map;

import net.quaritor.mobicontrol.core.R;
import net.quaritor.mobicontrol.services.profile.data.DeviceConfigurationType;
import net.quaritor.mobicontrol.services.profile.data.DevicePackageStatus;
import net.quaritor.mobicontrol.services.profile.data.DevicePackageStatusMap;
import net.quaritor.mobicontrol.services.profile.data.DevicePayloadStatus;


/**
 * How the profile details show a profile's configurations and packages (written from its
 * callers; the texts are the maps that {@code ProfileStatusModule} binds): a configuration type's
 * title, a configuration's or package's status text, and the colour of that status: green when
 * installed or delivered, red when failed, orange while pending or diagnosing, grey otherwise. A
 * type or status the maps lack reads as an empty text.
 */
public class ProfileConfigStore {
    private final Map<DeviceConfigurationType, Integer> typeTitles;
    private final Map<DevicePayloadStatus, Integer> payloadStatuses;
    private final Map<DevicePackageStatus, Integer> packageStatuses;
    private final Context context;

    @Inject
    public ProfileConfigStore(final Map<DeviceConfigurationType, Integer> typeTitles,
                              final Map<DevicePayloadStatus, Integer> payloadStatuses,
                              @DevicePackageStatusMap final Map<DevicePackageStatus, Integer> packageStatuses,
                              final Context context) {
        this.typeTitles = typeTitles;
        this.payloadStatuses = payloadStatuses;
        this.packageStatuses = packageStatuses;
        this.context = context;
    }

    public String titleForType(final String configurationType) {
        DeviceConfigurationType type;
        try {
            type = DeviceConfigurationType.fromValue(configurationType);
        } catch (RuntimeException unknownType) {
            type = DeviceConfigurationType.NOT_SPECIFIED;
        }
        return text(typeTitles.get(type));
    }

    public String descriptionForStatus(final DevicePayloadStatus status) {
        return text(payloadStatuses.get(status));
    }

    @ColorRes
    public int colorForStatus(final DevicePayloadStatus status) {
        if (status == null) {
            return R.color.details_secondary;
        }
        switch (status) {
            case INSTALLED:
            case DELIVERED:
                return R.color.details_secondary_good;
            case INSTALL_FAILED:
            case UNINSTALL_FAILED:
            case INSTALL_FAILING:
                return R.color.details_secondary_bad;
            case INSTALL_PENDING:
            case UNINSTALL_PENDING:
            case DIAGNOSING:
                return R.color.details_secondary_warning;
            default:
                return R.color.details_secondary;
        }
    }

    public String descriptionForPackageStatus(final DevicePackageStatus status) {
        return text(packageStatuses.get(status));
    }

    @ColorRes
    public int colorForPackageStatus(final DevicePackageStatus status) {
        if (status == null) {
            return R.color.details_secondary;
        }
        switch (status) {
            case INSTALLED:
            case DOWNLOADED:
                return R.color.details_secondary_good;
            case PENDING_INSTALL:
            case FORCE_INSTALL:
            case PENDING_UNINSTALL:
                return R.color.details_secondary_warning;
            case UNINSTALLED:
            case DEPLOYMENT_STOPPED:
                return R.color.details_secondary;
            default:
                return R.color.details_secondary_bad;
        }
    }

    private String text(final Integer resId) {
        return resId == null ? "" : context.getString(resId);
    }
}
