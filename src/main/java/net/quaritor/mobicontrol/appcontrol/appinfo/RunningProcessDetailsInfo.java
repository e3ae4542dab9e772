/*
 * Mutable record of one process's packages, Dalvik, native and other memory, condition code and
 * condition texts, filled through setters. serialize writes them in a fixed order: package count
 * and names, three variable-length memory values, the condition as a count, then the cause
 * component name and condition message.
 */
package net.quaritor.mobicontrol.appcontrol.appinfo;

import com.google.common.base.Optional;
import com.google.common.base.Strings;

import app.serial.SerialBuffer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RunningProcessDetailsInfo {

	/**
	 * Starts empty, so serialize writes a count of 0 when setPackages was never called.
	 */
	private List<String> packages = new ArrayList<String>();
	private long memDalvik;
	private long memNative;
	private long memOther;
	private int condition;
	private String causeComponentName;
	private String conditionMsg;
	
	private static String getSafeString(final String value) {
		// Null and empty both become an empty string, so unset text fields are written as empty
		// strings.
		return (Strings.isNullOrEmpty(value)) ? "" : value;
	}

	public SerialBuffer serialize(final SerialBuffer buffer) throws IOException {
		buffer.writeCount(packages.size());
		for (String packageName : packages) {
			buffer.writeString(packageName);
		}
		buffer.writeVarLong(memDalvik);
		buffer.writeVarLong(memNative);
		buffer.writeVarLong(memOther);
		buffer.writeCount(condition);
		buffer.writeString(getSafeString(causeComponentName));
		buffer.writeString(getSafeString(conditionMsg));
		return buffer;
	}
	
	public void setCauseComponentName(String causeComponentName) {
		this.causeComponentName = causeComponentName;
	}

	public void setCondition(int condition) {
		this.condition = condition;
	}
	
	public void setConditionMsg(String conditionMsg) {
		this.conditionMsg = conditionMsg;
	}
	
	public void setMemDalvik(long memDalvik) {
		this.memDalvik = memDalvik;
	}
	
	public void setMemNative(long memNative) {
		this.memNative = memNative;
	}
	
	public void setMemOther(final long memOther) {
		this.memOther = memOther;
	}
	
	public void setPackages(final Optional<String[]> packageNames) {
		// An absent Optional gives an empty list; a present array is wrapped as a fixed-size list
		// backed by that array.
		packages = packageNames.isPresent() ? Arrays.asList(packageNames.get()) : new ArrayList<String>();
	}
}
