package selsavex;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Ejecuta las tareas en a lo mas maxHilos hilos a la vez y permite esperar a que terminen todas.
 */
public class ThreadPoolExec 
{
    private ExecutorService pool;
    
    public ThreadPoolExec(int maxHilos)
    {
        // maxHilos must be at least 1, or newFixedThreadPool throws IllegalArgumentException.
        pool = Executors.newFixedThreadPool(maxHilos);
    }
    
    public void ejecutarEnPool(Runnable tarea)
    {
        pool.execute(tarea);
    }
    
    /**
     * No admite mas tareas y espera hasta que hayan terminado todas las enviadas.
     */
    public void esperarEjecucionThreads() throws InterruptedException
    {
        // After shutdown, ejecutarEnPool throws RejectedExecutionException, so each instance
        // serves one batch only.
        pool.shutdown();
        pool.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
    }
}
