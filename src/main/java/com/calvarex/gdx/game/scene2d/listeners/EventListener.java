package com.calvarex.gdx.game.scene2d.listeners;

import com.calvarex.gdx.game.scene2d.View;
import com.calvarex.gdx.game.scene2d.events.InputEvent;

/**
 * Receives the touches of one view: the touch-down that hit the view or one of its descendants,
 * then the drags and the release of that pointer. target = the view the listener was added to,
 * (x, y) = the touch in target's local coordinates.
 */
public abstract class EventListener {

    public abstract void handle(InputEvent event, View target, float x, float y);
}
