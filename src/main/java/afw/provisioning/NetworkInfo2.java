package afw.provisioning;

/**
 * A work account that account creation added: its name and its account type, as the account
 * manager names them.
 */
public final class NetworkInfo2 {
    private final String name;
    private final String type;

    public NetworkInfo2(String name, String type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    @Override
    public String toString() {
        return "Account{name=" + name + ", type=" + type + '}';
    }
}
