/*
 * Startup loader for the managed device. After the base load task, it queues a second task that
 * sends the Logging section as a COPE log configuration update with the apply_configuration
 * action. That message is the one the managed-profile loader saves and reloads. The same task also
 * rewrites the collector's item list and writes support info and status values through
 * CopeService.
 */
package app.advancedsettings;

import app.logging.LogDispatcher;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.MobiControlException;

import app.settings.SettingsSection;

import app.messagebus.MessageBus;
import app.messagebus.Message2;
import app.messagebus.Subscriber;

import app.timesync.TimeSyncConfig;

import execution.Pipeline;
import execution.SimpleTask;

import afw.cope.CopeService;
import afw.cope.SettingsUtils;

import info.InfoCollector;

@Subscriber
public class CopeManagedDeviceConfigLoader extends StartupConfigLoader {
    private final InfoCollector infoCollector;
    private final SupportInfoProvider supportInfo;
    private final CopeService writer;

    @Inject
    public CopeManagedDeviceConfigLoader(LogConfigStore logConfigStore, InfoCollector infoCollector, SupportInfoProvider supportInfoProvider, MessageBus messenger, Pipeline taskRunner, LogDispatcher uploader, CopeService writer)
    {
        super(logConfigStore, messenger, taskRunner, uploader);
        this.infoCollector = infoCollector;
        this.supportInfo= supportInfoProvider;
        this.writer = writer;
    }

    // Replaces the stored item list with the collector's current items, numbered from 1.
    private void writeSupportInfo() {
        // Clearing by prefix first removes items left over from a longer earlier list, which
        // overwriting by index alone would leave behind.
        writer.removeByPrefix(InfoCollector.ITEM_KEY.getPrefix());
        // The stored count comes from getCount rather than from the loop below.
        writer.putString(InfoCollector.COUNT_KEY, String.valueOf(infoCollector.getCount()));
        int index = 0;
        for (String tp : infoCollector.getItems()) {
            index++;
            writer.putString(InfoCollector.ITEM_KEY.withIndex(index), tp);
        }
    }

    private void broadcastConfiguration(SettingsSection section) {

        // toBundle keeps only entries that read as strings, so the receiving side saves only those
        // values.
        Message2 message = Message2.create("net.quaritor.mobicontrol.COPE_LOG_CONFIGURATION_UPDATE", "apply_configuration", SettingsBundleMapper.toBundle(section));
        writer.send(message);
    }

    private void sendLogSettings() {
        SettingsUtils.replaceSettings(writer, supportInfo.getTitle(), supportInfo.getSupportInfo());
    }

    private void sendStatusReport() {
        SettingsUtils.updateSettings(writer, supportInfo.getStatusMap(), TimeSyncConfig.getKeys());
    }

    @Override
    public void loadConfig() {
        // The base task, which applies the log config and sends LOAD_CONFIG, is queued before the
        // device-specific task.
        super.loadConfig();
        taskRunner.execute(new SimpleTask<Void, MobiControlException>() {
            @Override
            protected void executeInternal() {
                // Inside the task the steps run in this order: broadcast, item list, support info,
                // then status values.
                broadcastConfiguration(settings.loggingGroup());
                writeSupportInfo();
                sendLogSettings();
                sendStatusReport();
            }
        });
    }
}
