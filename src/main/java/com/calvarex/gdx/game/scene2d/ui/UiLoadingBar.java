package com.calvarex.gdx.game.scene2d.ui;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.MathUtils;
import com.calvarex.gdx.game.scene2d.Screen;
import com.calvarex.gdx.game.scene2d.View;
import com.calvarex.gdx.game.scene2d.actions.Action;
import com.calvarex.gdx.graphics.g2d.ImageRenderer;

/**
 * Shows the part of its image that matches the progress (0..1): linear = the left part, radial =
 * a pie starting at 12 o'clock, counter-clockwise unless setClockwise(true).
 */
public class UiLoadingBar extends View {
    public enum Shape {
        linear, radial
    }

    // Up to five triangles (pie slices split at the corners), each as a quad of 4 vertices.
    private static final float[] vertices = new float[5 * 20];
    Texture image;
    private Shape shape = Shape.linear;
    private boolean clockwise;
    private float progress;

    public UiLoadingBar(Screen screen) {
        super(screen);
    }

    public void setShape(Shape shape) {
        this.shape = shape;
    }

    public void setClockwise(boolean clockwise) {
        this.clockwise = clockwise;
    }

    public float getProgress() {
        return progress;
    }

    /** Clamped to 0..1. */
    public void setProgress(float progress) {
        this.progress = MathUtils.clamp(progress, 0, 1);
    }

    /** Tweens the progress from its value when the action starts to progress (duration <= 0: at once). */
    public Action obtainProgressTo(final float progress, final float duration) {
        return new Action() {
            private float start, time = -1;

            @Override
            public boolean update(float delta) {
                if (time < 0) {
                    start = getProgress();
                    time = 0;
                }
                time += delta;
                float percent = duration <= 0 ? 1 : Math.min(1, time / duration);
                setProgress(start + (progress - start) * percent);
                if (percent < 1) {
                    return false;
                }
                time = -1;
                return true;
            }
        };
    }

    @Override
    protected void copyFrom(View view) {
        super.copyFrom(view);
        UiLoadingBar bar = (UiLoadingBar) view;
        image = bar.image;
        shape = bar.shape;
        clockwise = bar.clockwise;
        progress = bar.progress;
    }

    @Override
    public void render(ImageRenderer renderer, float parentAlpha) {
        float color = computePackedColor(parentAlpha);
        int n;
        if (shape == Shape.linear) {
            n = vertex(vertex(vertex(vertex(0, color, 0, 0), color, 0, 1), color, progress, 1), color, progress, 0);
        } else {
            // Slices from the centre, ending at each corner passed (45, 135, 225, 315 degrees
            // from 12 o'clock) and at the progress angle.
            float angle = progress * 360, fromX = 0.5f, fromY = 1;
            n = 0;
            for (float corner = 45; ; corner += 90) {
                float a = Math.min(angle, corner);
                float dx = clockwise ? MathUtils.sinDeg(a) : -MathUtils.sinDeg(a), dy = MathUtils.cosDeg(a);
                float edge = 2 * Math.max(Math.abs(dx), Math.abs(dy));
                float toX = 0.5f + dx / edge, toY = 0.5f + dy / edge;
                n = vertex(vertex(vertex(vertex(n, color, 0.5f, 0.5f), color, fromX, fromY), color, toX, toY), color, toX, toY);
                fromX = toX;
                fromY = toY;
                if (a >= angle) {
                    break;
                }
            }
        }
        renderer.draw(image, vertices, 0, n);
    }

    /** Writes the vertex at (u, v) of the image (0..1, y up) in parent space; returns the next index. */
    private int vertex(int i, float color, float u, float v) {
        float x = (u * getWidth() - getOriginX()) * getScaleX(), y = (v * getHeight() - getOriginY()) * getScaleY();
        float cos = MathUtils.cosDeg(getRotation()), sin = MathUtils.sinDeg(getRotation());
        vertices[i] = getX() + x * cos - y * sin;
        vertices[i + 1] = getY() + x * sin + y * cos;
        vertices[i + 2] = color;
        vertices[i + 3] = u;
        vertices[i + 4] = 1 - v;
        return i + 5;
    }
}
