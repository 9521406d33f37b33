package com.calvarex.gdx.game.scene2d.ui;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.calvarex.gdx.game.scene2d.Screen;
import com.calvarex.gdx.game.scene2d.View;
import com.calvarex.gdx.graphics.g2d.ImageRenderer;

/**
 * One line of BitmapFont text. The view's size is the text's bounds (width x cap height), so the
 * anchor places the text; it is drawn with the view colour and scale (not rotated).
 */
public class UiLabelBMFont extends View {
    private static final GlyphLayout glyphs = new GlyphLayout();
    private BitmapFont font;
    float fontScale = 1;
    private String value = "";

    public UiLabelBMFont(Screen screen) {
        super(screen);
    }

    public UiLabelBMFont(Screen screen, BitmapFont font) {
        super(screen);
        this.font = font;
    }

    /** Uses the font at an internal .fnt path, cached and disposed by the screen. */
    public void setBitmapFont(String fntPath) {
        font = getScreen().getBitmapFont(fntPath);
        layout();
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
        layout();
    }

    public void setValue(int value) {
        setValue(String.valueOf(value));
    }

    /** Sizes the view to its text. */
    void layout() {
        if (font != null) {
            font.getData().setScale(fontScale);
            glyphs.setText(font, value);
            setSize(glyphs.width, glyphs.height);
        }
    }

    @Override
    public UiLabelBMFont copy() {
        return (UiLabelBMFont) super.copy();
    }

    @Override
    protected void copyFrom(View view) {
        super.copyFrom(view);
        UiLabelBMFont label = (UiLabelBMFont) view;
        font = label.font;
        fontScale = label.fontScale;
        value = label.value;
    }

    @Override
    public void render(ImageRenderer renderer, float parentAlpha) {
        float scaleX = getScaleX() * fontScale, scaleY = getScaleY() * fontScale;
        // BitmapFont refuses a zero scale; such text is invisible anyway.
        if (font != null && scaleX != 0 && scaleY != 0) {
            font.getData().setScale(scaleX, scaleY);
            font.setColor(getRed(), getGreen(), getBlue(), getAlpha() * parentAlpha);
            font.draw(renderer, value, getX() - getOriginX() * getScaleX(), getY() + (getHeight() - getOriginY()) * getScaleY());
        }
    }
}
