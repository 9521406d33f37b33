/*
 * Runs AppConfig's static entry points (onCreate, onResume and the connectivity broadcast) against
 * ConfigServerStub on the local host, with HTTP routed there through the http.proxyHost and
 * http.proxyPort system properties. The tests check the requests the stub records, AppConfig's
 * getters and the SharedPreferences file named after AppConfig's class. AppConfig keeps static
 * state, so setUp resets its finish field and tearDown clears the proxy and stops the stub.
 * Updates run in the background, so each test calls await before it asserts anything.
 */
package com.priratix.appservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** AppConfig against ConfigServerStub, reached through the JVM's HTTP proxy settings. */
@RunWith(RobolectricTestRunner.class)
public class AppConfigTest {
    private Activity activity;
    private SharedPreferences prefs;
    private ConfigServerStub server;
    /**
     * Whole days since the epoch in UTC, the unit the tests store under "update" and "payToday".
     */
    private final int today = (int) (System.currentTimeMillis() / 86400000);

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        prefs = activity.getSharedPreferences(AppConfig.class.getName(), 0);
        // finish is static; once set it stops further requests (see the end of the first test), so
        // a value left over from an earlier test would block fetching.
        field(AppConfig.class, "finish").set(null, false);
    }

    @After
    public void tearDown() {
        // Cleared so that later tests do not send HTTP to a stub that has stopped.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        if (server != null)
            server.stop();
    }

    private static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /**
     * Gives 1 to 24, so it matches the "time" + hour() key, while the times array is indexed from
     * 0.
     */
    private static int hour() {
        return Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 1;
    }

    /** Starts the stand-in with a strategy enabled only at this hour (or at every other hour). */
    private void serve(int level, int count, boolean enabledNow) throws Exception {
        boolean[] times = new boolean[24];
        // Every other hour gets the opposite value, so the result depends on the current hour
        // alone: at 14:xx, hour() is 15 and only times[14] is enabledNow.
        Arrays.fill(times, !enabledNow);
        times[hour() - 1] = enabledNow;
        server = new ConfigServerStub("Shenzhen", level, count, times);
        proxy(server.getPort());
    }

    private static void proxy(int port) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    /** Points the proxy at a port where nothing listens. */
    private static void unreachable() throws Exception {
        // Port 0 picks a free port; closing the socket at once leaves a port with no listener, so
        // connections through the proxy fail.
        ServerSocket socket = new ServerSocket(0);
        socket.close();
        proxy(socket.getLocalPort());
    }

    /** Waits for AppConfig's background update to end. */
    private static void await() throws Exception {
        // Checks the static running flag every 20 ms, up to 500 times (about 10 s), and fails if
        // it is still set.
        Field running = field(AppConfig.TaskUtils.class, "running");
        for (int i = 0; i < 500 && running.getBoolean(null); i++)
            Thread.sleep(20);
        assertFalse(running.getBoolean(null));
    }

    /** Caches a strategy as a fetch would, then lets AppConfig open it (an empty id fetches nothing). */
    private void cached(int count, boolean enabledNow) throws Exception {
        // commit writes before onCreate reads; an update of today makes the cache count as fresh.
        prefs.edit().clear().putInt("update", today).putInt("count", count)
                .putBoolean("time" + hour(), enabledNow).commit();
        AppConfig.onCreate("", activity);
        await();
    }

    @Test
    public void onCreateLooksUpTheCityAndCachesTheStrategy() throws Exception {
        serve(4, 2, true);
        AppConfig.onCreate("app1", activity);
        await();
        // Three requests with no city cached: a first GET, then the lookup path, then a POST with
        // the id and the city the lookup returned.
        assertEquals(3, server.requests.size());
        assertTrue(server.requests.get(0).startsWith("GET "));
        assertEquals("GET " + ConfigServerStub.LOOKUP_PATH, server.requests.get(1));
        String post = server.requests.get(2);
        assertTrue(post, post.startsWith("POST ") && post.contains("id=app1") && post.contains("data=Shenzhen"));
        assertEquals(4, AppConfig.getLevel());
        assertEquals(2, AppConfig.getCount());
        assertTrue(AppConfig.isEnable());
        assertEquals("Shenzhen", prefs.getString("city", ""));
        assertEquals(today, prefs.getInt("update", 0));

        // Finished: later updates ask nothing.
        AppConfig.onResume(activity);
        await();
        assertEquals(3, server.requests.size());
    }

    @Test
    public void cachedCityIsSentWithTheId() throws Exception {
        // With a city already cached for today, only the POST is expected, and it carries that
        // city.
        prefs.edit().putInt("update", today).putString("city", "Beijing").commit();
        serve(7, 3, false);
        AppConfig.onCreate("app2", activity);
        await();
        assertEquals(1, server.requests.size());
        String post = server.requests.get(0);
        assertTrue(post, post.startsWith("POST ") && post.contains("id=app2") && post.contains("city=Beijing"));
        assertEquals(7, AppConfig.getLevel());
        assertFalse(AppConfig.isEnable());
    }

    @Test
    public void unreachableServerKeepsTheCacheThenOnResumeFetches() throws Exception {
        // The failed fetch must leave the cached level and city as they were.
        prefs.edit().putInt("update", today).putInt("level", 3).putString("city", "Beijing").commit();
        unreachable();
        AppConfig.onCreate("app1", activity);
        await();
        assertEquals(3, AppConfig.getLevel());
        assertEquals("Beijing", prefs.getString("city", ""));

        serve(5, 1, true);
        AppConfig.onResume(activity);
        await();
        assertEquals(5, AppConfig.getLevel());
        assertEquals(1, AppConfig.getCount());
    }

    @Test
    public void connectivityBroadcastRefetches() throws Exception {
        unreachable();
        AppConfig.onCreate("app1", activity);
        await();
        assertEquals(0, AppConfig.getLevel());

        serve(6, 3, true);
        // The receiver runs when the main looper goes idle; with nothing cached it makes the same
        // three requests as a first start.
        activity.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        await();
        assertEquals(3, server.requests.size());
        assertEquals(6, AppConfig.getLevel());
    }

    @Test
    public void cacheIsClearedAfterAWeek() throws Exception {
        // Six days old still counts as a cache (level 2 is read), but a payToday from yesterday is
        // reset to 0.
        prefs.edit().putInt("update", today - 6).putInt("level", 2).putInt("payToday", today - 1).commit();
        AppConfig.onCreate("", activity);
        await();
        assertEquals(2, AppConfig.getLevel());
        assertEquals(0, prefs.getInt("payToday", -1));

        // At seven days the cache is dropped: the level falls to 0 and "update" is removed.
        prefs.edit().putInt("update", today - 7).commit();
        AppConfig.onCreate("", activity);
        await();
        assertEquals(0, AppConfig.getLevel());
        assertFalse(prefs.contains("update"));
    }

    @Test
    public void isClickFollowsCountAndSuccessClick() throws Exception {
        // count: click allowed before successClick, after it
        boolean[][] expected = {{false, false}, {true, false}, {true, false}, {true, true}};
        for (int count = 0; count <= 3; count++) {
            cached(count, true);
            assertEquals("count " + count, expected[count][0], AppConfig.isClick());
            AppConfig.successClick();
            assertEquals("count " + count, expected[count][1], AppConfig.isClick());
        }
        // successClick records payOnce and sets payToday to today.
        assertTrue(prefs.getBoolean("payOnce", false));
        assertEquals(today, prefs.getInt("payToday", 0));

        // Disabled at the current hour, the strategy allows no click even with a count of 3.
        cached(3, false);
        assertFalse(AppConfig.isEnable());
        assertFalse(AppConfig.isClick());
    }
}
