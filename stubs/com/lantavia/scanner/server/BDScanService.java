// Stand-in for a part of the antivirus SDK that the agent's copy of it lacks: the scan engine's service; there is no scan engine here, so it takes no binding.
package com.lantavia.scanner.server;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class BDScanService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
