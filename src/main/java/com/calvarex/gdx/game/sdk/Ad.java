/*
 * Ad service reached through Sdk.ad; both calls take and return nothing.
 */
package com.calvarex.gdx.game.sdk;

public interface Ad {
    void exitGame();

    void moreGame();
}
