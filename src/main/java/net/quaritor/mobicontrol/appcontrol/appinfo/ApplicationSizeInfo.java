/*
 * Immutable holder of an application's cache, code and data sizes, serialized as three
 * variable-length longs in that order, which readers must decode in the same order.
 */
package net.quaritor.mobicontrol.appcontrol.appinfo;

import app.serial.SerialBuffer;

/**
 * POJO which contains application size info.
 */
public class ApplicationSizeInfo {

	private final long cacheSize;
	private final long codeSize;
	private final long dataSize;
	
	/**
	 * Values are stored unchecked; the fallback paths in this package pass all zeros.
	 */
	public ApplicationSizeInfo(final long cacheSize, final long codeSize, final long dataSize) {
		this.cacheSize = cacheSize;
		this.codeSize = codeSize;
		this.dataSize = dataSize;
	}

	public long getCacheSize() {
		return cacheSize;
	}

	public long getCodeSize() {
		return codeSize;
	}

	public long getDataSize() {
		return dataSize;
	}
	
	public SerialBuffer serialize(final SerialBuffer buffer) {
    	buffer.writeVarLong(cacheSize);
    	buffer.writeVarLong(codeSize);
    	buffer.writeVarLong(dataSize);
    	return buffer;
    }
}
