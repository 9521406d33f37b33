package com.calvarex.gdx.game.scene2d.ui;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.calvarex.gdx.game.scene2d.Screen;

/**
 * A label in libGDX's default font (15 px Liberation Sans), scaled to the font size.
 */
public class UiLabel extends UiLabelBMFont {
    // One default font per application.
    private static BitmapFont defaultFont;
    private static Application fontApp;

    public UiLabel(Screen screen) {
        super(screen, defaultFont());
    }

    private static BitmapFont defaultFont() {
        if (fontApp != Gdx.app) {
            fontApp = Gdx.app;
            defaultFont = new BitmapFont();
        }
        return defaultFont;
    }

    /** Font size in pixels. */
    public void setFontSize(int size) {
        fontScale = size / 15f;
        layout();
    }
}
