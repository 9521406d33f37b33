/*
 * Shows a parsed UI widget as a dialog that fades in over a dimmed backdrop and fades out on
 * removal. The shadow goes to 0.7 alpha and the centred root goes from 0.3 to full alpha, both
 * over 0.3 s. remove(Runnable) fades both to zero, hides the dialog after 0.3 s, detaches it and
 * runs the callback.
 */
package com.calvarex.llk.dialog;

import com.calvarex.gdx.game.scene2d.Screen;
import com.calvarex.gdx.game.scene2d.ViewGroup;
import com.calvarex.gdx.game.scene2d.ui.UiColorRegion;
import com.calvarex.gdx.game.scene2d.ui.UiParser;
import com.calvarex.gdx.game.scene2d.ui.UiWidget;

public class EffectDialog4 extends EffectViewGroup {
    protected final UiWidget widget;

    public EffectDialog4(Screen screen, String uiPath) {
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
        // Offsets the widget by half the viewport to cancel out root being placed at the viewport
        // centre.
        widget.setPosition(-width * 0.5f, -height * 0.5f);
        ViewGroup root = new ViewGroup(screen);
        root.setName("root");
        root.setAnchor(0.5f, 0.5f);
        root.setPosition(width * 0.5f, height * 0.5f);
        root.setAlpha(0.3f);
        root.addAction(action().alpha(1f, 0.3f));
        root.addView(widget);
        addView(root);
    }

    /**
     * The 0.3 s delay matches the fade durations, so the dialog is hidden only once both views are
     * fully transparent.
     */
    public void remove(final Runnable runnable) {
        findViewByName("shadow").addAction(action().alpha(0f, 0.3f));
        findViewByName("root").addAction(action().alpha(0f, 0.3f));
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
        // Returns false while any action is running, so removal cannot begin during the fade-in.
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
