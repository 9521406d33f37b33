package com.calvarex.gdx.game.sdk;

/**
 * Analytics: a pay offer was shown, a pay button was pressed.
 */
public interface Stats {
    void showEvent();

    void payEvent();
}
