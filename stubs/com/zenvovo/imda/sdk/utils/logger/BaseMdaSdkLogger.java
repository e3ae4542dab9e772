// Stand-in for a part of the zenvovo IMDA SDK that the agent's copy of it lacks: the base of the SDK's loggers, which write stack traces as text.
package com.zenvovo.imda.sdk.utils.logger;

import java.io.PrintWriter;
import java.io.StringWriter;

abstract class BaseMdaSdkLogger implements IMdaSdkLogger {

    @Override
    public void x(Throwable ex) {
        x(ex.getMessage(), ex);
    }

    static String getStackTraceAsString(Throwable ex) {
        StringWriter writer = new StringWriter();
        ex.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
