package com.calvarex.llk;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.calvarex.gdx.game.sdk.Sdk;
import com.calvarex.gdx.game.sdk.Utils;
import com.calvarex.gdx.game.sdk.stubs.StubAd;
import com.calvarex.gdx.game.sdk.stubs.StubPay;
import com.calvarex.gdx.game.sdk.stubs.StubStats;

/**
 * Desktop example: the real game in a 540x960 window with the stand-in services. Internal files
 * are read relative to the working directory, so it runs from src/main/assets:
 * mvn -q test-compile exec:exec
 */
public class DesktopLauncher {
    public static void main(String[] args) {
        Sdk.pay = new StubPay();
        Sdk.ad = new StubAd();
        Sdk.stats = new StubStats();
        Sdk.utils = new Utils() {
            @Override
            public void print(String text) {
                System.out.println(text);
            }

            @Override
            public void toast(String text) {
                System.out.println(text);
            }
        };
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("LLK");
        config.setWindowedMode(540, 960);
        new Lwjgl3Application(new LLK(), config);
    }
}
