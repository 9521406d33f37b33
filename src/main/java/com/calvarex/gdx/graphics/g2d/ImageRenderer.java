package com.calvarex.gdx.graphics.g2d;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

/**
 * The batch every view draws with.
 */
public class ImageRenderer extends SpriteBatch {

    public void setColor(float packedColor) {
        setPackedColor(packedColor);
    }
}
