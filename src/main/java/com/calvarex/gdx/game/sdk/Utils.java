/*
 * Text output service reached through Sdk.utils; each method takes one string.
 */
package com.calvarex.gdx.game.sdk;

public interface Utils {
    void print(String text);

    void toast(String text);
}
