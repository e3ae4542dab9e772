/*
 * SD-card wipe device whose external step formats the mount point with the injected formatter.
 * Everything else, including when wipeExternal is invoked, comes from the AbstractSdCardWipeDevice
 * base.
 */
package device.control;

import android.app.admin.DevicePolicyManager;
import android.content.Context;

import com.google.inject.Inject;

import audit.AuditSink;
import eventlog.EventLogger;
import execution.Pipeline;

import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.sdcard.SdCardException;
import net.quaritor.mobicontrol.sdcard.SdCardManager;
import net.quaritor.mobicontrol.sdcard.SdCardMount;
import net.quaritor.mobicontrol.sdcard.mount.PlusExtMountFormatter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExternalStorageFormatter extends AbstractSdCardWipeDevice {
    private static final Logger LOG = LoggerFactory.getLogger(ExternalStorageFormatter.class);
    private final PlusExtMountFormatter formatter;

    @Inject
    public ExternalStorageFormatter(final Context context, final AdminContext adminContext,
                                    final DevicePolicyManager devicePolicyManager, final Pipeline pipeline,
                                    final SdCardManager sdCardManager, final EventLogger eventLog,
                                    final PlusExtMountFormatter mountFormatter,
                                    AuditSink auditLog) {
        super(context, adminContext, devicePolicyManager, pipeline, sdCardManager, eventLog, auditLog);
        this.formatter = mountFormatter;
    }

    @Override
    protected void wipeExternal(final SdCardMount mount) {
        try {
            // The mount point is passed in its string form, and the two false flags are forwarded
            // unchanged to formatExternalStorage.
            formatter.formatExternalStorage(mount.getMountPoint().toString(), false, false);
        } catch (SdCardException e) {
            LOG.error("Failed formatting mount '{}'", mount, e);
        }
    }
}
