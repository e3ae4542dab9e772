/*
 * An immutable pair of a job name and the Scope2 the job belongs to. Jobs share it to find their
 * scope.
 */
package javascript.engine;

/**
 * Encapsulates basic information about a JavaScript job.
 */
public class JobInfo {

    private final String    name;
    private final Scope2    scope;

    public JobInfo(String name, Scope2 scope) {
        this.name = name;
        this.scope = scope;
    }

    public Scope2 getScope() {
        return scope;
    }

    public String getName() {
        return name;
    }
}
