package com.calvarex.gdx.game.scene2d.views;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.utils.ObjectMap;
import com.calvarex.gdx.game.scene2d.Screen;
import com.calvarex.gdx.game.scene2d.View;
import com.calvarex.gdx.graphics.g2d.ImageRenderer;

/**
 * Plays a libGDX particle effect at the view's position. Without transform the emitter follows
 * the position and emitted particles stay where they are; with transform the whole effect is drawn
 * in the view's space (moved, rotated and scaled with it).
 */
public class ParticleView extends View {
    // Each effect file is loaded once per application (images included); plays use copies.
    private static final ObjectMap<String, ParticleEffect> prototypes = new ObjectMap<String, ParticleEffect>();
    private static Application prototypesApp;
    private static final Matrix4 oldTransform = new Matrix4(), transform = new Matrix4();
    private ParticleEffect effect;
    private boolean transformed, autoRemove, autoLoop;

    public ParticleView(Screen screen) {
        super(screen);
    }

    /** Starts the effect file at an internal path; its images are read from the same folder. */
    public void play(String effectPath) {
        if (prototypesApp != Gdx.app) {
            prototypesApp = Gdx.app;
            prototypes.clear();
        }
        ParticleEffect prototype = prototypes.get(effectPath);
        if (prototype == null) {
            FileHandle file = Gdx.files.internal(effectPath);
            prototype = new ParticleEffect();
            prototype.load(file, file.parent());
            prototypes.put(effectPath, prototype);
        }
        effect = new ParticleEffect(prototype);
        effect.start();
    }

    /** Removes the view once the effect is complete. */
    public void setAutoRemoveListener() {
        autoRemove = true;
    }

    /** Restarts the effect whenever it is complete. */
    public void setAutoLoopListener() {
        autoLoop = true;
    }

    public void setTransform(boolean transform) {
        transformed = transform;
    }

    @Override
    public void update(float delta) {
        super.update(delta);
        if (effect != null) {
            if (!transformed) {
                effect.setPosition(getX(), getY());
            }
            effect.update(delta);
            if (effect.isComplete()) {
                if (autoLoop) {
                    effect.start();
                } else if (autoRemove) {
                    remove();
                }
            }
        }
    }

    @Override
    public void render(ImageRenderer renderer, float parentAlpha) {
        if (effect != null) {
            if (transformed) {
                oldTransform.set(renderer.getTransformMatrix());
                renderer.setTransformMatrix(transform.set(oldTransform).translate(getX(), getY(), 0)
                        .rotate(0, 0, 1, getRotation()).scale(getScaleX(), getScaleY(), 1));
                effect.draw(renderer);
                renderer.setTransformMatrix(oldTransform);
            } else {
                effect.draw(renderer);
            }
        }
    }
}
