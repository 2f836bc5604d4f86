/*
 * Default ExecutorSupplier used by ExecutorSupplierHolder. Each getExecutor call asks
 * ExecutorFactory for a scheduled executor with size 1 and the default thread factory.
 */
package executor;

import threading.ExecutorFactory;
import threading.ThreadFactories;

import java.util.concurrent.ScheduledExecutorService;

final class DefaultExecutorSupplier implements ExecutorSupplierHolder.ExecutorSupplier
{
    DefaultExecutorSupplier ()
    {
    }

    @Override
    public final ScheduledExecutorService getExecutor ()
    {
        return ExecutorFactory.getInstance ().createScheduledExecutor (1, ThreadFactories.DEFAULT);
    }
}
