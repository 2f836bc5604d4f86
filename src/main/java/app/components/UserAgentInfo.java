/*
 * Builds a user-agent string of "name/version" entries separated by spaces. The dependencies given
 * at construction are formatted once, and those in LibraryRegistry are appended on each call.
 * getComponent registers ComponentFactory as the builder for UserAgentProvider, with a set of
 * LibraryDependency as its input.
 */
package app.components;

import java.util.Iterator;
import java.util.Set;

import k5.n_2;

/** Implementation of {@link UserAgentProvider}. */
public class UserAgentInfo implements UserAgentProvider {
    private final String userAgent;

    private final LibraryRegistry provider;

    UserAgentInfo(Set<LibraryDependency> libraries, LibraryRegistry provider) {
        userAgent = formatLibraries(libraries);
        this.provider = provider;
    }

    public static k5.d_2 getComponent() {
        return k5.d_2.a(UserAgentProvider.class)
                .b(n_2.g(LibraryDependency.class))
                .f(ComponentFactory.getComponent())
                .d();
    }

    /**
     * For dependencies a 1.0 and b 2, the result is "a/1.0 b/2", with no trailing space. An empty
     * set gives an empty string. Order follows the set's iteration order.
     */
    private static String formatLibraries(Set<LibraryDependency> libraries) {
        StringBuilder builder = new StringBuilder();
        Iterator<LibraryDependency> itr = libraries.iterator();
        while (itr.hasNext()) {
            LibraryDependency dependency = itr.next();
            builder.append(dependency.getLibraryName());
            builder.append('/');
            builder.append(dependency.getVersion());
            if (itr.hasNext()) {
                builder.append(' ');
            }
        }
        return builder.toString();
    }

    @Override
    public String getUserAgent() {
        // The registry is read on every call, so libraries added after construction still appear.
        // An empty registry returns the fixed base string unchanged.
        if (provider.getLibraries().isEmpty()) {
            return userAgent;
        }
        return userAgent + " " + formatLibraries(provider.getLibraries());
    }
}
