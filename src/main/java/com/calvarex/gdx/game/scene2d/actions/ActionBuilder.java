/*
 * Builds the actions of this package. These are composites (sequence, parallel, forever, repeat),
 * actions that finish in their first update (run, hide, remove, and scaleTo, alpha or color with
 * duration 0), and TemporalAction subclasses that read start values in begin and interpolate in
 * apply. Absolute tweens (moveTo, scaleTo, rotateTo, alpha, color) go from the value read at their
 * first update to the target. Relative ones (moveBy, rotateBy) apply only the change of the eased
 * fraction since the previous frame, so they combine with other changes to the same property.
 */
package com.calvarex.gdx.game.scene2d.actions;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.calvarex.gdx.game.scene2d.View;

/**
 * Makes actions. Each acts on the view it is added to, unless a target view is given.
 */
public class ActionBuilder {

    /**
     * Actions run in argument order; the sequence gives each one its own view as it reaches it.
     */
    public SequenceAction sequence(Action... actions) {
        SequenceAction sequence = new SequenceAction();
        for (Action action : actions) {
            sequence.addAction(action);
        }
        return sequence;
    }

    /**
     * All given actions are updated in the same frame against the parallel's view.
     */
    public ParallelAction parallel(Action... actions) {
        ParallelAction parallel = new ParallelAction();
        for (Action action : actions) {
            parallel.addAction(action);
        }
        return parallel;
    }

    /** Never finishes; an inner action that finishes at once runs once per frame. */
    public Action forever(final Action action) {
        return new Action() {
            @Override
            public boolean update(float delta) {
                // Pointed at the wrapper's view every frame, so the inner action acts on whatever
                // view the forever action was added to.
                action.setView(getView());
                action.update(delta);
                return false;
            }
        };
    }

    /**
     * Finishes after the inner action has finished count times, e.g. count 3 with a 1 s inner
     * action takes 3 s. A count of 0 or less finishes after the first finish.
     */
    public Action repeat(final Action action, final int count) {
        return new Action() {
            private int done;

            @Override
            public boolean update(float delta) {
                action.setView(getView());
                // The short-circuit && means done counts up only when the inner action reports
                // finished.
                if (action.update(delta) && ++done >= count) {
                    // Reset so the repeat can run again from zero.
                    done = 0;
                    return true;
                }
                return false;
            }
        };
    }

    public Action delay(float duration) {
        // apply does nothing; only the elapsed time matters.
        return new TemporalAction(duration, null, null) {
            @Override
            void apply(View view, float percent) {
            }
        };
    }

    public Action delay(float duration, Action action) {
        // The action starts in the frame the delay ends, updated with delta 0.
        return sequence(delay(duration), action);
    }

    public Action run(final Runnable runnable) {
        return new Action() {
            @Override
            public boolean update(float delta) {
                // Runs once per update and finishes at once; inside forever it runs every frame.
                runnable.run();
                return true;
            }
        };
    }

    public Action moveTo(float x, float y, float duration) {
        return moveTo(x, y, duration, null, null);
    }

    public Action moveTo(float x, float y, float duration, Interpolation interpolation) {
        return moveTo(x, y, duration, interpolation, null);
    }

    public Action moveTo(float x, float y, float duration, View target) {
        return moveTo(x, y, duration, null, target);
    }

    /**
     * Absolute: interpolates from the position read in begin, e.g. from x 0 to 100 at percent 0.25
     * gives x 25.
     */
    private Action moveTo(final float x, final float y, float duration, Interpolation interpolation, View target) {
        return new TemporalAction(duration, interpolation, target) {
            private float startX, startY;

            @Override
            void begin(View view) {
                startX = view.getX();
                startY = view.getY();
            }

            @Override
            void apply(View view, float percent) {
                view.setPosition(startX + (x - startX) * percent, startY + (y - startY) * percent);
            }
        };
    }

    public Action moveBy(float x, float y, float duration) {
        return moveBy(x, y, duration, null, null);
    }

    public Action moveBy(float x, float y, float duration, Interpolation interpolation) {
        return moveBy(x, y, duration, interpolation, null);
    }

    /** Relative: moves by the change of the eased fraction each frame, so other moves add up. */
    public Action moveBy(final float x, final float y, float duration, Interpolation interpolation, View target) {
        // Example: x = 100 with eased fractions 0.3, 0.7 and 1 moves by 30, 40 and 30, which
        // totals 100 however the frames fall.
        return new TemporalAction(duration, interpolation, target) {
            private float last;

            @Override
            void begin(View view) {
                // Reset at every start so a rerun moves the full distance again.
                last = 0;
            }

            @Override
            void apply(View view, float percent) {
                view.moveBy(x * (percent - last), y * (percent - last));
                last = percent;
            }
        };
    }

    /**
     * Duration 0 finishes on the first update and sets the target scale at once.
     */
    public Action scaleTo(float scaleX, float scaleY) {
        return scaleTo(scaleX, scaleY, 0, null, null);
    }

