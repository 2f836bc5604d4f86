package executor;

import java.util.concurrent.ScheduledExecutorService;

public abstract class ExecutorSupplierHolder
{

    public interface ExecutorSupplier
    {
        ScheduledExecutorService getExecutor();
    }
    
    /**
     * Created on the first getSupplier call and only touched under the class lock, so every caller
     * shares one instance.
     */
    private static ExecutorSupplier supplier = null;

    /**
     * Synchronized to avoid creating two executor suppliers at the same time.
     */
    public static synchronized ExecutorSupplier getSupplier ()
    {
        if ( supplier == null )
        {
            supplier = new DefaultExecutorSupplier();
        }
        
        return supplier;
    }
}
