package geofence;

/**
 * One alert rule of a fence as the geofence settings list it: the fence it watches, its place in
 * the fence's order, whether it fires on entering (otherwise on exit) and its label.
 */
public final class FenceRule {
    private final int fenceId;
    private final int sortOrder;
    private final boolean entering;
    private final String label;

    public FenceRule(final int fenceId, final int sortOrder, final boolean entering, final String label) {
        this.fenceId = fenceId;
        this.sortOrder = sortOrder;
        this.entering = entering;
        this.label = label;
    }

    public int getFenceId() {
        return fenceId;
    }

    /**
     * The rule's id as the alert list names it: its fence id.
     */
    public String getId() {
        return String.valueOf(fenceId);
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public boolean isEntering() {
        return entering;
    }

    public boolean isExit() {
        return !entering;
    }

    public String getLabel() {
        return label;
    }

    @Override
    public String toString() {
        return "FenceRule{fenceId=" + fenceId + ", sortOrder=" + sortOrder + ", entering=" + entering
                + ", label='" + label + "'}";
    }
}
