// Stand-in for androidx enterprise-feedback, which no registry serves: the service takes no binding, so states reach it only through onReceive.
package androidx.enterprise.feedback;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.Collection;

public abstract class KeyedAppStatesService extends Service {

    public abstract void onReceive(Collection<ReceivedKeyedAppState> states, boolean requestSync);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
