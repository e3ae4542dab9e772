// Stand-in for a part of the zenvovo IMDA SDK that the agent's copy of it lacks.
package com.zenvovo.imda.sdk.client.callbacks;

import com.zenvovo.imda.sdk.common.MdaEvent;

public interface IMdaEventsListener {
    void onEvent(MdaEvent event);
}
