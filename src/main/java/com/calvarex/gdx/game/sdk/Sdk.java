package com.calvarex.gdx.game.sdk;

/**
 * The services the game talks to, set by the launcher before the game starts.
 */
public class Sdk {
    public static Pay pay;
    public static Ad ad;
    public static Stats stats;
    public static Utils utils;
}
