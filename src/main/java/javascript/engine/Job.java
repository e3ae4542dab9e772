/*
 * Base class for any unit of work run against a Scope2. It keeps the JobInfo, which supplies the
 * scope and the name, and a per-scope invocation number that is used only in toString.
 */
package javascript.engine;

/**
 * A base class for JavaScript jobs scheduled for execution.
 * @see JobFactory
 */
public abstract class Job {

    private final JobInfo jobInfo;
    private final int jobId;

    public Job(JobInfo jobInfo) {
        this.jobInfo = jobInfo;
        // Construction consumes the scope's next invocation number, so the first job in a scope is
        // 1, the next is 2, and so on.
        this.jobId = jobInfo.getScope().nextInvocationId();
    }

    public JobInfo getJobInfo() {
        return jobInfo;
    }

    public Scope2 getScope() {
        return jobInfo.getScope();
    }

    public String getName() {
        return jobInfo.getName();
    }

    @Override
    public String toString() {
        return String.format("JavaScript job '%d' in scope '%d'", jobId, jobInfo.getScope().getJobId());
    }

    public abstract Object execute();
}
