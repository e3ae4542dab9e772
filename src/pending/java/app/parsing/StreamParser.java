/*
 * Builds a new AppOpsManagerWrapper, has an AlarmHelper parse the stream through a
 * BaseMacRandomizationModule into it, and returns the filled wrapper.
 */
package app.parsing;

import app.source.BaseMacRandomizationModule;

import app.document.AppOpsManagerWrapper;

import java.io.InputStream;

import app.reader.AlarmHelper;

public class StreamParser {
    public static AppOpsManagerWrapper parse(InputStream stream) {
        AppOpsManagerWrapper appOpsManagerWrapper = new AppOpsManagerWrapper();
        new AlarmHelper().parse(new BaseMacRandomizationModule(stream), appOpsManagerWrapper);

        return appOpsManagerWrapper;
    }
}
