/*
 * Maps integer codes and case-insensitive names to protocols, falling back to UNKNOWN when nothing
 * matches; for example fromName("https") gives HTTPS, fromCode(1) gives HTTP, and fromCode(7)
 * gives UNKNOWN.
 */
package app.download3;

public enum Protocol
{
    UNKNOWN(-1),
    FTP(0),
    HTTP(1),
    HTTPS(2);
    private final int code;

    private Protocol(int code) {
        this.code = code;
    }

    public static Protocol fromCode(int codeToCheck)
    {
        for(Protocol protocol : values()) {
            if(protocol.code == codeToCheck) return protocol;
        }
        return UNKNOWN;
    }

    public static Protocol fromName(String name)
    {
        for(Protocol protocol : values()) {
            if(protocol.name().equalsIgnoreCase(name)) return protocol;
        }
        return UNKNOWN;
    }
}
