/*
 * Achievement nudge 105 for drill 37. matches works out the ratio of drill shots to total shots
 * and keeps it in savedRatio and hostagesSaved, and getText maps that kept ratio to a percentile
 * bracket, so matches must run before getText.
 */
package app.training;

class HostageRescueAchievement extends Nudge {
	int hostagesSaved;
	double savedRatio;

	HostageRescueAchievement() {
		nudgeId = 105;
	}

	@Override public String getText() {
		// Brackets are checked from the top down, and a ratio below 0.46 leaves percentage at 0;
		// for example, 7 of 9 (about 0.78) fails the 0.79 check and gets 91.
		percentage = 0;
		if (savedRatio == 1.0) percentage = 99;
		else if (savedRatio >= 0.85) percentage = 96;
		else if (savedRatio >= 0.8) percentage = 95;
		else if (savedRatio >= 0.79) percentage = 92;
		else if (savedRatio >= 0.75) percentage = 91;
		else if (savedRatio >= 0.7) percentage = 90;
		else if (savedRatio >= 0.69) percentage = 89;
		else if (savedRatio >= 0.66) percentage = 88;
		else if (savedRatio >= 0.6) percentage = 86;
		else if (savedRatio >= 0.56) percentage = 78;
		else if (savedRatio >= 0.50) percentage = 75;
		else if (savedRatio >= 0.46) percentage = 70;

		return "You saved " + hostagesSaved + " intermediate hostages, which is better than "
				+ percentage + " of new users!";
	}

	@Override public boolean matches(Session session) {
		int hostageShots = session.getShotCount();
		hostagesSaved = session.getDrillShotCount();
		// Zero shots with zero drill shots gives NaN, which fails the 0.46 check below.
		savedRatio = (float)hostagesSaved / (float)hostageShots;

		//** they should get at least 46% right and should not have seen this nudge
		if (!(savedRatio >= 0.46) || wasShown(nudgeId)) return false;
		if (session.drillId != 37) return false;

		//** require at least two shots
		if (session.shots.size() < 2) return false;
		return true;
	}
}
