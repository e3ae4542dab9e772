// Stand-in for a part of the zenvovo IMDA SDK that the agent's copy of it lacks: no identity service provider is validated on this device.
package com.zenvovo.imda.sdk;

import android.content.ComponentName;
import android.content.Context;

public final class MdaServiceValidator {

    private MdaServiceValidator() {
    }

    public static ComponentName getServiceComponentName(Context context) {
        return null;
    }
}
