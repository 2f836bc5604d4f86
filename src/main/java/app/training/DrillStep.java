package app.training;

import zentatix.ZentaTix;

/**
 * One row of a drill's flat step list (Drill.getFlatSteps): a numbered shot, an instruction or a
 * misfire. kind 1 is a shot row, 2 a misfire or extra shot, 3 an instruction message.
 */
public class DrillStep {
    public Shot shot;
    public String label = "";
    /**
     * 0 until set, which is none of the kinds 1 to 3.
     */
    public int kind = 0;
    public String ruleLabel = "";
    public String command = "";
    public int index = 0;
    public int shotCount = 0;
    public int sequenceNumber = 0;
    public int stepNumber = 0;
    public int repeatIndex = 0;
    public boolean active = false;
    public boolean empty = false;
    public boolean isAction = false;
    public boolean bestShot = false;
    public boolean badShot = false;
    public boolean fastTime = false;
    public boolean slowTime = false;
    public boolean isZentaTix = false;
    public ZentaTix zentaTix;
}
