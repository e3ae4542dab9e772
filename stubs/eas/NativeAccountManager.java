// Stand-in for the client of the enterprise plug-in's Exchange ActiveSync account service (the plug-in, a
// separate platform-signed app): the accounts it creates are kept in memory under numeric ids, one store an
// injector; the device's EAS id is a fixed one.
package eas;

import com.google.inject.Singleton;

import error.wrapper.StorageFailure;

import net.quaritor.mobicontrol.enterprise.email.EasEmailAccountInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

@Singleton
public class NativeAccountManager {
    private final Map<Long, EasEmailAccountInfo> accounts = new ConcurrentHashMap<>();
    private final AtomicLong nextId = new AtomicLong(1);

    public void createAccount(EasEmailAccountInfo info) throws StorageFailure {
        accounts.put(nextId.getAndIncrement(), info);
    }

    public boolean updateAccount(EasEmailAccountInfo info) throws StorageFailure {
        long id = getAccountId(info.emailAddress);
        if (id == -1L) {
            return false;
        }
        accounts.put(id, info);
        return true;
    }

    public void deleteAccount(String id) throws StorageFailure {
        accounts.remove(Long.parseLong(id));
    }

    /** The account's id, or -1 when the plug-in has no account of that address. */
    public long getAccountId(String emailAddress) {
        for (Map.Entry<Long, EasEmailAccountInfo> entry : accounts.entrySet()) {
            if (entry.getValue().emailAddress != null && entry.getValue().emailAddress.equals(emailAddress)) {
                return entry.getKey();
            }
        }
        return -1L;
    }

    public String getDeviceId() throws StorageFailure {
        return "SEC0000000000000";
    }
}
