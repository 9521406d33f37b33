/*
 * Fills the view's rectangle with the view colour by stretching one white texel, so the batch
 * colour alone decides what shows; the texel is built lazily on the first render under each
 * Gdx.app and shared by all instances.
 */
package com.calvarex.gdx.game.scene2d.ui;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.glutils.PixmapTextureData;
import com.calvarex.gdx.game.scene2d.Screen;
import com.calvarex.gdx.game.scene2d.View;
import com.calvarex.gdx.graphics.g2d.ImageRenderer;

/**
 * A rectangle filled with the view colour (alpha x parentAlpha).
 */
public class UiColorRegion extends View {
    // One white pixel per application, managed so it survives a lost GL context.
    private static Texture pixel;
    private static Application pixelApp;

    public UiColorRegion(Screen screen) {
        super(screen);
    }

    @Override
    public void render(ImageRenderer renderer, float parentAlpha) {
        // A differing Gdx.app means a new application in the same process, so the texel is rebuilt
        // for it.
        if (pixelApp != Gdx.app) {
            pixelApp = Gdx.app;
            Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
            pixmap.setColor(1, 1, 1, 1);
            pixmap.fill();
            // The last argument marks the data managed so libGDX can reload it, and disposePixmap
            // false keeps the pixmap for that.
            pixel = new Texture(new PixmapTextureData(pixmap, null, false, false, true));
        }
        renderer.setColor(computePackedColor(parentAlpha));
        // Source rectangle 0,0,1,1 is the whole texel; x minus origin puts the anchor at the view
        // position.
        renderer.draw(pixel, getX() - getOriginX(), getY() - getOriginY(), getOriginX(), getOriginY(),
                getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation(), 0, 0, 1, 1, false, false);
    }
}
