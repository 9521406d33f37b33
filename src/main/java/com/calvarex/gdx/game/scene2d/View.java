package com.calvarex.gdx.game.scene2d;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.LongArray;
import com.calvarex.gdx.game.scene2d.actions.Action;
import com.calvarex.gdx.game.scene2d.actions.ActionBuilder;
import com.calvarex.gdx.game.scene2d.listeners.EventListener;
import com.calvarex.gdx.graphics.g2d.ImageRenderer;

/**
 * A node of a screen's view tree. (x, y) is where the anchor point (anchor x size, from the
 * bottom-left corner) sits in the parent; scale and rotation turn around that point. Local
 * coordinates have (0, 0) at the view's bottom-left corner. The base view draws nothing.
 */
public class View {
    private final Screen screen;
    ViewGroup parent;
    private String name;
    private int tag;
    private float x, y, width, height, anchorX, anchorY, rotation;
    private float scaleX = 1, scaleY = 1;
    private final Color color = new Color(Color.WHITE);
    private boolean visible = true;
    private Touchable touchable = Touchable.all;
    final Array<EventListener> listeners = new Array<EventListener>();
    private final Array<Action> actions = new Array<Action>();
    // The frame each action was added in: it first runs in a later frame.
    private final LongArray actionFrames = new LongArray();
    private long updatedFrame = -1;

    public View(Screen screen) {
        this.screen = screen;
    }

    public Screen getScreen() {
        return screen;
    }

    public Game getGame() {
        return screen.getGame();
    }

    public void setScreen(Screen screen) {
        this.screen.setScreen(screen);
    }

    public void playSound(String path) {
        screen.playSound(path);
    }

    public void addDialog(View dialog) {
        screen.addDialog(dialog);
    }

    public void addPrompt(View prompt) {
        screen.addDialog(prompt);
    }

    public float getViewportWidth() {
        return screen.viewport.getWorldWidth();
    }

    public float getViewportHeight() {
        return screen.viewport.getWorldHeight();
    }

    public TextureAtlas getTextureAtlas(String path) {
        return screen.getTextureAtlas(path);
    }

    public Texture getTexture(String path) {
        return screen.getTexture(path);
    }

    public TextureRegion getTextureRegion(String path) {
        return screen.getTextureRegion(path);
    }

    /** A pooled instance, made through type's public (Screen) constructor. */
    @SuppressWarnings("unchecked")
    public <T> T obtainObject(Class<T> type) {
        return (T) screen.pool(type).obtain();
    }

    /** Resets the object and keeps it for obtainObject. */
    @SuppressWarnings("unchecked")
    public void freeObject(Object object) {
        screen.pool(object.getClass()).free(object);
    }

    public ActionBuilder action() {
        return screen.action();
    }

    // ---- update and actions

    /**
     * Runs this view's actions (a group also updates its children). Runs at most once per frame
     * (game frame counter); further calls in the same frame do nothing.
     */
    public void update(float delta) {
        long frame = screen.getGame().frame;
        if (updatedFrame != frame) {
            updatedFrame = frame;
            act(delta);
        }
    }

    void act(float delta) {
        long frame = screen.getGame().frame;
        for (int i = 0; i < actions.size; i++) {
            if (actionFrames.get(i) == frame) {
                continue;
            }
            Action action = actions.get(i);
            action.setView(this);
            if (action.update(delta)) {
                int index = actions.indexOf(action, true);
                if (index >= 0) {
                    actions.removeIndex(index);
                    actionFrames.removeIndex(index);
                    if (index <= i) {
                        i--;
                    }
                }
            }
        }
    }

    /** Queues an action; it first runs in the next frame. */
    public void addAction(Action action) {
        action.setView(this);
        actions.add(action);
        actionFrames.add(screen.getGame().frame);
    }

    public void clearActions() {
        actions.clear();
        actionFrames.clear();
    }

    /** True while this view has actions of its own (children not counted). */
    public boolean hasActions() {
        return actions.size > 0;
    }

    public boolean hasAction(String name) {
        for (Action action : actions) {
            if (name.equals(action.getName())) {
                return true;
            }
        }
        return false;
    }

    // ---- input

    /** Adds a listener once (adding the same listener again does nothing). */
    public void addListener(EventListener listener) {
        if (!listeners.contains(listener, true)) {
            listeners.add(listener);
        }
    }

    public void clearListeners() {
        listeners.clear();
    }

    public Touchable getTouchable() {
        return touchable;
    }

    public void setTouchable(Touchable touchable) {
        this.touchable = touchable;
    }

    /**
     * The view that takes a touch at local (x, y), or null. isTouchable = honour the Touchable
     * modes; invisible views are never hit.
     */
    public View locate(float x, float y, boolean isTouchable) {
        if (!visible || isTouchable && (touchable == Touchable.none || touchable == Touchable.children)) {
            return null;
        }
        return inside(x, y) ? this : null;
    }

    public boolean inside(float x, float y) {
        return x >= 0 && x < width && y >= 0 && y < height;
    }

    // ---- properties

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public void setX(float x) {
        this.x = x;
    }

    public void setY(float y) {
        this.y = y;
    }

