// Stand-in for the Samsung Knox SDK, which no registry serves: a device without the Knox service; what is set here is kept in memory and read back.
package com.samsung.android.knox.integrity;

import android.content.Context;

public class AttestationPolicy {

    public AttestationPolicy(Context context) {
    }

    /** Attestation needs Samsung's attestation service, absent here: refused. */
    public void startAttestation(String nonce) {
        throw new SecurityException("Knox attestation is not available on this device");
    }
}
