package com.calvarex.gdx.game.scene2d.listeners;

import com.calvarex.gdx.game.scene2d.View;
import com.calvarex.gdx.game.scene2d.events.InputEvent;

/**
 * clicked: a touch went down on the view and is released over it (nothing above it there).
 */
public abstract class ClickListener extends EventListener {

    @Override
    public void handle(InputEvent event, View target, float x, float y) {
        if (event.getType() == InputEvent.Type.touchUp && event.isOver()) {
            clicked(event, target, x, y);
        }
    }

    public void clicked(InputEvent event, View target, float x, float y) {
    }
}
