// Stand-in for the agent's JobIntentService base that no registry serves: work whose lease the platform has already withdrawn is dropped instead of crashing the service.
package androidx.core.app;

public abstract class SafeJobIntentServiceImpl extends JobIntentService {

    @Override
    GenericWorkItem dequeueWork() {
        try {
            return super.dequeueWork();
        } catch (SecurityException e) {
            return null;
        }
    }
}
