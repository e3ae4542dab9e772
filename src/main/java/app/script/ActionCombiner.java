package app.script;

public final class ActionCombiner {

    private ActionCombiner() {
    }

    // Returns a callback that forwards each result to all given callbacks in order.
    public static ScriptResultCallback combine(final ScriptResultCallback...actions) {
        // With no callbacks the result is dropped. An exception from one callback skips the later
        // ones.
        return result -> {
            for (ScriptResultCallback callback : actions) {
                callback.onResult(result);
            }
        };
    }
}
