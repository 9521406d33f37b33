/*
 * On create, fills every Sdk slot, with the activity-backed SdkUtils for utils and stubs for pay,
 * ad and stats, then sets up the config client and starts AppConfig with the appid value before
 * initialize runs LLK.
 */
package com.calvarex.llk;

import android.os.Bundle;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.calvarex.gdx.game.sdk.Sdk;
import com.calvarex.gdx.game.sdk.stubs.StubAd;
import com.calvarex.gdx.game.sdk.stubs.StubPay;
import com.calvarex.gdx.game.sdk.stubs.StubStats;
import com.priratix.appservice.AppConfig;
import com.priratix.config.PriraTixConfig;

/** Android entry: sets up the SDK services and the config client, then runs LLK. */
public class AndroidLauncher extends AndroidApplication {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before initialize, so they are in place when the game starts.
        Sdk.utils = new SdkUtils(this);
        Sdk.pay = new StubPay();
        Sdk.ad = new StubAd();
        Sdk.stats = new StubStats();
        PriraTixConfig.init(this);
        AppConfig.onCreate(PriraTixConfig.getConfig("appid"), this);
        initialize(new LLK(), new AndroidApplicationConfiguration());
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppConfig.onResume(this);
    }
}
