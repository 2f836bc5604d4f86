/*
 * Wraps a name and version as a LibraryDependency, registered under LibraryDependency.class.
 */
package app.components;

public abstract class LibraryComponent {
    public static k5.d_2 create(String name, String version) {
        return k5.d_2.g(LibraryDependency.create(name, version), LibraryDependency.class);
    }

}
