package com.calvarex.gdx.game.scene2d.actions;

import com.badlogic.gdx.math.Interpolation;
import com.calvarex.gdx.game.scene2d.View;

/**
 * Tweens a float from start to end and hands every value, the last one included, to an adapter.
 */
public class FloatAction extends TemporalAction {
    public interface FloatAdapter {
        void floatChanged(float value);
    }

    private final float start, end;
    private final FloatAdapter adapter;

    FloatAction(float start, float end, FloatAdapter adapter, float duration, Interpolation interpolation) {
        super(duration, interpolation, null);
        this.start = start;
        this.end = end;
        this.adapter = adapter;
    }

    @Override
    void apply(View view, float percent) {
        adapter.floatChanged(start + (end - start) * percent);
    }
}