    public Action scaleTo(float scaleX, float scaleY, float duration) {
        return scaleTo(scaleX, scaleY, duration, null, null);
    }

    public Action scaleTo(float scaleX, float scaleY, float duration, Interpolation interpolation) {
        return scaleTo(scaleX, scaleY, duration, interpolation, null);
    }

    public Action scaleTo(float scaleX, float scaleY, float duration, View target) {
        return scaleTo(scaleX, scaleY, duration, null, target);
    }

    private Action scaleTo(final float scaleX, final float scaleY, float duration, Interpolation interpolation, View target) {
        return new TemporalAction(duration, interpolation, target) {
            private float startX, startY;

            @Override
            void begin(View view) {
                startX = view.getScaleX();
                startY = view.getScaleY();
            }

            @Override
            void apply(View view, float percent) {
                view.setScale(startX + (scaleX - startX) * percent, startY + (scaleY - startY) * percent);
            }
        };
    }

    /**
     * Interpolates straight from the start angle with no wrapping, e.g. 350 to 10 turns back
     * through 340 degrees.
     */
    public Action rotateTo(final float degrees, float duration, Interpolation interpolation) {
        return new TemporalAction(duration, interpolation, null) {
            private float start;

            @Override
            void begin(View view) {
                start = view.getRotation();
            }

            @Override
            void apply(View view, float percent) {
                view.setRotation(start + (degrees - start) * percent);
            }
        };
    }

    public Action rotateBy(float degrees, float duration) {
        return rotateBy(degrees, duration, null);
    }

    public Action rotateBy(final float degrees, float duration, Interpolation interpolation) {
        return new TemporalAction(duration, interpolation, null) {
            private float last;

            @Override
            void begin(View view) {
                last = 0;
            }

            @Override
            void apply(View view, float percent) {
                // Reads the current rotation each frame, so other rotations running on the view
                // add up.
                view.setRotation(view.getRotation() + degrees * (percent - last));
                last = percent;
            }
        };
    }

    /**
     * Duration 0: the alpha is set on the first update.
     */
    public Action alpha(float alpha) {
        return alpha(alpha, 0, null);
    }

    public Action alpha(float alpha, float duration) {
        return alpha(alpha, duration, null);
    }

    public Action alpha(final float alpha, float duration, View target) {
        return new TemporalAction(duration, null, target) {
            private float start;

            @Override
            void begin(View view) {
                start = view.getAlpha();
            }

            @Override
            void apply(View view, float percent) {
                view.setAlpha(start + (alpha - start) * percent);
            }
        };
    }

    public Action color(Color color) {
        return color(color, 0, null);
    }

    public Action color(Color color, float duration) {
        return color(color, duration, null);
    }

    public Action color(Color color, float duration, Interpolation interpolation) {
        // Copied so later changes to the caller's Color do not move the target.
        final Color end = new Color(color);
        return new TemporalAction(duration, interpolation, null) {
            private final Color start = new Color();

            @Override
            void begin(View view) {
                // The start color is captured from the view's four channels when the action
                // begins.
                start.set(view.getRed(), view.getGreen(), view.getBlue(), view.getAlpha());
            }

            @Override
            void apply(View view, float percent) {
                view.setColor(start.r + (end.r - start.r) * percent, start.g + (end.g - start.g) * percent,
                        start.b + (end.b - start.b) * percent, start.a + (end.a - start.a) * percent);
            }
        };
    }

    public Action hide() {
        return new Action() {
            @Override
            public boolean update(float delta) {
                // Acts on the action's own view; there is no target variant.
                getView().setVisible(false);
                return true;
            }
        };
    }

    public Action remove() {
        return new Action() {
            @Override
            public boolean update(float delta) {
                // Finishes in the same update that removes the view.
                getView().remove();
                return true;
            }
        };
    }

    /** Moves the view randomly by up to +-amplitude around its start, then puts it back. */
    public Action shake(final float amplitudeX, final float amplitudeY, float duration) {
        return new TemporalAction(duration, null, null) {
            private float startX, startY;

            @Override
            void begin(View view) {
                startX = view.getX();
                startY = view.getY();
            }

            @Override
            void apply(View view, float percent) {
                // Intermediate frames jump to a random offset from the start; the final frame
                // restores the exact start position.
                if (percent < 1) {
                    view.setPosition(startX + MathUtils.random(-amplitudeX, amplitudeX),
                            startY + MathUtils.random(-amplitudeY, amplitudeY));
                } else {
                    view.setPosition(startX, startY);
                }
            }
        };
    }

    public FloatAction floatTo(float start, float end, FloatAction.FloatAdapter adapter, float duration,
                               Interpolation interpolation) {
        // The adapter receives start + (end - start) * percent each frame; no view is read or
        // changed.
        return new FloatAction(start, end, adapter, duration, interpolation);
    }
}
