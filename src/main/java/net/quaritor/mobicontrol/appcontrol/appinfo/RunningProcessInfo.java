/*
 * Captures one running process's name, pid, uid and a combined memory figure, and writes them to a
 * SerialBuffer. The platform-based constructor sums three memory totals from Debug.MemoryInfo and
 * scales them from kilobytes to bytes. serialize writes pid, uid, the name as a fixed-width field
 * and then memory usage, and returns the same buffer so calls can be chained.
 */
package net.quaritor.mobicontrol.appcontrol.appinfo;

import android.app.ActivityManager;
import android.os.Debug;

import app.serial.SerialBuffer;

import java.io.IOException;

/**
 * Running process info.
 */
public class RunningProcessInfo {

	private static final long BYTES_IN_KB = 1024;
	/**
	 * Width handed to writeFixedString for the process name, so every serialized name takes the
	 * same fixed slot.
	 */
	private static final int MAX_PROCESS_NAME = 64;

	private final String name;
	private final int pid;
	private final int uid;
	private final long totalMemoryUsage;

	public RunningProcessInfo(final String name, final int pid, final int uid, final long totalMemoryUsage) {
		this.name = name;
		this.pid = pid;
		this.uid = uid;
		this.totalMemoryUsage = totalMemoryUsage;
	}

	public String getName() {
		return name;
	}

	public int getPid() {
		return pid;
	}

	public int getUid() {
		return uid;
	}

	public SerialBuffer serialize(SerialBuffer serialBuffer) throws IOException {
		// The write order here is the wire layout, so a reader must consume pid, uid, name and
		// memory in this order.
		serialBuffer.writeCount(pid);
		serialBuffer.writeCount(uid);
		serialBuffer.writeFixedString(name, MAX_PROCESS_NAME);
		serialBuffer.writeVarLong(totalMemoryUsage);
		return serialBuffer;
	}

	public RunningProcessInfo(ActivityManager.RunningAppProcessInfo processInfo, Debug.MemoryInfo memoryInfo) {
		pid = processInfo.pid;
		name = processInfo.processName;
		uid = processInfo.uid;
		long privateDirty = memoryInfo.getTotalPrivateDirty();
		long proportionalShareSize = memoryInfo.getTotalPss();
		long sharedDirty = memoryInfo.getTotalSharedDirty();
		// Sums private dirty, PSS and shared dirty. For example, 100 + 250 + 50 = 400 KB becomes
		// 409600 bytes below.
		long totalMemory = privateDirty + proportionalShareSize + sharedDirty;
		// memory info totals are in KB, stored usage is in bytes
		totalMemoryUsage = totalMemory * BYTES_IN_KB;
	}
}
