/*
 * Shows a parsed UI widget as a dialog that slides in horizontally over a dimmed backdrop and
 * slides out the other way on removal. The root group starts 600 units left of the viewport centre
 * and moves to the centre over 0.3 s while the shadow fades to 0.7 alpha. remove(Runnable) moves
 * root 600 units to the right, fades the shadow, hides the dialog after 0.3 s, detaches it and
 * runs the callback.
 */
package com.calvarex.llk.dialog;

import com.badlogic.gdx.math.Interpolation;
import com.calvarex.gdx.game.scene2d.Screen;
import com.calvarex.gdx.game.scene2d.ViewGroup;
import com.calvarex.gdx.game.scene2d.ui.UiColorRegion;
import com.calvarex.gdx.game.scene2d.ui.UiParser;
import com.calvarex.gdx.game.scene2d.ui.UiWidget;

public class EffectDialog5 extends EffectViewGroup {
    protected final UiWidget widget;

    public EffectDialog5(Screen screen, String uiPath) {
        super(screen);
        final float width = getViewportWidth();
        final float height = getViewportHeight();

        UiColorRegion shadow = new UiColorRegion(screen);
        shadow.setName("shadow");
        shadow.setColor(0, 0, 0, 0);
        shadow.setSize(width, height);
        shadow.addAction(action().alpha(0.7f, 0.3f));
        addView(shadow);

        widget = new UiParser(screen).parseWidgetByJson(uiPath);
        // Shifts the widget back by half the viewport so that it still covers the screen inside
        // the centred root.
        widget.setPosition(-width * 0.5f, -height * 0.5f);
        ViewGroup root = new ViewGroup(screen);
        root.setName("root");
        root.setAnchor(0.5f, 0.5f);
        root.setPosition(width * 0.5f, height * 0.5f);
        // The action targets the centre but starts on a later frame, after moveBy has shifted root
        // 600 units left. Root therefore slides from x = centre - 600 to the centre.
        root.addAction(action().moveTo(width * 0.5f, height * 0.5f, 0.3f, Interpolation.swingOut));
        root.moveBy(-600f, 0);
        root.addView(widget);
        addView(root);
    }

    public void remove(final Runnable runnable) {
        findViewByName("shadow").addAction(action().alpha(0f, 0.3f));
        // This is a relative move: starting from the centre, root ends at centre + 600, leaving on
        // the opposite side from where it entered.
        findViewByName("root").addAction(action().moveBy(600f, 0f, 0.3f, Interpolation.swingIn));
        addAction(action().sequence(action().delay(0.3f),
                action().hide(), action().delay(0f),
                action().run(new Runnable() {
                    @Override
                    public void run() {
                        superRemove();
                        runnable.run();
                    }
                }))
        );
    }

    @Override
    public boolean remove() {
        // Returns false while an animation is still running, so removal waits until the slide-in
        // has finished.
        if (hasActions()) {
            return false;
        } else {
            remove(new Runnable() {
                @Override
                public void run() {
                    superRemove();
                }
            });
        }

        return true;
    }

    protected void superRemove() {
        super.remove();
    }
}
