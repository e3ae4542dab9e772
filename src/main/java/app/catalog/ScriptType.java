package app.catalog;

/**
 * When a catalog app's script runs; the id is the catalog's "ScriptType" number and the value
 * stored in the script execution table. Unknown numbers are UNDEFINED (such scripts are skipped).
 */
public enum ScriptType {
    UNDEFINED(0),
    PRE_INSTALL(1),
    POST_INSTALL(2);

    public static final Companion Companion = new Companion();

    private final int id;

    ScriptType(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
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
