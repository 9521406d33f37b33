/*
 * Tests the ThreadPoolManager singleton through reflection on its private instance, executor and
 * cache fields. Clearing instance lets each case build a new pool, and tearDown shuts down the
 * current pool so no worker threads outlive a test. The cases check the pool size rule and that
 * execute hands each RequestPacket the shared cache, server address and listener before running
 * it.
 */
package com.android.dyoptisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Hashtable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

public class ThreadPoolManagerTest {
    private static Field field(String name) throws Exception {
        Field field = ThreadPoolManager.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** A new pool, as if getInstance had never been called. */
    private static ThreadPoolManager fresh(int threadCount) throws Exception {
        // With the static field cleared, the next getInstance constructs a new manager from
        // threadCount.
        field("instance").set(null, null);
        return ThreadPoolManager.getInstance(threadCount);
    }

    private static ThreadPoolExecutor executor(ThreadPoolManager manager) throws Exception {
        return (ThreadPoolExecutor) field("executor").get(manager);
    }

    @After
    public void tearDown() throws Exception {
        // getInstance returns the existing pool whatever its argument, as the size test shows, so
        // this shuts down the pool the test used.
        executor(ThreadPoolManager.getInstance(0)).shutdownNow();
        field("instance").set(null, null);
    }

    @Test
    public void poolSizeIsClampedAndSetOnce() throws Exception {
        // requested size, pool size
        int[][] sizes = {{-3, 5}, {0, 5}, {1, 1}, {10, 10}, {11, 10}};
        // Values of 0 or below fall back to 5 and values above 10 are capped at 10, e.g. 11 gives
        // 10; core and maximum size always match.
        for (int[] size : sizes) {
            ThreadPoolManager manager = fresh(size[0]);
            assertEquals("size " + size[0], size[1], executor(manager).getCorePoolSize());
            assertEquals(size[1], executor(manager).getMaximumPoolSize());
            executor(manager).shutdownNow();
        }
        ThreadPoolManager manager = fresh(2);
        // A later getInstance ignores its argument: the pool keeps the size 2 it was built with.
        assertSame(manager, ThreadPoolManager.getInstance(8));
        assertEquals(2, executor(manager).getCorePoolSize());
    }

    @Test
    public void executeHandsCacheServerAndListenerBeforeRunning() throws Exception {
        final ThreadPoolManager manager = fresh(2);
        NetworkListener listener = new NetworkListener() {
        };
        manager.setNetworkListener(listener);
        manager.setServer("127.0.0.1", 8080);
        final Hashtable<?, ?> cache = (Hashtable<?, ?>) field("cache").get(manager);
        final CountDownLatch done = new CountDownLatch(2);
        final Object[][] seen = new Object[2][];
        for (int i = 0; i < 2; i++) {
            final int index = i;
            manager.execute(new RequestPacket() {
                @SuppressWarnings("unchecked")
                public void run() {
                    // The packet reads these fields inside run, so they must be set before the
                    // pool runs it.
                    seen[index] = new Object[] {this.cache, host, port, networkListener};
                    this.cache.put("key" + index, "value");
                    done.countDown();
                }
            });
        }
        // execute(null) must not throw, and the two packets queued before it still complete.
        manager.execute(null);
        assertTrue(done.await(5, TimeUnit.SECONDS));
        for (Object[] packet : seen) {
            assertSame(cache, packet[0]);
            assertEquals("127.0.0.1", packet[1]);
            assertEquals(8080, packet[2]);
            assertSame(listener, packet[3]);
        }
        // Both packets wrote into the manager's own cache object, shown by assertSame above.
        assertEquals(2, cache.size());

        manager.removeFromCache("key0");
        // Removing a key that is absent must not throw.
        manager.removeFromCache("missing");
        assertFalse(cache.containsKey("key0"));
        assertTrue(cache.containsKey("key1"));
    }
}
