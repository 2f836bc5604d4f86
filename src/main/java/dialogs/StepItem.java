package dialogs;

/**
 * One ready-position step offered by AddStepDialog: the preset key, its shown label, and whether
 * it is the drill's current step.
 */
public class StepItem {

    public String position;
    public String label;
    /**
     * Off until the dialog marks the drill's current step.
     */
    public boolean selected = false;

    public StepItem(String position, String label) {
        this.position = position;
        this.label = label;
    }
}
