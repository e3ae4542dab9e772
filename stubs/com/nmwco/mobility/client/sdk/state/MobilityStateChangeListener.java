// Stand-in for the state listener of NetMotion's Mobility client SDK, which comes with NetMotion's VPN app.
package com.nmwco.mobility.client.sdk.state;

import android.os.Bundle;

public interface MobilityStateChangeListener {
    void onStateUpdate(Bundle state);
}
