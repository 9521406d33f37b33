/*
 * Drives AndroidLauncher from create to destroy under Robolectric, with the libGDX Android backend
 * instrumented and its application shadowed so the game runs on its own frames. The test first
 * checks the services and config the launcher installs and the connectivity receiver AppConfig
 * registers. It then polls the game's current screen for up to 30 s and, after destroy, the save
 * file for up to 10 s, since both come from the game's loop thread. The finally block waits for
 * AppConfig's request thread before the proxy properties are removed.
 */
package com.calvarex.llk;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.calvarex.gdx.game.sdk.Sdk;
import com.calvarex.gdx.game.sdk.stubs.StubAd;
import com.calvarex.gdx.game.sdk.stubs.StubPay;
import com.calvarex.gdx.game.sdk.stubs.StubStats;
import com.calvarex.llk.screen.LevelChoose;
import com.priratix.appservice.AppConfig;
import com.priratix.config.PriraTixConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;

/**
 * The Android start through its whole lifecycle: the launcher joins the services, the config and
 * AppConfig, and the game reaches the level map on its own (headless) frames. AppConfig's requests
 * go to a closed local port through the JVM's proxy settings.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAndroidApplication.class, instrumentedPackages = "com.badlogic.gdx.backends.android")
public class AndroidLauncherTest {
    @Test
    public void startsTheGameWithItsParts() throws Exception {
        // Binding to port 0 and closing at once gives a local port that was free a moment ago, so
        // proxied requests fail quickly instead of leaving the machine.
        ServerSocket socket = new ServerSocket(0);
        socket.close();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(socket.getLocalPort()));
        // The save file sits under user.home, named by GameTestSupport.PREFS and GameData's class
        // name; deleting it first means the later exists check only passes on a save made in this
        // run.
        File save = new File(System.getProperty("user.home"), GameTestSupport.PREFS + GameData.class.getName());
        save.delete();
        try {
            // setup runs create, start, postCreate, resume and visible, which starts the game.
            ActivityController<AndroidLauncher> controller = Robolectric.buildActivity(AndroidLauncher.class).setup();
            assertTrue(Sdk.pay instanceof StubPay);
            assertTrue(Sdk.ad instanceof StubAd);
            assertTrue(Sdk.stats instanceof StubStats);
            assertTrue(Sdk.utils instanceof SdkUtils);
            assertFalse(PriraTixConfig.getConfig("appid").isEmpty());
            assertTrue("AppConfig listens for connectivity", shadowOf(RuntimeEnvironment.getApplication())
                    .hasReceiverForIntent(new Intent("android.net.conn.CONNECTIVITY_CHANGE")));

            // The shadow holds the libGDX application the launcher started, through which the
            // game's listener is reached.
            ShadowAndroidApplication shadow = Shadow.extract(controller.get());
            long end = System.currentTimeMillis() + 30000;
            while (!(GameTestSupport.screenOf(shadow.app.getApplicationListener()) instanceof LevelChoose)
                    && System.currentTimeMillis() < end) {
                Thread.sleep(100);
            }
            assertTrue(GameTestSupport.screenOf(shadow.app.getApplicationListener()) instanceof LevelChoose);
            // Destroying ends the game's loop, which pauses the game: the progress is saved.
            controller.pause().stop().destroy();
            // The save is written on the game's thread after destroy returns, hence the poll of up
            // to 10 s.
            for (int i = 0; i < 100 && !save.exists(); i++) {
                Thread.sleep(100);
            }
            assertTrue(save.exists());
        } finally {
            // AppConfig's request thread must have ended before the proxy goes.
            Field running = AppConfig.TaskUtils.class.getDeclaredField("running");
            running.setAccessible(true);
            for (int i = 0; i < 300 && (Boolean) running.get(null); i++) {
                Thread.sleep(100);
            }
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }
}
