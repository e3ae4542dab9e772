/*
 * Handles the list_volumes script command. It builds a one-line text summary of every mount the SD
 * card manager reports and posts it on the message bus as a custom log message. The result depends
 * only on whether reading the mounts throws, and the arguments are ignored.
 */
package net.quaritor.mobicontrol.sdcard.command;

import com.google.inject.Inject;

import app.messagebus.MessageBus;
import app.script.CommandRunner;
import app.script.ScriptResult;
import comm.messages.LogEventType;

import net.quaritor.mobicontrol.ds.message.DsMessage;
import net.quaritor.mobicontrol.sdcard.SdCardException;
import net.quaritor.mobicontrol.sdcard.SdCardManager;
import net.quaritor.mobicontrol.sdcard.SdCardMount;

/**
 * $list_volumes command processor.
 */
public class ListVolumesCommand implements CommandRunner {

    public static final String NAME = "list_volumes";
    private final SdCardManager sdCardManager;
    private final MessageBus messageBus;

    @Inject
    public ListVolumesCommand(final SdCardManager sdCardManager, final MessageBus messageBus) {
        this.sdCardManager = sdCardManager;
        this.messageBus = messageBus;
    }

    /**
     * Entries are numbered from 1 and each ends with a space, so two mounts give "1:/a,R,<state>
     * 2:/b,NR,<state> " with a trailing space; no mounts give an empty string, which is still
     * sent.
     */
    private String listAllVolumesInfo() throws SdCardException {
        int cnt = 1;
        StringBuilder msg = new StringBuilder();
        for (SdCardMount mount : sdCardManager.getMounts()) {
            msg.append(String.format("%d:", cnt));
            msg.append(mount.getMountPoint());
            msg.append(',');
            msg.append(mount.isRemovable() ? "R" : "NR");
            msg.append(',');
            msg.append(mount.getState().getName());
            msg.append(' ');
            cnt++;
        }

        return msg.toString();
    }

    @Override
    public ScriptResult execute(final String[] arguments) {
        try {
            messageBus.sendMessage(DsMessage.create(listAllVolumesInfo(), LogEventType.CUSTOM_MESSAGE));
            return ScriptResult.OK;
        } catch (SdCardException e) {
            return ScriptResult.FAILED;
        }
    }
}
