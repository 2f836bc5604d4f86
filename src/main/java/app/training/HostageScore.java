/*
 * A nudge with id 106 that matches a drill-38 session with at least two shots, where drill shots
 * are 20% or more of all shots, provided it hasn't been shown before. matches stores the count and
 * ratio that getText then reads, so it must run first.
 */
package app.training;

class HostageScore extends Nudge {

	int hostagesSaved;
	double ratio;

	HostageScore() {
		nudgeId = 106;
	}

	@Override
	public String getText() {

		percentage = 0;

		// The ratio picks the first threshold it reaches: 0.45 gives 95, and 0.30 gives 85.
		if (ratio >= 0.85) {
			percentage = 99;
		}
		else if (ratio >= 0.63) {
			percentage = 98;
		}
		else if (ratio >= 0.51) {
			percentage = 97;
		}
		else if (ratio >= 0.50) {
			percentage = 96;
		}
		else if (ratio >= 0.40) {
			percentage = 95;
		}
		else if (ratio >= 0.33) {
			percentage = 90;
		}
		else if (ratio >= 0.25) {
			percentage = 85;
		}
		else if (ratio >= 0.20) {
			percentage = 80;
		}

		return "You saved " + hostagesSaved + " advanced  hostages, which is better than " + percentage + " of new users!";
	}

	@Override
	public boolean matches(Session target) {

		int shotCount = target.getShotCount();
		hostagesSaved = target.getDrillShotCount();
		// The float cast avoids integer division, so 3 of 10 shots gives 0.3 rather than 0.
		ratio = (float) hostagesSaved / shotCount;

		if (ratio < 0.2) {
			return false;
		}

		if (Nudge.wasShown(nudgeId)) {
			return false;
		}

		if (target.drillId != 38) {
			return false;
		}

		if (target.shots.size() < 2) {
			return false;
		}

		return true;
	}
}
