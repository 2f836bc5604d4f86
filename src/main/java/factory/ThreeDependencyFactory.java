/*
 * Dependency-injection factory that builds a new Engine on each get call from a Context and two
 * Storage providers, queried in that order.
 */
package factory;

import android.content.Context;

import di.Factory;
import inject.Provider;
import storage.Storage;

public final class ThreeDependencyFactory implements Factory<Engine>
{
    private final Provider<Context> contextProvider;
    private final Provider<Storage> storageProvider;

    /**
     * Supplies the third Engine argument. The constructor stores its second Storage parameter here
     * and its first in storageProvider, so swapping them swaps the Engine's two Storage arguments.
     */
    private final Provider<Storage> variableComponent;
    public ThreeDependencyFactory (Provider<Context> contextProvider, Provider < Storage > first, Provider < Storage > second)
    {
        this.contextProvider = contextProvider;
        storageProvider = first;
        variableComponent = second;
    }

    public static ThreeDependencyFactory create (Provider < Context > contextProvider, Provider < Storage > storageProvider, Provider < Storage > variableComponent)
    {
        return new ThreeDependencyFactory(contextProvider, storageProvider, variableComponent);
    }

    @Override
    public Engine get ()
    {
        // This returns a new Engine that takes in three values.
        return new Engine (contextProvider.get (), (Storage) storageProvider.get (), (Storage) variableComponent.get ());
    }
}