    public void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public void moveBy(float x, float y) {
        this.x += x;
        this.y += y;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public void setSize(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public float getOriginX() {
        return anchorX * width;
    }

    public float getOriginY() {
        return anchorY * height;
    }

    public float getAnchorX() {
        return anchorX;
    }

    public float getAnchorY() {
        return anchorY;
    }

    public void setAnchor(float anchorX, float anchorY) {
        this.anchorX = anchorX;
        this.anchorY = anchorY;
    }

    public void setAnchorCenter() {
        setAnchor(0.5f, 0.5f);
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public void setScale(float scaleXY) {
        setScale(scaleXY, scaleXY);
    }

    public void setScale(float scaleX, float scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }

    public void setScaleX(float scaleX) {
        this.scaleX = scaleX;
    }

    public void setScaleY(float scaleY) {
        this.scaleY = scaleY;
    }

    public void scaleBy(float scaleX, float scaleY) {
        this.scaleX += scaleX;
        this.scaleY += scaleY;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float degrees) {
        this.rotation = degrees;
    }

    public void setColor(Color color) {
        this.color.set(color);
    }

    public void setColor(float r, float g, float b, float a) {
        color.set(r, g, b, a);
    }

    public float getRed() {
        return color.r;
    }

    public float getGreen() {
        return color.g;
    }

    public float getBlue() {
        return color.b;
    }

    public float getAlpha() {
        return color.a;
    }

    public void setAlpha(float alpha) {
        color.a = alpha;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    // ---- coordinates

    /** Local -> parent, in place. */
    public Vector2 convertLocalToParentCoords(Vector2 coord) {
        float dx = (coord.x - getOriginX()) * scaleX, dy = (coord.y - getOriginY()) * scaleY;
        if (rotation != 0) {
            float cos = MathUtils.cosDeg(rotation), sin = MathUtils.sinDeg(rotation);
            float t = dx * cos - dy * sin;
            dy = dx * sin + dy * cos;
            dx = t;
        }
        return coord.set(dx + x, dy + y);
    }

    /** Parent -> local, in place. */
    public Vector2 convertParentToLocalCoords(Vector2 coord) {
        float dx = coord.x - x, dy = coord.y - y;
        if (rotation != 0) {
            float cos = MathUtils.cosDeg(rotation), sin = MathUtils.sinDeg(rotation);
            float t = dx * cos + dy * sin;
            dy = -dx * sin + dy * cos;
            dx = t;
        }
        return coord.set(dx / scaleX + getOriginX(), dy / scaleY + getOriginY());
    }

    /** Local -> viewport, in place, through every parent (the screen's root included). */
    public Vector2 convertLocalToViewportCoords(Vector2 coord) {
        for (View view = this; view != null; view = view.parent) {
            view.convertLocalToParentCoords(coord);
        }
        return coord;
    }

    /** Viewport -> local, in place. */
    Vector2 convertViewportToLocalCoords(Vector2 coord) {
        if (parent != null) {
            parent.convertViewportToLocalCoords(coord);
        }
        return convertParentToLocalCoords(coord);
    }

    // ---- tree

    public boolean remove() {
        if (parent == null) {
            return false;
        }
        parent.getChildren().removeValue(this, true);
        setParent(null);
        return true;
    }

    public boolean hasParent() {
        return parent != null;
    }

    /** Called on attach (the new parent, also when moved between groups) and on detach (null). */
    protected void setParent(ViewGroup parent) {
        this.parent = parent;
    }

    public void toFront() {
        if (parent != null) {
            Array<View> children = parent.getChildren();
            children.removeValue(this, true);
            children.add(this);
        }
    }

    public void toBack() {
        if (parent != null) {
            Array<View> children = parent.getChildren();
            children.removeValue(this, true);
            children.insert(0, this);
        }
    }

    // ---- drawing

    /**
     * Draws the view with the batch in the parent's space: at (getX() - getOriginX(), getY() -
     * getOriginY()), size, origin, scale, rotation, alpha x parentAlpha. Base: nothing.
     */
    public void render(ImageRenderer renderer, float parentAlpha) {
    }

    public boolean isShapeable() {
        return false;
    }

    protected void renderShapeBounds(ShapeRenderer renderer) {
    }

    /** The colour with alpha x parentAlpha, packed. */
    protected float computePackedColor(float parentAlpha) {
        return Color.toFloatBits(color.r, color.g, color.b, color.a * parentAlpha);
    }

    // ---- copy

    /**
     * A detached copy of the same class with the same properties (listeners and actions are not
     * copied). Subclasses copy their own fields in copyFrom; one without a public (Screen)
     * constructor overrides newInstance.
     */
    public View copy() {
        View copy = newInstance();
        copy.copyFrom(this);
        return copy;
    }

    /** A new instance of this view's class for copy(); default: its public (Screen) constructor. */
    protected View newInstance() {
        try {
            return getClass().getConstructor(Screen.class).newInstance(screen);
        } catch (Exception e) {
            throw new RuntimeException("Cannot copy " + getClass().getName(), e);
        }
    }

    /** Copies view's properties into this view (called by copy on the new instance). */
    protected void copyFrom(View view) {
        name = view.name;
        tag = view.tag;
        x = view.x;
        y = view.y;
        width = view.width;
        height = view.height;
        anchorX = view.anchorX;
        anchorY = view.anchorY;
        scaleX = view.scaleX;
        scaleY = view.scaleY;
        rotation = view.rotation;
        color.set(view.color);
        visible = view.visible;
        touchable = view.touchable;
    }
}
