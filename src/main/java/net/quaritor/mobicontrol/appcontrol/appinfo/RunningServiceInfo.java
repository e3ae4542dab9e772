/*
 * Copies the fields of one platform running-service record and serializes them in a fixed order.
 * The order is pid, start time, client count, process name, service name and crash count. The same
 * buffer is returned for chaining.
 */
package net.quaritor.mobicontrol.appcontrol.appinfo;

import android.app.ActivityManager;

import app.serial.SerialBuffer;

import java.io.IOException;

/**
 * Running service info.
 */
public class RunningServiceInfo {

	private final int pid;
	private final long activeSince;
	private final int clientCount;
	private final String process;
	private final String service;
	private final int crashCount;

	public RunningServiceInfo(ActivityManager.RunningServiceInfo runningServiceInfo) {
		pid = runningServiceInfo.pid;
		activeSince = runningServiceInfo.activeSince;
		clientCount = runningServiceInfo.clientCount;
		process = runningServiceInfo.process;
		// String.valueOf turns a null component into the text "null" rather than throwing.
		service = String.valueOf(runningServiceInfo.service);
		crashCount = runningServiceInfo.crashCount;
	}

	public SerialBuffer serialize(SerialBuffer serialBuffer) throws IOException {
		// A reader must consume the fields in exactly this sequence.
		serialBuffer.writeCount(pid);
		serialBuffer.writeVarLong(activeSince);
		serialBuffer.writeCount(clientCount);
		serialBuffer.writeString(process);
		serialBuffer.writeString(service);
		serialBuffer.writeCount(crashCount);
		return serialBuffer;
	}

}
