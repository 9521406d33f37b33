package com.calvarex.gdx.game.scene2d.ui;

import com.badlogic.gdx.graphics.Texture;
import com.calvarex.gdx.game.scene2d.Screen;
import com.calvarex.gdx.game.scene2d.View;
import com.calvarex.gdx.game.scene2d.ViewGroup;
import com.calvarex.gdx.graphics.g2d.ImageRenderer;

/**
 * A group that draws an image stretched to its size, under its children. Images come from the
 * screen's texture cache.
 */
public class UiImageView extends ViewGroup {
    private Texture image;

    public UiImageView(Screen screen) {
        super(screen);
    }

    public UiImageView(Screen screen, String imagePath) {
        super(screen);
        setImage(imagePath);
    }

    public UiImageView(Screen screen, Texture image) {
        super(screen);
        setImage(image);
    }

    public Texture getImage() {
        return image;
    }

    /** Keeps the current size if one was set, else takes the image's. */
    public void setImage(String imagePath) {
        setImage(getTexture(imagePath));
    }

    private void setImage(Texture image) {
        this.image = image;
        if (getWidth() == 0 && getHeight() == 0) {
            setSize(image.getWidth(), image.getHeight());
        }
    }

    /** A square size. */
    public void setSize(float size) {
        setSize(size, size);
    }

    @Override
    public UiImageView copy() {
        return (UiImageView) super.copy();
    }

    @Override
    protected void copyFrom(View view) {
        super.copyFrom(view);
        image = ((UiImageView) view).image;
    }

    /** The image to draw now (buttons and check boxes may pick another). */
    Texture drawnImage() {
        return image;
    }

    @Override
    public void render(ImageRenderer renderer, float parentAlpha) {
        Texture texture = drawnImage();
        if (texture != null) {
            renderer.setColor(computePackedColor(parentAlpha));
            renderer.draw(texture, getX() - getOriginX(), getY() - getOriginY(), getOriginX(), getOriginY(),
                    getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation(),
                    0, 0, texture.getWidth(), texture.getHeight(), false, false);
        }
        super.render(renderer, parentAlpha);
    }
}
