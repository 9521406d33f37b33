package com.calvarex.gdx.game.sdk.stubs;

import com.calvarex.gdx.game.sdk.Stats;

/**
 * Stand-in for the analytics service, which is not here: it only counts the events.
 */
public class StubStats implements Stats {
    public int shown, paid;

    @Override
    public void showEvent() {
        shown++;
    }

    @Override
    public void payEvent() {
        paid++;
    }
}
