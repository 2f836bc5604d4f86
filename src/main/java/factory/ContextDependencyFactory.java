/*
 * Dependency-injection factory that builds a Manager from a Context and an Engine. It asks both
 * providers afresh and returns a new Manager on every get call.
 */
package factory;

import android.content.Context;

import di.Factory;
import inject.Provider;

public final class ContextDependencyFactory implements Factory < Manager >
{
    private final Provider<Context> contextProvider;
    private final Provider<Engine> engineProvider;
    
    public ContextDependencyFactory (Provider<Context > contextProvider, Provider<Engine> engineProvider)
    {
        this.contextProvider = contextProvider;
        this.engineProvider = engineProvider;
    }
    
    /**
     * Static creator, equivalent to calling the constructor.
     */
    public static ContextDependencyFactory create (Provider<Context> contextProvider, Provider<Engine> engineProvider)
    {
        return new ContextDependencyFactory(contextProvider, engineProvider);
    }
    
    @Override
    public Manager get ()
    {
        return new Manager (contextProvider.get (), (Engine) engineProvider.get ());
    }
}
