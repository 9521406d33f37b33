/*
 * Plays particle effects chosen by numeric id. GameCsvData maps the id to a file under
 * data/effect/; that file's ParticleEffect is parsed once per path and cached, along with a
 * ParticleEffectPool for the same path. showEffect wraps a pooled effect in an EffectActor and
 * returns it for the caller to add. The actor keeps the effect at its own position, restarts it
 * when complete if the id is looping and otherwise frees it, and hands itself to freeObject when
 * detached.
 */
package com.calvarex.llk.core;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Pool;
import com.calvarex.gdx.game.scene2d.Screen;
import com.calvarex.gdx.game.scene2d.View;
import com.calvarex.gdx.game.scene2d.ViewGroup;
import com.calvarex.gdx.graphics.g2d.ImageRenderer;

public class EffectSystem extends ViewGroup {
    private ObjectMap<String, ParticleEffect> particles = new ObjectMap<String, ParticleEffect>();
    private ObjectMap<String, ParticleEffectPool> particlePools = new ObjectMap<String, ParticleEffectPool>();

    public EffectSystem(Screen screen) {
        super(screen);
    }

    private ParticleEffectPool.PooledEffect obtainEffect(int num) {
        String path = "data/effect/" + GameCsvData.getEffectPath(num);
        ParticleEffectPool pool = particlePools.get(path);
        // The first request for a path parses the file and creates its pool; later requests reuse
        // both. Each pool starts with capacity for 200 effects and keeps at most 200 free ones.
        if (pool == null) {
            ParticleEffect config = particles.get(path);
            if (config == null) {
                config = new ParticleEffect();
                FileHandle effectFile = Gdx.files.internal(path);
                // The effect's image files are looked up in the same folder as the effect file.
                config.load(effectFile, effectFile.parent());
                particles.put(path, config);
            }
            pool = new ParticleEffectPool(config, 200, 200);
            particlePools.put(path, pool);
        }
        return pool.obtain();
    }

    public EffectActor showEffect(int num) {
        return showEffect(num, 0, 0);
    }

    public EffectActor showEffect(int num, float x, float y) {
        ParticleEffectPool.PooledEffect effect = obtainEffect(num);
        EffectActor actor = new EffectActor(getScreen());
        actor.setEffect(effect);
        // Whether the effect restarts after completing is read from the same id's data.
        actor.Loop = GameCsvData.getEffectLoop(num);
        actor.setPosition(x, y);
        return actor;
    }

    public static class EffectActor extends View implements Pool.Poolable {
        private ParticleEffectPool.PooledEffect effect;
        private boolean Loop;

        public ParticleEffectPool.PooledEffect getEffect() {
            return effect;
        }

        public void setEffect(ParticleEffectPool.PooledEffect effect) {
            this.effect = effect;
        }

        public EffectActor(Screen screen) {
            super(screen);
        }

        @Override
        public void render(ImageRenderer batch, float parentAlpha) {
            super.render(batch, parentAlpha);
            // After a one-shot effect completes, update frees it and clears the field, so the
            // following render removes the actor.
            if (effect == null) {
                remove();
                return;
            }
            effect.draw(batch);
        }

        @Override
        public void update(float delta) {
            super.update(delta);
            if (effect != null) {
                // Syncing the position before stepping keeps newly emitted particles at the
                // actor's current location.
                effect.setPosition(getX(), getY());
                effect.update(delta);
                if (effect.isComplete()) {
                    if (Loop)
                        effect.start();
                    else {
                        // Returning the finished effect to its pool and nulling the field stops
                        // reset from freeing it a second time.
                        effect.free();
                        effect = null;
                    }
                }
            }
        }

        @Override
        protected void setParent(ViewGroup parent) {
            boolean has = hasParent();
            super.setParent(parent);
            // Only a detach from an existing parent triggers freeObject, not a first attach or a
            // move between parents.
            if (has && parent == null)
                freeObject(this);
        }

        @Override
        public void reset() {
            clearActions();
            // Returns an effect that is still held, such as a looping one, to its pool.
            if (effect != null) {
                effect.free();
                effect = null;
            }
        }
    }
}
