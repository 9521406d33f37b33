package com.calvarex.gdx.game.scene2d.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.calvarex.gdx.game.scene2d.Screen;
import com.calvarex.gdx.game.scene2d.View;

/**
 * An image that can be disabled: then it is never hit (touches pass through, no listener fires)
 * and it shows disabledImage, or its image at half brightness when there is none.
 */
public class UiButton extends UiImageView {
    Texture disabledImage;
    private boolean disable;

    public UiButton(Screen screen) {
        super(screen);
    }

    public void setDisable(boolean disable) {
        this.disable = disable;
    }

    @Override
    public View locate(float x, float y, boolean isTouchable) {
        return disable ? null : super.locate(x, y, isTouchable);
    }

    @Override
    Texture drawnImage() {
        return disable && disabledImage != null ? disabledImage : super.drawnImage();
    }

    @Override
    protected float computePackedColor(float parentAlpha) {
        float shade = disable && disabledImage == null ? 0.5f : 1;
        return Color.toFloatBits(getRed() * shade, getGreen() * shade, getBlue() * shade, getAlpha() * parentAlpha);
    }

    @Override
    protected void copyFrom(View view) {
        super.copyFrom(view);
        disable = ((UiButton) view).disable;
        disabledImage = ((UiButton) view).disabledImage;
    }
}
