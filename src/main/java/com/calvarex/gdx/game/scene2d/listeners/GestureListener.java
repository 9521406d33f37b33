/*
 * Follows one pointer's gesture. Touch-down records the start and clears the move history. Each
 * later drag or release is stored as a move (delta and elapsed nanoseconds) in a 10-slot ring.
 * Drags past the tap square turn panning on, and a release while panning reports the mean velocity
 * of the stored moves.
 */
package com.calvarex.gdx.game.scene2d.listeners;

import com.badlogic.gdx.utils.TimeUtils;
import com.calvarex.gdx.game.scene2d.View;
import com.calvarex.gdx.game.scene2d.events.InputEvent;

/**
 * touchDown; pan once the finger has left the 40x40 tap square (deltas in viewport units, y up);
 * fling on release after a pan, with the mean velocity of the last 10 moves in viewport units per
 * second (as libGDX GestureDetector's tracker).
 */
public abstract class GestureListener extends EventListener {
    private static final int SAMPLES = 10;
    private final float[] moveX = new float[SAMPLES], moveY = new float[SAMPLES];
    private final long[] moveTime = new long[SAMPLES];
    private int samples;
    private float downX, downY, lastX, lastY;
    private long lastTime;
    private boolean panning;

    @Override
    public void handle(InputEvent event, View target, float x, float y) {
        float stageX = event.getStageX(), stageY = event.getStageY();
        if (event.getType() == InputEvent.Type.touchDown) {
            downX = lastX = stageX;
            downY = lastY = stageY;
            lastTime = TimeUtils.nanoTime();
            samples = 0;
            panning = false;
            touchDown(event, x, y, event.getPointer(), event.getButton());
            return;
        }
        float deltaX = stageX - lastX, deltaY = stageY - lastY;
        long time = TimeUtils.nanoTime();
        // samples counts every move; the modulo makes the 11th move overwrite slot 0, the oldest.
        int i = samples++ % SAMPLES;
        moveX[i] = deltaX;
        moveY[i] = deltaY;
        moveTime[i] = time - lastTime;
        lastX = stageX;
        lastY = stageY;
        lastTime = time;
        if (event.getType() == InputEvent.Type.touchDragged) {
            // Once set, panning stays on for the rest of the touch, even if the finger returns
            // near the start.
            panning |= Math.abs(stageX - downX) >= TapListener.HALF_TAP_SQUARE
                    || Math.abs(stageY - downY) >= TapListener.HALF_TAP_SQUARE;
            if (panning) {
                pan(event, x, y, deltaX, deltaY);
            }
        } else if (panning) {
            // Only touchUp reaches here; the release itself was just recorded as the latest move.
            fling(event, velocity(moveX), velocity(moveY), event.getButton());
        }
    }

    private float velocity(float[] moves) {
        float distance = 0;
        long time = 0;
        for (int i = Math.min(samples, SAMPLES) - 1; i >= 0; i--) {
            distance += moves[i];
            time += moveTime[i];
        }
        // Example: stored moves summing 30 units over 60000000 ns (0.06 s) give 500 units per
        // second; no elapsed time gives 0.
        return time == 0 ? 0 : distance / (time / 1e9f);
    }

    public void touchDown(InputEvent event, float x, float y, int pointer, int button) {
    }

    public void pan(InputEvent event, float x, float y, float deltaX, float deltaY) {
    }

    public void fling(InputEvent event, float velocityX, float velocityY, int button) {
    }
}
