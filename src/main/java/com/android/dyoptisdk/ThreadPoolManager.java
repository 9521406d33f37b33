package com.android.dyoptisdk;

import java.lang.ref.WeakReference;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs RequestPacket tasks on a fixed-size thread pool held in a process-wide singleton.
 * getInstance sizes the pool only on the first call. setServer records an endpoint, and each later
 * execute stamps the task with that endpoint and the shared cache before submitting it, so
 * setServer must come before execute for a task to see it. removeFromCache drops an entry from
 * that same cache.
 */
final class ThreadPoolManager {
    private ThreadPoolManager(int threadCount) {
        executor = Executors.newFixedThreadPool(threadCount);
        pending = new LinkedList();
    }

    /**
     * Later calls return the existing instance and ignore threadCount. The count is clamped: 0 or
     * less gives 5 threads, and anything above 10 gives 10, so 25 yields 10.
     */
    static synchronized ThreadPoolManager getInstance(int threadCount) {
        if (null == instance) {
            if (threadCount <= 0) {
                instance = new ThreadPoolManager(5);
            } else if (threadCount <= 10) {
                instance = new ThreadPoolManager(threadCount);
            } else {
                instance = new ThreadPoolManager(10);
            }
        }
        
        return instance;
    }
    
    void setNetworkListener(NetworkListener listener) {
        RequestPacket.setNetworkListener(listener);
    }

    /** The server endpoint that execute hands to each later task. */
    synchronized void setServer(String host, int port) {
        this.host = host;
        this.port = port;
    }

    /**
     * Shares the instance lock with setServer, so a task gets either the old or the new host and
     * port, never a mix of the two.
     */
    synchronized void execute(RequestPacket task) {
        if (task != null && pending != null) {
            task.setCache(cache);
            task.setServer(host, port);
            // Only a weak reference is stored, so this list does not by itself keep tasks
            // reachable.
            pending.add(new WeakReference(task));
            executor.submit(task);
        }
    }
    
    /**
     * Hashtable rejects null keys, so a null key throws from get.
     */
    void removeFromCache(String key) {
        if (cache != null && cache.get(key) != null) {
            cache.remove(key);
        }
    }
    
    private Hashtable cache = new Hashtable();
    private ExecutorService executor;
    private String host;
    private int port;
    private LinkedList pending;
    private static ThreadPoolManager instance;
}
