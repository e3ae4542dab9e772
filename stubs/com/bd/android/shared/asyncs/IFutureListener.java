// Stand-in for a part of the antivirus SDK that the agent's copy of it lacks.
package com.bd.android.shared.asyncs;

public interface IFutureListener<V> {
    void onResult(V result, int status);
}
