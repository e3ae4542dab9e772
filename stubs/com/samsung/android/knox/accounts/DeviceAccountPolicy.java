// Stand-in for the Samsung Knox SDK, which no registry serves: a device without the Knox service; what is set here is kept in memory and read back.
package com.samsung.android.knox.accounts;

import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** Addition black- and whitelists start empty; the supported types are the platform's account types. */
public class DeviceAccountPolicy {

    private final Context context;
    private final Map<String, Set<String>> blackLists = new ConcurrentHashMap<>();
    private final Map<String, Set<String>> whiteLists = new ConcurrentHashMap<>();

    public DeviceAccountPolicy(Context context) {
        this.context = context;
    }

    private static Set<String> entries(Map<String, Set<String>> lists, String accountType) {
        return lists.computeIfAbsent(accountType, type -> Collections.synchronizedSet(new LinkedHashSet<>()));
    }

    public List<String> getSupportedAccountTypes() {
        List<String> types = new ArrayList<>();
        for (AuthenticatorDescription description : AccountManager.get(context).getAuthenticatorTypes()) {
            types.add(description.type);
        }
        return types;
    }

    public boolean addAccountsToAdditionBlackList(String accountType, List<String> accounts) {
        entries(blackLists, accountType).addAll(accounts);
        return true;
    }

    public boolean clearAccountsFromAdditionBlackList(String accountType) {
        blackLists.remove(accountType);
        return true;
    }

    /** One entry for this administrator, or none when nothing is blacklisted for the type. */
    public List<AccountControlInfo> getAccountsFromAdditionBlackLists(String accountType) {
        List<AccountControlInfo> result = new ArrayList<>();
        Set<String> entries = blackLists.get(accountType);
        if (entries != null && !entries.isEmpty()) {
            AccountControlInfo info = new AccountControlInfo();
            info.adminPackageName = context.getPackageName();
            info.entries = new ArrayList<>(entries);
            result.add(info);
        }
        return result;
    }

    public boolean addAccountsToAdditionWhiteList(String accountType, List<String> accounts) {
        entries(whiteLists, accountType).addAll(accounts);
        return true;
    }

    public boolean removeAccountsFromAdditionWhiteList(String accountType, List<String> accounts) {
        entries(whiteLists, accountType).removeAll(accounts);
        return true;
    }
}
