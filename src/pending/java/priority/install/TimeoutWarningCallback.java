package priority.install;

/* Function reference that alerts an admin when the installation timeout has occurred */
final class TimeoutWarningCallback extends ii.q_2 implements hi.l_2 {
    TimeoutWarningCallback(final Object receiver) {
        super(1, receiver, PriorityInstallManager.class,
                "reportInstallationTimeoutWarningMessage", "reportInstallationTimeoutWarningMessage(J)V", 0);
    }

    @Override
    public Object invoke(final Object object) {
        // The timer passes the elapsed time as a boxed Number. It is unboxed to long and forwarded
        // to reportInstallationTimeoutWarningMessage.
        invoke(((Number) object).longValue());
        return qh.e0_2.a;
    }

    public final void invoke(final long totalMilliseconds) {
        ((PriorityInstallManager) this.receiver).reportInstallationTimeoutWarningMessage(totalMilliseconds);
    }
}
