package alvevel;

import java.util.ArrayList;
import java.util.List;

/**
 * The out-of-contact policy: its actions, in the order of their alarms.
 */
public class AlveVelPolicy {

    private List<AlveVelAction> actions = new ArrayList<>();

    public List<AlveVelAction> getActions() {
        return actions;
    }

    public void setActions(List<AlveVelAction> actions) {
        this.actions = actions;
    }

    /**
     * The script of the action at the given index (the alarm id).
     */
    public String getScriptFileName(int index) {
        return actions.get(index).getScriptFileName();
    }

    @Override
    public String toString() {
        return "AlveVelPolicy{actions=" + actions + '}';
    }
}
