package ui.applystatus;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ApplyLog {
    private static final Logger LOG;

    static {
        // The logger is named after KickoffPresenter, so its output appears under that class name.
        LOG = LoggerFactory.getLogger(KickoffPresenter.class);
    }

    public static final Logger getLogger15() {
        return LOG;
    }
}
