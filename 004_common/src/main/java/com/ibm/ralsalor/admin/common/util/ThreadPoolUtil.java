/*
 * Keeps one cached thread pool per context path, stored through GeneralUtil static data under KEY,
 * and runs tasks on it. allocateThreadPoolIfNeeded creates the pool eagerly, and getThreadPool
 * creates it lazily. Both check and create under the class lock, so these paths don't both store a
 * pool for the same path. shutdownThreadPool removes the entry before stopping the pool, so a
 * later getThreadPool with allocation on builds a fresh one. runAsync and the invoke methods all
 * fetch the pool through getThreadPool and allocate it if needed.
 */
package com.ibm.ralsalor.admin.common.util;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

/**
 * Extended functionality for thread pool handling.
 * Thread pool is per context path.
 */
public class ThreadPoolUtil extends com.ralsalor.common.util.ThreadPoolUtil {

    private static final Logger sLogger = Logger.getLogger(ThreadPoolUtil.class.getName());
    private static final String sClassName = ThreadPoolUtil.class.getName();

    /**
     * Key under which the pool is stored; each context path has its own entry under this key.
     */
    private static final String KEY = "ThreadPoolUtil.GeneralThreadPool";

    /**
     * Synchronized on the class, the same lock getThreadPool takes before allocating, so the
     * lookup and the store cannot interleave with that path.
     */
    public static synchronized void allocateThreadPoolIfNeeded(String pContextPath) {
        final String sourceMethod = "allocateThreadPoolIfNeeded";
        sLogger.entering(sClassName, sourceMethod, new Object[]{pContextPath});
        try {
        	ExecutorService threadPool = (ExecutorService) GeneralUtil.getStaticData(pContextPath, KEY);

            if (threadPool == null) {
            	allocateThreadPool(pContextPath);
            }
        } finally {
            sLogger.exiting(sClassName, sourceMethod);
        }
    }


    /**
     * Allocate a thread pool that will be used from all API instances.
     */

    public static void allocateThreadPool(String pContextPath) {
        final String sourceMethod = "allocateThreadPool";
        sLogger.entering(sClassName, sourceMethod, new Object[]{pContextPath});
        try {
        	// A cached pool creates threads on demand and reuses idle ones, with no fixed upper
        	// bound on their number.
        	ExecutorService threadPool = Executors.newCachedThreadPool(daemonThreadFactory);
        	GeneralUtil.setStaticData(pContextPath, KEY, threadPool);
        } catch (RuntimeException e) {
            sLogger.throwing(sClassName, sourceMethod, e);
            throw e;
        } finally {
            sLogger.exiting(sClassName, sourceMethod);
        }
    }
    
    /**
     * Shutdown thread pool.
     */
    public static void shutdownThreadPool(String pContextPath) {
        final String sourceMethod = "shutdownThreadPool";
        sLogger.entering(sClassName, sourceMethod, new Object[]{pContextPath});
        try {
            ExecutorService threadPool = (ExecutorService) GeneralUtil.getStaticData(pContextPath, KEY);
            if (threadPool != null) {
              //remove threadpool static object so no other threads use it.
                GeneralUtil.setStaticData(pContextPath, KEY, null);
                
                sLogger.finer(sourceMethod+" starts");
                
                threadPool.shutdown(); // Disable new tasks from being submitted
                sLogger.finer(sourceMethod+" shutdown requested");
                
                // Stops in two stages. Running tasks get up to 1 second to finish; then
                // shutdownNow interrupts them and up to 4 more seconds are allowed. The method can
                // block about 5 seconds before logging that the pool did not terminate.
                try {
                    // Wait a while for existing tasks to terminate
                    if (!threadPool.awaitTermination(1, TimeUnit.SECONDS)) {
                        threadPool.shutdownNow(); // Cancel currently executing tasks
                        sLogger.finer(sourceMethod+" shutdownNow requested");
                        // Wait a while for tasks to respond to being cancelled
                        if (!threadPool.awaitTermination(4, TimeUnit.SECONDS)){
                            sLogger.severe("ThreadPool did not terminate!");
                        }
                    }
                    sLogger.finer(sourceMethod+" done");
                } catch (InterruptedException ie) {
                    // (Re-)Cancel if current thread also interrupted
                    threadPool.shutdownNow();
                    // Preserve interrupt status
                    Thread.currentThread().interrupt();
                }
                
            }
        } catch (RuntimeException e) {
            sLogger.throwing(sClassName, sourceMethod, e);
            throw e;
        } finally {
            sLogger.exiting(sClassName, sourceMethod);
        }
    }

