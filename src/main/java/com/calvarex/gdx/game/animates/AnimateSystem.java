package com.calvarex.gdx.game.animates;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.ObjectMap;
import com.calvarex.gdx.game.scene2d.View;

/**
 * The frame animations of one atlas: one per region name, frames in index order, 1 s per frame
 * until setDuration says otherwise.
 */
public class AnimateSystem {
    private final ObjectMap<String, Animation<TextureRegion>> animations = new ObjectMap<String, Animation<TextureRegion>>();

    public static AnimateSystem create(View owner, TextureAtlas atlas) {
        AnimateSystem system = new AnimateSystem();
        for (TextureAtlas.AtlasRegion region : atlas.getRegions()) {
            if (!system.animations.containsKey(region.name)) {
                // findRegions returns the frames sorted by index.
                system.animations.put(region.name, new Animation<TextureRegion>(1, atlas.findRegions(region.name)));
            }
        }
        return system;
    }

    public void setDuration(String animateName, float frameDuration) {
        animations.get(animateName).setFrameDuration(frameDuration);
    }

    public Animation<TextureRegion> getAnimation(String animateName) {
        return animations.get(animateName);
    }
}
