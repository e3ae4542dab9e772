package apn;

/**
 * The MVNO match type of a staged APN (the kickoff's APN item carries it as a number) and the
 * Android value it stands for. The codes follow the order of the script host's MvnoType (none,
 * SPN, IMSI, GID); an unknown code is NONE.
 */
public enum MvnoTypeValue {
    NONE(0, ""),
    SPN(1, "spn"),
    IMSI(2, "imsi"),
    GID(3, "gid");

    private final int enumCode;
    private final String mvnoType;

    MvnoTypeValue(int enumCode, String mvnoType) {
        this.enumCode = enumCode;
        this.mvnoType = mvnoType;
    }

    public static MvnoTypeValue fromEnumCode(int code) {
        for (MvnoTypeValue value : values()) {
            if (value.enumCode == code) {
                return value;
            }
        }
        return NONE;
    }

    public int getCode() {
        return enumCode;
    }

    public String getMvnoType() {
        return mvnoType;
    }
}
