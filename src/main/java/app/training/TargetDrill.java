package app.training;

/**
 * Base for target drills; recoil tells whether shots are detected from recoil, as in live fire.
 */
abstract class TargetDrill extends Drill {
    /**
     * False unless a subclass sets it; supportsRecoil reports it unchanged.
     */
    protected boolean recoil = false;

    @Override
    public boolean supportsRecoil() {
        return recoil;
    }
}
