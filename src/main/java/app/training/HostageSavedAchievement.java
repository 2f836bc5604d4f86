/*
 * Follow-up achievement nudge 108 for drill 37, offered only after nudge 105 has been shown.
 * matches keeps the drill-shot ratio that getText later maps to a percentile bracket.
 */
package app.training;

class HostageSavedAchievement extends Nudge {
	int hostagesSaved;
	double savedRatio;

	HostageSavedAchievement() {
		nudgeId = 108;
	}

	@Override public String getText() {
		percentage = 0;
		// A ratio of 0.75 fails the 0.76 check and lands in the 0.73 bracket, giving 80; a ratio
		// under 0.6 stays at 0.
		if (savedRatio >= 1.0) percentage = 99;
		else if (savedRatio >= 0.85) percentage = 86;
		else if (savedRatio >= 0.80) percentage = 85;
		else if (savedRatio >= 0.76) percentage = 81;
		else if (savedRatio >= 0.73) percentage = 80;
		else if (savedRatio >= 0.70) percentage = 78;
		else if (savedRatio >= 0.66) percentage = 77;
		else if (savedRatio >= 0.62) percentage = 75;
		else if (savedRatio >= 0.6) percentage = 74;

		return "You saved " + hostagesSaved + " intermediate hostages, which is better than "
				+ percentage + " of new users!";
	}

	@Override public boolean matches(Session session) {
		int hostageShots = session.getShotCount();
		hostagesSaved = session.getDrillShotCount();
		savedRatio = (float)hostagesSaved / (float)hostageShots;

		// need to get x saved ratio and have been shown earlier nudge
		if (!(savedRatio >= 0.6) || !Nudge.wasShown(105)) return false;
		if (session.drillId != 37) return false;

		// A ratio of 0.85 or more qualifies even when shouldShowNudge returns false.
		return shouldShowNudge(nudgeId) || savedRatio >= 0.85;
	}
}
