/*
 * Draws the current key frame of an animation looked up by name from an AnimateSystem, advancing a
 * clock in update and notifying a listener. setUsingSystem must come before play, since play
 * fetches the animation from the system. Until play runs, update and render do nothing.
 */
package com.calvarex.gdx.game.scene2d.views;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.calvarex.gdx.game.animates.AnimateSystem;
import com.calvarex.gdx.game.scene2d.Screen;
import com.calvarex.gdx.game.scene2d.View;
import com.calvarex.gdx.graphics.g2d.ImageRenderer;

/**
 * Plays one animation of an AnimateSystem: normal = once, then holds the last frame; loop =
 * forever. The listener hears play() at each start and finish() at the end (normal) or at the end
 * of every cycle (loop).
 */
public class AnimateView extends View {
    public enum AnimateMode {
        normal, loop
    }

    public interface AnimateListener {
        void play(int id, AnimateView animateView, String animateName);

        void finish(int id, AnimateView animateView, String animateName);
    }

    private AnimateSystem system;
    private Animation<TextureRegion> animation;
    private String animateName;
    private AnimateMode mode = AnimateMode.normal;
    private float stateTime;
    private boolean keepImageSize;
    private AnimateListener listener;

    public AnimateView(Screen screen) {
        super(screen);
    }

    public void setUsingSystem(AnimateSystem system) {
        this.system = system;
    }

    /** true = each frame is drawn at its own size (placed by the anchor), else stretched to the view. */
    public void setKeepImageSize(boolean keep) {
        keepImageSize = keep;
    }

    public void play(String animateName, AnimateMode mode) {
        this.animateName = animateName;
        this.mode = mode;
        animation = system.getAnimation(animateName);
        // Resetting the clock makes a replay of the same name restart at frame 0; both listener
        // calls pass id 0.
        stateTime = 0;
        if (listener != null) {
            listener.play(0, this, animateName);
        }
    }

    public AnimateMode getAnimateMode() {
        return mode;
    }

    public void setStateTime(float stateTime) {
        this.stateTime = stateTime;
    }

    public void setAnimateListener(AnimateListener listener) {
        this.listener = listener;
    }

    @Override
    public void update(float delta) {
        super.update(delta);
        if (animation != null) {
            float duration = animation.getAnimationDuration();
            // Cycle index before advancing; comparing it with the index after catches a boundary
            // even when delta jumps past it.
            int cycle = (int) (stateTime / duration);
            stateTime += delta;
            // With duration 1 and stateTime going from 0.98 to 1.02 the index goes 0 to 1 and
            // finish fires; in normal mode only that first crossing counts, in loop every crossing
            // does.
            if (listener != null && (int) (stateTime / duration) > cycle && (mode == AnimateMode.loop || cycle == 0)) {
                listener.finish(0, this, animateName);
            }
        }
    }

    @Override
    public void render(ImageRenderer renderer, float parentAlpha) {
        if (animation != null) {
            // Non-looping lookup holds the last frame once stateTime passes the duration.
            TextureRegion frame = animation.getKeyFrame(stateTime, mode == AnimateMode.loop);
            float width = keepImageSize ? frame.getRegionWidth() : getWidth();
            float height = keepImageSize ? frame.getRegionHeight() : getHeight();
            // Origin is the anchor fraction of the drawn size, so a 64x32 frame kept at its size
            // with anchor 0.5,0.5 rotates and scales about 32,16.
            float originX = getAnchorX() * width, originY = getAnchorY() * height;
            renderer.setColor(computePackedColor(parentAlpha));
            renderer.draw(frame, getX() - originX, getY() - originY, originX, originY, width, height,
                    getScaleX(), getScaleY(), getRotation());
        }
    }
}
