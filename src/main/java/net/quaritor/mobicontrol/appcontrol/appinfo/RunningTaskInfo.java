/*
 * Copies one platform running-task record into plain fields and serializes them in a fixed order:
 * id, top activity, description, activity count and running count. A null top activity or
 * description is stored as an empty string, so serialize always writes a non-null string for both.
 */
package net.quaritor.mobicontrol.appcontrol.appinfo;

import android.app.ActivityManager;
import android.content.ComponentName;

import app.serial.SerialBuffer;

import java.io.IOException;

/**
 * Running task info.
 */
public class RunningTaskInfo {

	private final int id;
	private final String topActivity;
	private final String description;
	private final int numActivities;
	private final int numRunningActivities;

	public RunningTaskInfo(final ActivityManager.RunningTaskInfo runningTaskInfo) {
		id = runningTaskInfo.id;

		ComponentName topActivity = runningTaskInfo.topActivity;
		// The explicit null check yields an empty string, where String.valueOf alone would yield
		// the text "null".
		this.topActivity = topActivity != null ? String.valueOf(topActivity) : "";

		CharSequence description = runningTaskInfo.description;
		this.description = description != null ? String.valueOf(description) : "";

		numActivities = runningTaskInfo.numActivities;
		// The platform field numRunning is stored under the longer name numRunningActivities.
		numRunningActivities = runningTaskInfo.numRunning;
	}

	public SerialBuffer serialize(final SerialBuffer serialBuffer) throws IOException {
		serialBuffer.writeCount(id);
		serialBuffer.writeString(topActivity);
		serialBuffer.writeString(description);
		serialBuffer.writeCount(numActivities);
		serialBuffer.writeCount(numRunningActivities);
		return serialBuffer;
	}

}
