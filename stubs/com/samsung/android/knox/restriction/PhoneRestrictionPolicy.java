// Stand-in for the Samsung Knox SDK, which no registry serves: a device without the Knox service; what is set here is kept in memory and read back.
package com.samsung.android.knox.restriction;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Messaging starts allowed, limits and later-delivery blocks start off, and the SIM starts unlocked. */
public class PhoneRestrictionPolicy {

    private static final int SIM_PIN_SUCCESS = 0;
    private static final int SIM_PIN_ALREADY_LOCKED = 4;
    private static final int SIM_PIN_ALREADY_UNLOCKED = 5;

    private final Map<String, Boolean> flags = new ConcurrentHashMap<>();
    private final Map<String, String> patterns = new ConcurrentHashMap<>();
    private boolean simPinLocked;

    private boolean set(String key, boolean value) {
        flags.put(key, value);
        return true;
    }

    private boolean get(String key, boolean initial) {
        Boolean value = flags.get(key);
        return value == null ? initial : value;
    }

    public boolean allowIncomingMms(boolean allow) {
        return set("incomingMms", allow);
    }

    public boolean isIncomingMmsAllowed() {
        return get("incomingMms", true);
    }

    public boolean allowIncomingSms(boolean allow) {
        return set("incomingSms", allow);
    }

    public boolean isIncomingSmsAllowed() {
        return get("incomingSms", true);
    }

    public boolean allowOutgoingMms(boolean allow) {
        return set("outgoingMms", allow);
    }

    public boolean isOutgoingMmsAllowed() {
        return get("outgoingMms", true);
    }

    public boolean allowOutgoingSms(boolean allow) {
        return set("outgoingSms", allow);
    }

    public boolean isOutgoingSmsAllowed() {
        return get("outgoingSms", true);
    }

    public boolean blockMmsWithStorage(boolean block) {
        return set("blockMmsWithStorage", block);
    }

    public boolean isBlockMmsWithStorageEnabled() {
        return get("blockMmsWithStorage", false);
    }

    public boolean blockSmsWithStorage(boolean block) {
        return set("blockSmsWithStorage", block);
    }

    public boolean isBlockSmsWithStorageEnabled() {
        return get("blockSmsWithStorage", false);
    }

    public boolean enableLimitNumberOfCalls(boolean enable) {
        return set("limitCalls", enable);
    }

    public boolean isLimitNumberOfCallsEnabled() {
        return get("limitCalls", false);
    }

    public boolean enableLimitNumberOfSms(boolean enable) {
        return set("limitSms", enable);
    }

    public boolean isLimitNumberOfSmsEnabled() {
        return get("limitSms", false);
    }

    public boolean setDataCallLimitEnabled(boolean enable) {
        return set("limitDataCalls", enable);
    }

    /** Limits, counters and number patterns are enforced by the platform's telephony, which the stand-in has not: they are accepted and not kept. */
    public boolean setLimitOfIncomingCalls(int day, int week, int month) {
        return true;
    }

    public boolean setLimitOfOutgoingCalls(int day, int week, int month) {
        return true;
    }

    public boolean setLimitOfIncomingSms(int day, int week, int month) {
        return true;
    }

    public boolean setLimitOfOutgoingSms(int day, int week, int month) {
        return true;
    }

    public boolean setLimitOfDataCalls(long day, long week, long month) {
        return true;
    }

    public boolean resetCallsCount() {
        return true;
    }

    public boolean resetSmsCount() {
        return true;
    }

    public boolean resetDataCallLimitCounter() {
        return true;
    }

    public boolean setIncomingCallRestriction(String pattern) {
        patterns.put("incomingCall", pattern);
        return true;
    }

    public String getIncomingCallRestriction(boolean allAdmins) {
        return patterns.get("incomingCall");
    }

    public boolean removeIncomingCallRestriction() {
        patterns.remove("incomingCall");
        return true;
    }

    public boolean setOutgoingCallRestriction(String pattern) {
        patterns.put("outgoingCall", pattern);
        return true;
    }

    public String getOutgoingCallRestriction(boolean allAdmins) {
        return patterns.get("outgoingCall");
    }

    public boolean removeOutgoingCallRestriction() {
        patterns.remove("outgoingCall");
        return true;
    }

    public boolean setIncomingSmsRestriction(String pattern) {
        patterns.put("incomingSms", pattern);
        return true;
    }

    public String getIncomingSmsRestriction(boolean allAdmins) {
        return patterns.get("incomingSms");
    }

    public boolean removeIncomingSmsRestriction() {
        patterns.remove("incomingSms");
        return true;
    }

    public boolean setOutgoingSmsRestriction(String pattern) {
        patterns.put("outgoingSms", pattern);
        return true;
    }

    public String getOutgoingSmsRestriction(boolean allAdmins) {
        return patterns.get("outgoingSms");
    }

    public boolean removeOutgoingSmsRestriction() {
        patterns.remove("outgoingSms");
        return true;
    }

    public synchronized Integer enableSimPinLock(String pin) {
        if (simPinLocked) {
            return SIM_PIN_ALREADY_LOCKED;
        }
        simPinLocked = true;
        return SIM_PIN_SUCCESS;
    }

    public synchronized Integer disableSimPinLock(String pin) {
        if (!simPinLocked) {
            return SIM_PIN_ALREADY_UNLOCKED;
        }
        simPinLocked = false;
        return SIM_PIN_SUCCESS;
    }
}
