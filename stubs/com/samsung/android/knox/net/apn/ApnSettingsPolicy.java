// Stand-in for the Samsung Knox SDK, which no registry serves: a device without the Knox service; what is set here is kept in memory and read back.
package com.samsung.android.knox.net.apn;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.atomic.AtomicLong;

/** APNs created here are kept by the id they are given; one of them may be the preferred APN. */
public class ApnSettingsPolicy {

    private final AtomicLong nextId = new AtomicLong(1);
    private final Map<Long, ApnSettings> apns = new ConcurrentSkipListMap<>();
    private volatile long preferredId = -1;

    /** The new APN's id, or -1 when it was not created. */
    public long createApnSettings(ApnSettings apn) {
        if (apn == null || apn.getApn() == null) {
            return -1;
        }
        long id = nextId.getAndIncrement();
        apn.setId(id);
        apns.put(id, apn);
        return id;
    }

    public boolean deleteApn(long apnId) {
        if (preferredId == apnId) {
            preferredId = -1;
        }
        return apns.remove(apnId) != null;
    }

    public List<ApnSettings> getApnList() {
        return new ArrayList<>(apns.values());
    }

    /** The APN of this id, or null when there is none. */
    public ApnSettings getApnSettings(long apnId) {
        return apns.get(apnId);
    }

    /** The preferred APN, or null when none is set. */
    public ApnSettings getPreferredApnSettings() {
        return apns.get(preferredId);
    }

    public boolean setPreferredApn(long apnId) {
        if (!apns.containsKey(apnId)) {
            return false;
        }
        preferredId = apnId;
        return true;
    }
}
