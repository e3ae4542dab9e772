/*
 * Bundles the size, resource usage, tasks and services of one running application. serialize
 * writes them to a SerialBuffer in a fixed order: size info, usage info, task count and tasks,
 * then service count and services. Readers must decode in the same order.
 */
package net.quaritor.mobicontrol.appcontrol.appinfo;

import app.serial.SerialBuffer;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

/**
 * Holds the detailed information on a running application
 */
public class RunningApplicationDetails {

    private final ApplicationSizeInfo applicationSizeInfo;
    private final ApplicationResourcesUsageInfo applicationResourcesUsageInfo;
    private final List<RunningTaskInfo> tasks;
    private final List<RunningServiceInfo> services;

    public RunningApplicationDetails(final ApplicationSizeInfo applicationSizeInfo,
                                     final ApplicationResourcesUsageInfo applicationResourcesUsageInfo,
                                     final List<RunningTaskInfo> tasks, final List<RunningServiceInfo> services) {
        this.applicationSizeInfo = applicationSizeInfo;
        this.applicationResourcesUsageInfo = applicationResourcesUsageInfo;
        // Read-only views, which still reflect later changes the caller makes to its own lists.
        this.tasks = Collections.unmodifiableList(tasks);
        this.services = Collections.unmodifiableList(services);
    }

    private void serializeServicesList(final SerialBuffer buffer) throws IOException {
        if (services == null) {
            // A count of 0 also stands for a null list, so a reader cannot tell null from empty.
            buffer.writeCount(0);
        } else {
            buffer.writeCount(services.size());
            for (RunningServiceInfo service : services) {
                service.serialize(buffer);
            }
        }
    }

    private void serializeTasksList(final SerialBuffer buffer) throws IOException {
        if (tasks == null) {
            buffer.writeCount(0);
        } else {
            // The count prefix tells the reader how many task records follow.
            buffer.writeCount(tasks.size());
            for (RunningTaskInfo task : tasks) {
                task.serialize(buffer);
            }
        }
    }

    public SerialBuffer serialize(final SerialBuffer buffer) throws IOException {
        applicationSizeInfo.serialize(buffer);
        applicationResourcesUsageInfo.serialize(buffer);
        serializeTasksList(buffer);
        serializeServicesList(buffer);
        return buffer;
    }
}
