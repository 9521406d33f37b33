/*
 * Turns a JSON layout into a view tree: parse creates the view for the object's type and fills its
 * own fields, then applies the common keys in a fixed order and recurses into children, adding
 * each one to the new view. Textures named in the layout come from the screen's cache through
 * texture().
 */
package com.calvarex.gdx.game.scene2d.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.calvarex.gdx.game.scene2d.Screen;
import com.calvarex.gdx.game.scene2d.Touchable;
import com.calvarex.gdx.game.scene2d.View;
import com.calvarex.gdx.game.scene2d.ViewGroup;

/**
 * Builds view trees from JSON layouts: one object per view with "type" (Widget, Group, View,
 * ImageView, Button, CheckBox, ColorRegion, LabelBMFont, LabelAtlas, LoadingBar; default View),
 * the common keys name, x, y, width, height, anchorX, anchorY, scaleX, scaleY, rotation, visible,
 * touchable, color ("rrggbbaa"), children, and the type's own keys (image, disabledImage,
 * checkedImage, font, text, itemWidth, itemHeight, startChar).
 */
public class UiParser {
    private final Screen screen;

    public UiParser(Screen screen) {
        this.screen = screen;
    }

    /** The layout at an internal path, not attached. */
    public UiWidget parseWidgetByJson(String jsonPath) {
        // The cast needs the root object's type to be Widget; any other type throws
        // ClassCastException.
        return (UiWidget) parse(new JsonReader().parse(Gdx.files.internal(jsonPath)));
    }

    private View parse(JsonValue json) {
        String type = json.getString("type", "View");
        View view;
        if (type.equals("Widget")) {
            view = new UiWidget(screen);
            // A Widget starts at viewport size, which explicit width or height keys then replace.
            view.setSize(view.getViewportWidth(), view.getViewportHeight());
        } else if (type.equals("Group")) {
            view = new ViewGroup(screen);
        } else if (type.equals("ImageView")) {
            view = new UiImageView(screen);
        } else if (type.equals("Button")) {
            view = new UiButton(screen);
        } else if (type.equals("CheckBox")) {
            view = new UiCheckBox(screen);
            ((UiCheckBox) view).checkedImage = texture(json, "checkedImage");
        } else if (type.equals("ColorRegion")) {
            view = new UiColorRegion(screen);
        } else if (type.equals("LabelBMFont")) {
            UiLabelBMFont label = new UiLabelBMFont(screen);
            label.setBitmapFont(json.getString("font"));
            label.setValue(json.getString("text", ""));
            view = label;
        } else if (type.equals("LabelAtlas")) {
            UiLabelAtlas label = new UiLabelAtlas(screen);
            label.image = texture(json, "image");
            label.itemWidth = json.getInt("itemWidth");
            label.itemHeight = json.getInt("itemHeight");
            label.startChar = json.getString("startChar").charAt(0);
            // setValue runs after the cell fields because it sizes the view as length x itemWidth
            // by itemHeight, e.g. "123" with 16x20 cells gives 48x20.
            label.setValue(json.getString("text", ""));
            view = label;
        } else if (type.equals("LoadingBar")) {
            UiLoadingBar bar = new UiLoadingBar(screen);
            bar.image = texture(json, "image");
            bar.setSize(bar.image.getWidth(), bar.image.getHeight());
            view = bar;
        } else {
            view = new View(screen);
        }
        // setImage adopts the image size only while the view is still 0x0, so it must come before
        // the width and height keys.
        if (view instanceof UiImageView && json.has("image")) {
            ((UiImageView) view).setImage(json.getString("image"));
        }
        if (view instanceof UiButton) {
            ((UiButton) view).disabledImage = texture(json, "disabledImage");
        }
        view.setName(json.getString("name", null));
        // A missing width or height keeps the size set so far (viewport, image or text size).
        view.setSize(json.getFloat("width", view.getWidth()), json.getFloat("height", view.getHeight()));
        view.setAnchor(json.getFloat("anchorX", 0), json.getFloat("anchorY", 0));
        view.setPosition(json.getFloat("x", 0), json.getFloat("y", 0));
        view.setScale(json.getFloat("scaleX", 1), json.getFloat("scaleY", 1));
        view.setRotation(json.getFloat("rotation", 0));
        view.setVisible(json.getBoolean("visible", true));
        // Defaults to children for a Widget and all otherwise; the string must name a Touchable
        // constant or valueOf throws.
        view.setTouchable(Touchable.valueOf(json.getString("touchable", view instanceof UiWidget ? "children" : "all")));
        if (json.has("color")) {
            // Hex rrggbbaa, e.g. ff000080 is red at about half alpha.
            view.setColor(Color.valueOf(json.getString("color")));
        }
        // children is walked as a linked list of JSON values; the parent is cast to ViewGroup to
        // take them.
        for (JsonValue child = json.getChild("children"); child != null; child = child.next) {
            ((ViewGroup) view).addView(parse(child));
        }
        return view;
    }

    private Texture texture(JsonValue json, String key) {
        // An absent key gives null, so optional images stay null instead of being loaded.
        String path = json.getString(key, null);
        return path == null ? null : screen.getTexture(path);
    }
}
