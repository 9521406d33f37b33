package com.calvarex.gdx.game.scene2d.ui;

import com.badlogic.gdx.graphics.Texture;
import com.calvarex.gdx.game.scene2d.Screen;
import com.calvarex.gdx.game.scene2d.View;
import com.calvarex.gdx.graphics.g2d.ImageRenderer;

/**
 * Text drawn from a character map: an image cut into itemWidth x itemHeight cells holding
 * startChar, startChar + 1, ... left to right, then row by row. Characters outside the map leave
 * a gap. The view's size is the text's.
 */
public class UiLabelAtlas extends View {
    Texture image;
    int itemWidth, itemHeight;
    char startChar;
    private String value = "";

    public UiLabelAtlas(Screen screen) {
        super(screen);
    }

    public void setValue(String value) {
        this.value = value;
        setSize(value.length() * itemWidth, itemHeight);
    }

    @Override
    protected void copyFrom(View view) {
        super.copyFrom(view);
        UiLabelAtlas label = (UiLabelAtlas) view;
        image = label.image;
        itemWidth = label.itemWidth;
        itemHeight = label.itemHeight;
        startChar = label.startChar;
        value = label.value;
    }

    @Override
    public void render(ImageRenderer renderer, float parentAlpha) {
        int columns = image.getWidth() / itemWidth, cells = columns * (image.getHeight() / itemHeight);
        renderer.setColor(computePackedColor(parentAlpha));
        for (int i = 0; i < value.length(); i++) {
            int cell = value.charAt(i) - startChar;
            if (cell >= 0 && cell < cells) {
                float left = i * itemWidth;
                renderer.draw(image, getX() - getOriginX() + left, getY() - getOriginY(), getOriginX() - left, getOriginY(),
                        itemWidth, itemHeight, getScaleX(), getScaleY(), getRotation(),
                        cell % columns * itemWidth, cell / columns * itemHeight, itemWidth, itemHeight, false, false);
            }
        }
    }
}
