// Stand-in for the Samsung Knox SDK, which no registry serves: a device without the Knox service; what is set here is kept in memory and read back.
package com.samsung.android.knox.accounts;

public class Account {

    private final String emailAddress;
    private final String domain;
    private final String user;
    private final String server;

    public Account(String emailAddress, String domain, String user, String server) {
        this.emailAddress = emailAddress;
        this.domain = domain;
        this.user = user;
        this.server = server;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public String getDomain() {
        return domain;
    }

    public String getUser() {
        return user;
    }

    public String getServer() {
        return server;
    }
}
