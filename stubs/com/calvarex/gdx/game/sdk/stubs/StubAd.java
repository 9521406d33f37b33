package com.calvarex.gdx.game.sdk.stubs;

import com.badlogic.gdx.Gdx;
import com.calvarex.gdx.game.sdk.Ad;
import com.calvarex.gdx.game.sdk.Sdk;

/**
 * Stand-in for the ad service, which is not here: exiting ends the app, "more games" only says
 * that there is no ad service.
 */
public class StubAd implements Ad {
    @Override
    public void exitGame() {
        Gdx.app.exit();
    }

    @Override
    public void moreGame() {
        if (Sdk.utils != null)
            Sdk.utils.toast("No ad service");
    }
}
