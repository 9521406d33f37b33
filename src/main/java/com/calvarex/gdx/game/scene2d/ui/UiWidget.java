package com.calvarex.gdx.game.scene2d.ui;

import com.calvarex.gdx.game.scene2d.Screen;
import com.calvarex.gdx.game.scene2d.ViewGroup;

/**
 * The root of a parsed layout (UiParser); also the base of views that want one.
 */
public class UiWidget extends ViewGroup {

    public UiWidget(Screen screen) {
        super(screen);
    }

    public ViewGroup findViewGroupByName(String name) {
        return (ViewGroup) findViewByName(name);
    }
}
