/*
 * Drill with id -1, blank title and description, remote start, and a scoreShot that ignores shots.
 */
package app.training;

class EmptyDrill extends ArcheryDrill {

    EmptyDrill() {
        super();
        drillId = -1;
        title = "";
        description = "";
        remoteStart = true;
    }

    @Override
    public void scoreShot(Shot s, float score) {

    }

}
