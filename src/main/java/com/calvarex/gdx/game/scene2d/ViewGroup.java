/*
 * Holds an ordered list of child views and drives them. act updates the children still attached
 * after the group's own update. locate hit-tests the children from last to first in their local
 * coordinates before the group itself. render multiplies the group's local-to-parent matrix onto
 * the renderer's transform, optionally pushes a scissor rectangle, draws the visible children with
 * the combined alpha, then restores the transform. Children live in a SnapshotArray so they can be
 * added or removed while the group iterates them, and addView detaches a view from its previous
 * group so it has one parent.
 */
package com.calvarex.gdx.game.scene2d;

import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.utils.ScissorStack;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.SnapshotArray;
import com.calvarex.gdx.graphics.g2d.ImageRenderer;

/**
 * A view with children, drawn in its own transformed space after the view itself.
 */
public class ViewGroup extends View {
    /**
     * Scratch vector for locate; its x and y are passed by value right after each conversion, so
     * the recursive call reusing it does not disturb the caller.
     */
    private static final Vector2 tmp = new Vector2();
    private static final Matrix4 tmpMatrix = new Matrix4();
    /**
     * Ordered, so child order is both draw order (first drawn at the bottom) and reverse hit-test
     * order.
     */
    private final SnapshotArray<View> children = new SnapshotArray<View>(true, 4, View.class);
    /**
     * Per-group fields, so each nested group restores the matrix that was current before its own
     * render.
     */
    private final Matrix4 transform = new Matrix4(), oldTransform = new Matrix4();
    private final Rectangle scissor = new Rectangle();
    private boolean clip;

    public ViewGroup(Screen screen) {
        super(screen);
    }

    /** Appends view as the last child, moving it here from any parent (itself is ignored). */
    public void addView(View view) {
        // Adding a group to itself would make it its own parent and child.
        if (view == this) {
            return;
        }
        // Removed by identity from the old parent's list before being appended here, so a view
        // never sits in two groups.
        if (view.parent != null) {
            view.parent.children.removeValue(view, true);
        }
        children.add(view);
        view.setParent(this);
    }

    /** Depth-first search of the descendants. */
    public View findViewByName(String name) {
        for (int i = 0; i < children.size; i++) {
            View child = children.get(i);
            // name must not be null. The search is depth-first: a child is compared, then its
            // whole subtree is searched, before the next sibling.
            if (name.equals(child.getName())) {
                return child;
            }
            if (child instanceof ViewGroup) {
                View view = ((ViewGroup) child).findViewByName(name);
                if (view != null) {
                    return view;
                }
            }
        }
        return null;
    }

    /** The live child list. */
    public Array<View> getChildren() {
        return children;
    }

    public boolean hasChildren() {
        return children.size > 0;
    }

    public void clearChildren() {
        // The snapshot still holds the removed children after clear, so the loop can detach each
        // one.
        View[] items = children.begin();
        int n = children.size;
        children.clear();
        for (int i = 0; i < n; i++) {
            items[i].setParent(null);
        }
        children.end();
    }

    @Override
    public ViewGroup copy() {
        return (ViewGroup) super.copy();
    }

    @Override
    protected void copyFrom(View view) {
        super.copyFrom(view);
        ViewGroup group = (ViewGroup) view;
        clip = group.clip;
        // Each child is copied and added, so the copy owns new children and the source group keeps
        // its own.
        for (View child : group.children) {
            addView(child.copy());
        }
    }

    public void setClip(boolean clip) {
        this.clip = clip;
    }

    @Override
    void act(float delta) {
        super.act(delta);
        View[] items = children.begin();
        for (int i = 0, n = children.size; i < n; i++) {
            // A child updated earlier this frame may have removed or moved a sibling; the snapshot
            // still holds it, so only children whose parent is still this group are updated.
            if (items[i].parent == this) {
                items[i].update(delta);
            }
        }
        children.end();
    }

