/*
 * Times an action. The first update after a start calls begin on the view (target if set, else the
 * action's view). Each update adds delta, turns time into a fraction, eases it except on the final
 * step and passes it to apply. After the final step, time and began are reset so the action can
 * rerun.
 */
package com.calvarex.gdx.game.scene2d.actions;

import com.badlogic.gdx.math.Interpolation;
import com.calvarex.gdx.game.scene2d.View;

/**
 * An action over duration seconds; begin reads the start values at the first update.
 */
abstract class TemporalAction extends Action {
    private final float duration;
    private final Interpolation interpolation;
    private final View target;
    private float time;
    private boolean began;

    TemporalAction(float duration, Interpolation interpolation, View target) {
        this.duration = duration;
        this.interpolation = interpolation;
        this.target = target;
    }

    @Override
    public boolean update(float delta) {
        View view = target != null ? target : getView();
        if (!began) {
            began = true;
            begin(view);
        }
        time += delta;
        // Duration 0 finishes on the first update with percent 1.
        boolean done = time >= duration;
        float percent = done ? 1 : time / duration;
        if (!done && interpolation != null) {
            percent = interpolation.apply(percent);
        }
        apply(view, percent);
        if (done) {
            time = 0;
            began = false;
        }
        return done;
    }

    void begin(View view) {
    }

    abstract void apply(View view, float percent);
}
