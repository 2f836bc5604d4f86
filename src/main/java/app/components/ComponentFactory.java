/*
 * Singleton factory that builds a UserAgentInfo from the container's set of LibraryDependency
 * values and the LibraryRegistry singleton.
 */
package app.components;

final class ComponentFactory implements k5.g_2 {
    private static final ComponentFactory INSTANCE = new ComponentFactory();

    private ComponentFactory() {
    }

    public static k5.g_2 getComponent() {
        return INSTANCE;
    }

    @Override
    public Object a(k5.e_2 container) {
        return new UserAgentInfo(container.b(LibraryDependency.class), LibraryRegistry.getInstance());
    }
}
