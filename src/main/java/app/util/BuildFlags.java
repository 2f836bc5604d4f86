package app.util;

/**
 * Build and run flags, set for a release build: no debug, test or demo build, and every developer
 * switch off. Which app it is comes from the setting mantis.app that the build or the start gives
 * ("archery" or "shotgun"; none is the pistol and rifle app). The fields that name the build
 * (archery, isTestBuild, DEBUG) are read both as fields and through the methods; refresh() puts
 * them back to the build's values.
 */
public class BuildFlags {

    // What this build is.
    private static final boolean TEST_BUILD = false;
    private static final boolean DEBUG_BUILD = false;

    /**
     * Read once when the class loads; a property set later is seen only after refresh().
     */
    public static boolean archery = isApp("archery");
    private static boolean shotgun = isApp("shotgun");
    /**
     * Public and writable, so a change at run time lasts only until the next refresh().
     */
    public static boolean isTestBuild = TEST_BUILD;
    public static boolean DEBUG = DEBUG_BUILD;

    // Set while an activity of the app is resumed (BaseActivity).
    public static boolean appInForeground = false;

    // Amazon push: amazonBuild is set when the ADM library loads, amazonToken holds the
    // registration id.
    public static boolean amazonBuild = false;
    /**
     * Null until a registration id has been received.
     */
    public static String amazonToken = null;

    // Developer and test switches, all off in a release build.
    public static boolean forceArchery = false;
    public static boolean skipCalibration = false;
    public static boolean testingMode = false;
    public static boolean testMode = false;
    public static boolean testing = false;
    public static boolean testingUi = false;
    public static boolean remoteTesting = false;
    public static boolean simulated = false;
    public static boolean simulation = false;
    public static boolean simulatorMode = false;
    public static boolean emulated = false;
    public static boolean hideProgress = false;
    public static boolean ePacketMode = false;
    public static boolean hPacketMode = false;
    public static boolean hPacketFallback = false;
    public static boolean ignoreHPackets = false;
    public static boolean v1Mode = false;
    public static boolean v1 = false;
    public static boolean legacy = false;
    public static boolean developer = false;
    public static boolean bbx = false;
    public static boolean dfmx = false;
    public static boolean disableBbx = false;
    public static boolean isRevolverBuild = false;
    public static boolean dataFileMode = false;
    public static boolean debugLogging = false;
    public static boolean recordingCheckEnabled = false;
    public static boolean skipValidation = false;
    public static boolean relaxCadence = false;
    public static boolean routeToCalibrator = false;
    public static boolean simulateHRecords = false;
    public static boolean simulateCountedHRecords = false;
    public static boolean simulateERecords = false;
    public static boolean cyronorTimerDisabled = false;
    public static boolean useShortIds = false;
    public static boolean disableAnimations = false;
    public static boolean skipDeviceChecks = false;
    public static boolean bypassConnection = false;
    public static boolean offlineMode = false;

    /**
     * Called as the launcher and main screens start and resume, before their fragments read the
     * flags.
     */
    public static void refresh() {
        // Also puts back isTestBuild and DEBUG if anything changed them.
        archery = isApp("archery");
        shotgun = isApp("shotgun");
        isTestBuild = TEST_BUILD;
        DEBUG = DEBUG_BUILD;
    }

    public static boolean isArchery() {
        return archery;
    }

    private static boolean isApp(String app) {
        // With no property set, the default "" matches neither app, so the build is pistol and
        // rifle.
        return app.equals(System.getProperty("mantis.app", ""));
    }

    public static boolean isShotgun() {
        return shotgun;
    }

    public static boolean isPistolRifle() {
        // Pistol and rifle is the case where neither app property matched.
        return !isArchery() && !isShotgun();
    }

    /**
     * Target shooting is the pistol and rifle app.
     */
    public static boolean isTargetShooting() {
        return isPistolRifle();
    }

    public static boolean hasFirearms() {
        return isPistolRifle();
    }

    /**
     * The bow arsenal belongs to the archery build.
     */
    public static boolean isEnabled() {
        return isArchery();
    }

    // The archery (secondary) and shotgun (primary) device builds and their compact variant.
    public static boolean isPrimaryBuild() {
        return isShotgun();
    }

    public static boolean isSecondaryBuild() {
        return isArchery();
    }

    public static boolean isCompactBuild() {
        // Always false: there is no compact variant in this build.
        return false;
    }

    /**
     * The shotgun app's sensor: its detectors are the shotgun ones (DetectionAlgorithm).
     */
    public static boolean isSpecialDevice() {
        // True exactly for the shotgun app.
        return isShotgun();
    }

    /**
     * The archery app detects with the archery model (DetectionManager).
     */
    public static boolean isSimulator() {
        // True exactly for the archery app, not for an emulator.
        return isArchery();
    }

    public static boolean isTestBuild() {
        return isTestBuild;
    }

    public static boolean isTest() {
        return isTestBuild;
    }

    public static boolean isDemo() {
        return false;
    }

    public static boolean isDebug() {
        return DEBUG;
    }

    public static boolean isDebugBuild() {
        return DEBUG;
    }

    public static boolean isRelease() {
        // Release is the inverse of DEBUG, so setting DEBUG flips all four debug and release
        // checks.
        return !DEBUG;
    }

    public static boolean isReleaseBuild() {
        return !DEBUG;
    }

    public static boolean coursesEnabled() {
        return true;
    }

    public static boolean isCoursesEnabled() {
        return coursesEnabled();
    }

    public static boolean isNudgeEnabled() {
        return true;
    }

    public static boolean isTeamBattle() {
        return true;
    }

    public static boolean usesSqlIds() {
        return true;
    }

    public static boolean canEditSessions() {
        return false;
    }

    /**
     * Shot lists are loaded without the extras column.
     */
    public static boolean isExtrasEnabled() {
        // Always false, so shot lists never read the extras column.
        return false;
    }
}
