/*
 * Holds a CPU percentage byte and a RAM figure for one application and writes them to a
 * SerialBuffer as a byte followed by a variable-length long.
 */
package net.quaritor.mobicontrol.appcontrol.appinfo;

import app.serial.SerialBuffer;

/**
 * Contains CPU and RAM usage of the application.
 */
public class ApplicationResourcesUsageInfo {

	public static final byte INVALID_CPU_USAGE_VALUE = 0;
	
	public static final byte INVALID_RAM_USAGE_VALUE = 0;
	
	private final byte cpuUsage;
	
	private final long ramUsage;
	
	public ApplicationResourcesUsageInfo(final byte cpuUsage, final long ramUsage) {
		// A -1 argument is stored as 0, the same value as the INVALID constants.
		this.cpuUsage = (cpuUsage == -1) ? 0 : cpuUsage;
		this.ramUsage = (ramUsage == -1) ? 0 : ramUsage;
	}
	
	public byte getCpuUsage() {
		return cpuUsage;
	}
	
	public long getRamUsage() {
		return ramUsage;
	}
	
	public SerialBuffer serialize(final SerialBuffer buffer) {
		buffer.writeByte(cpuUsage);
		buffer.writeVarLong(ramUsage);
		return buffer;
	}
}
