package app.components;

/** Provides helper method to obtain a version string. */
public abstract class VersionInfo {

    /** Get the version or null if its class is not available. */
    public static String getVersion() {
        // NoClassDefFoundError is caught so that callers get null, rather than an error, when the
        // class holding the version is absent at runtime.
        try {
            return da.d_2.f.toString();
        } catch (NoClassDefFoundError e) {
            return null;
        }
    }

}