    @Override
    public View locate(float x, float y, boolean isTouchable) {
        // An invisible group never hits. A touch test also skips a group whose touchable is none,
        // together with its children.
        if (!isVisible() || isTouchable && getTouchable() == Touchable.none) {
            return null;
        }
        // When testing for touch, Touchable.self skips the children and leaves only the group's
        // own test. The children are walked last to first because the last one is drawn on top.
        if (!isTouchable || getTouchable() != Touchable.self) {
            for (int i = children.size - 1; i >= 0; i--) {
                View child = children.get(i);
                if (child.isVisible()) {
                    child.convertParentToLocalCoords(tmp.set(x, y));
                    View hit = child.locate(tmp.x, tmp.y, isTouchable);
                    if (hit != null) {
                        return hit;
                    }
                }
            }
        }
        // No child was hit: fall back to the group's own bounds test.
        return super.locate(x, y, isTouchable);
    }

    /** Draws the visible children in this group's space, clipped to computeClipArea when clip is on. */
    @Override
    public void render(ImageRenderer renderer, float parentAlpha) {
        // Applied before computing the scissor, so calculateScissors maps the clip area through
        // this group's full transform.
        applyTransform(renderer, computeTransform());
        boolean clipped = false;
        if (clip) {
            Screen screen = getScreen();
            // Flushing first draws the sprites batched so far without the new scissor.
            renderer.flush();
            ScissorStack.calculateScissors(screen.camera, screen.viewport.getScreenX(), screen.viewport.getScreenY(),
                    screen.viewport.getScreenWidth(), screen.viewport.getScreenHeight(),
                    renderer.getTransformMatrix(), computeClipArea(), scissor);
            // An empty scissor leaves nothing drawable, so the children are skipped, but the
            // transform must still be restored.
            if (!ScissorStack.pushScissors(scissor)) {
                resetTransform(renderer);
                return;
            }
            clipped = true;
        }
        // Example: parentAlpha 0.5 and group alpha 0.8 give the children 0.4.
        float alpha = parentAlpha * getAlpha();
        View[] items = children.begin();
        for (int i = 0, n = children.size; i < n; i++) {
            if (items[i].isVisible()) {
                items[i].render(renderer, alpha);
            }
        }
        children.end();
        // Flushing before the pop draws the children's batched sprites while the scissor is still
        // on.
        if (clipped) {
            renderer.flush();
            ScissorStack.popScissors();
        }
        resetTransform(renderer);
    }

    /** Local -> parent transform of this group. */
    protected Matrix4 computeTransform() {
        return computeTransform(getX(), getY(), getScaleX(), getScaleY(), getRotation());
    }

    /** Translate to (x, y), rotate and scale around the anchor. */
    protected Matrix4 computeTransform(float x, float y, float scaleX, float scaleY, float rotation) {
        // Origin goes to (x, y). Example: x = y = 100, scale 2, rotation 0, origin (10, 10): local
        // (10, 10) maps to (100, 100) and local (0, 0) to (80, 80).
        return transform.idt().translate(x, y, 0).rotate(0, 0, 1, rotation).scale(scaleX, scaleY, 1)
                .translate(-getOriginX(), -getOriginY(), 0);
    }

    /** Saves the batch transform and multiplies transform onto it. */
    protected void applyTransform(ImageRenderer renderer, Matrix4 transform) {
        oldTransform.set(renderer.getTransformMatrix());
        renderer.setTransformMatrix(tmpMatrix.set(oldTransform).mul(transform));
    }

    protected void resetTransform(ImageRenderer renderer) {
        renderer.setTransformMatrix(oldTransform);
    }

    /** The clip rectangle in this group's local space (fresh each call). */
    protected Rectangle computeClipArea() {
        // The group's own rectangle in local space, lower-left corner at (0, 0).
        return new Rectangle(0, 0, getWidth(), getHeight());
    }
}
