package app.catalog;

/**
 * When a catalog app's script runs; the id is the catalog's "ScriptType" number and the value
 * stored in the script execution table. Unknown numbers are UNDEFINED (such scripts are skipped).
 */
public enum ScriptType {
    UNDEFINED(0, "undefined"),
    PRE_INSTALL(1, "pre-install"),
    POST_INSTALL(2, "post-install");

    public static final Companion Companion = new Companion();

    private final int id;
    private final String text;

    ScriptType(int id, String text) {
        this.id = id;
        this.text = text;
    }

    public int getId() {
        return id;
    }

    /**
     * How the logs name the script ("pre-install").
     */
    public String friendlyText() {
        return text;
    }

    public static final class Companion {
        private Companion() {
        }

        public ScriptType fromId(int id) {
            for (ScriptType type : values()) {
                if (type.id == id) {
                    return type;
                }
            }
            return UNDEFINED;
        }
    }
}
