/*
 * Forwards only touch-down events to contact; the drags and release of that pointer are ignored.
 */
package com.calvarex.gdx.game.scene2d.listeners;

import com.calvarex.gdx.game.scene2d.View;
import com.calvarex.gdx.game.scene2d.events.InputEvent;

/**
 * contact: the view was touched (touch-down).
 */
public abstract class ContactListener extends EventListener {

    @Override
    public void handle(InputEvent event, View target, float x, float y) {
        if (event.getType() == InputEvent.Type.touchDown) {
            contact(event, target, x, y);
        }
    }

    public void contact(InputEvent event, View target, float x, float y) {
    }
}