    /**
     * Same as the two-argument form with allocation on, so it returns a pool rather than null.
     */
    public static ExecutorService getThreadPool(String pContextPath) {
        return getThreadPool(pContextPath, true);
    }
    
    /**
     * With pAllocateIfNeeded false, this returns null when no pool is stored for the path.
     */
    public static ExecutorService getThreadPool(String pContextPath, boolean pAllocateIfNeeded) {
        final String sourceMethod = "getThreadPool";
        sLogger.entering(sClassName, sourceMethod, new Object[]{pContextPath, pAllocateIfNeeded});
        try {
        	ExecutorService threadPool = (ExecutorService) GeneralUtil.getStaticData(pContextPath, KEY);
            // Double-checked lookup: the unlocked lookup is the fast path. The lookup is repeated
            // under the lock because another thread may have allocated a pool in the meantime.
            if (threadPool == null && pAllocateIfNeeded) {
                synchronized (ThreadPoolUtil.class) {
                    threadPool = (ExecutorService) GeneralUtil.getStaticData(pContextPath, KEY);
                    if (threadPool == null) {
                        // Lazy allocation here is logged at severe level even though it succeeds.
                        sLogger.severe("No thread pool found. Allocate a new one!");
                        allocateThreadPool(pContextPath);
                        threadPool = (ExecutorService) GeneralUtil.getStaticData(pContextPath, KEY);
                    }
                }
            }
            return threadPool;
        } catch (RuntimeException e) {
            sLogger.throwing(sClassName, sourceMethod, e);
            throw e;
        } finally {
            sLogger.exiting(sClassName, sourceMethod);
        }
    }

    public static void runAsync(Runnable runnable, String pContextPath) {
    	ExecutorService service = getThreadPool(pContextPath);
    	service.execute(runnable);
    }

    /**
     * Runs the timed invokeAll on a one-element list, so it blocks until the task finishes or the
     * timeout passes, and a task still running at the timeout is cancelled. invokeAll returns one
     * Future per task, so element 0 belongs to this task.
     */
    public static <T> Future<T> invokeAsync(Callable<T> pTask, long pTimeoutInMilliSec, String pContextPath) throws InterruptedException {
        List<Future<T>> result = invokeAllAsync(Collections.singletonList(pTask), pTimeoutInMilliSec, pContextPath);         
        if(result.size() > 0) { 
            return result.get(0); 
        } else { 
            return null; 
        } 
    }
    
    /**
     * Blocks until every task has completed, either normally or by exception.
     */
    public static <T> List<Future<T>> invokeAllAsync(Collection<? extends Callable<T>> pTasks, String pContextPath) throws InterruptedException{
    	ExecutorService service = getThreadPool(pContextPath);
    	return service.invokeAll(pTasks);
    }
    
    /**
     * Blocks for up to pTimeoutInMilliSec; tasks not finished by then are cancelled, and their
     * Futures report cancellation.
     */
    public static <T> List<Future<T>> invokeAllAsync(Collection<? extends Callable<T>> pTasks, long pTimeoutInMilliSec, String pContextPath) throws InterruptedException {
        ExecutorService service = getThreadPool(pContextPath);
        return service.invokeAll(pTasks, pTimeoutInMilliSec, TimeUnit.MILLISECONDS);
    }
}
