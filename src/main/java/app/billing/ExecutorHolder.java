package app.billing;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

// Lazily created cached thread pool shared by the app; a new one replaces it
// once it has been shut down.
public final class ExecutorHolder {
    public static final ExecutorHolder instance = new ExecutorHolder();
    
    /**
     * volatile so the unsynchronized check sees a pool published by another thread.
     */
    private static volatile ExecutorService executor;

    private ExecutorHolder() {}

    public final ExecutorService getExecutor() {
        // fast-path read without sync
        if (executor == null || executor.isShutdown()) {
            synchronized (ExecutorHolder.class) {
                // Checked again under the lock so threads racing past the fast path create only
                // one pool.
                if (executor == null) {
                    executor = Executors.newCachedThreadPool();
                } else if (executor.isShutdown()) {
                    executor = Executors.newCachedThreadPool();
                }
            }
        }

        return executor == null ? Executors.newCachedThreadPool() : executor;
    }
}
