// Stand-in for the client of the enterprise plug-in's POP/IMAP account service (the plug-in, a separate
// platform-signed app): the accounts it is given are kept by address, in memory, one store a process.
package mailclient;

import android.content.Context;

import error.wrapper.ParseFailure;

import net.quaritor.mobicontrol.enterprise.email.IxneRioEmailAccountInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PopImapClient {
    private static final Map<String, IxneRioEmailAccountInfo> ACCOUNTS = new ConcurrentHashMap<>();

    public PopImapClient(Context context) {
    }

    public void createAccount(IxneRioEmailAccountInfo info) throws ParseFailure {
        ACCOUNTS.put(info.emailAddress, info);
    }

    public void updateAccount(IxneRioEmailAccountInfo info) throws ParseFailure {
        ACCOUNTS.put(info.emailAddress, info);
    }

    public void deleteAccount(String emailAddress) throws ParseFailure {
        ACCOUNTS.remove(emailAddress);
    }

    public boolean hasAccount(String emailAddress) {
        return ACCOUNTS.containsKey(emailAddress);
    }
}
