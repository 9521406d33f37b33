/*
 * On touch-down, records where and when the touch started. The in-square flag is cleared by the
 * first drag that reaches 20 units from the start on either axis. On release, tap fires only if
 * the flag survived, less than 1.1 s passed and the release is over the view.
 */
package com.calvarex.gdx.game.scene2d.listeners;

import com.badlogic.gdx.utils.TimeUtils;
import com.calvarex.gdx.game.scene2d.View;
import com.calvarex.gdx.game.scene2d.events.InputEvent;

/**
 * tap: a press shorter than 1.1 s that never left the 40x40 tap square around its start
 * (libGDX GestureDetector's defaults) and is released over the view.
 */
public abstract class TapListener extends EventListener {
    /**
     * Half of the 40-unit tap square in viewport units, shared with GestureListener for its pan
     * threshold.
     */
    static final float HALF_TAP_SQUARE = 20;
    /**
     * 1.1 seconds in nanoseconds, compared with TimeUtils.nanoTime differences.
     */
    static final long LONG_PRESS = 1100000000L;
    private float downX, downY;
    private long downTime;
    private boolean inTapSquare;

    @Override
    public void handle(InputEvent event, View target, float x, float y) {
        float stageX = event.getStageX(), stageY = event.getStageY();
        switch (event.getType()) {
            case touchDown:
                downX = stageX;
                downY = stageY;
                downTime = TimeUtils.nanoTime();
                inTapSquare = true;
                break;
            case touchDragged:
                inTapSquare &= Math.abs(stageX - downX) < HALF_TAP_SQUARE && Math.abs(stageY - downY) < HALF_TAP_SQUARE;
                break;
            default:
                // Reached on touchUp, the only other event type.
                if (inTapSquare && TimeUtils.nanoTime() - downTime < LONG_PRESS && event.isOver()) {
                    tap(event, target, x, y);
                }
        }
    }

    public void tap(InputEvent event, View target, float x, float y) {
    }
}
