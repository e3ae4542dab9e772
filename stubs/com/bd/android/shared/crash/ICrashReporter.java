// Stand-in for a part of the antivirus SDK that the agent's copy of it lacks.
package com.bd.android.shared.crash;

public interface ICrashReporter {
    void report(Throwable throwable);

    void log(String message);
}
